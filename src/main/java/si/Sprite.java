/*
 * Base of the game's sprites: construction records the image size and the display's size and
 * registers the sprite with the display and ticker, so it is drawn and ticked until remove takes
 * it off both. Moves go incVal pixels along one of eight directions, and collision is bounding-box
 * overlap.
 */
package si;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;

class Sprite implements Timed { // objet anime et dessine sur le display
  // directions 0 a 7 dans le sens des aiguilles d'une montre, 0 = nord
  static final int[] DX = { 0, 1, 1, 1, 0, -1, -1, -1 };
  /**
   * Example: dir 3 with incVal 6 adds 6 to x and 6 to y; dir 6 subtracts 6 from x only.
   */
  static final int[] DY = { -1, -1, 0, 1, 1, 1, 0, -1 };

  Image image;
  int x, y, width, height;
  int incVal = 1; // pixels par deplacement
  Dimension AREA;
  Display display;
  Ticker ticker;

  Sprite(Image image, int x, int y, Display display, Ticker ticker) {
    this.x = x;
    this.y = y;
    this.display = display;
    this.ticker = ticker;
    AREA = display.getSize();
    setImage(image);
    display.addSprite(this);
    ticker.addTimed(this);
  }

  Sprite(Image image, Sprite parent) {
    this(image, parent.x, parent.y, parent.display, parent.ticker);
  }

  void setIncrement(int inc) {
    incVal = inc;
  }

  void setImage(Image image) {
    this.image = image;
    width = image.getWidth(null);
    height = image.getHeight(null);
  }

  void move(int dir) {
    x += DX[dir] * incVal;
    y += DY[dir] * incVal;
  }

  int posX() {
    return x;
  }

  int posY() {
    return y;
  }

  boolean touches(Sprite other) {
    // Shared edges don't count: a sprite at x 0 with width 10 and one at x 10 do not touch, and
    // zero or negative sizes never touch.
    return new Rectangle(x, y, width, height).intersects(new Rectangle(other.x, other.y, other.width, other.height));
  }

  void remove() {
    display.removeSprite(this);
    ticker.removeTimed(this);
  }

  public void hit() {
    remove();
  }

  public void pretick() throws TimeStop {
  }

  public void tick() {
  }
}
