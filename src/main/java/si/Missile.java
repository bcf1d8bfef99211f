/*
 * Starts centered just above the ship and climbs 8 pixels per tick; when hit, or once fully above
 * the top edge, it leaves the detector, display and ticker.
 */
package si;

import java.awt.Image;

class Missile extends Sprite { // tire par le vaisseau, monte vers le nord
  Missile(Image image, Sprite ship) {
    super(image, ship.posX() + (ship.width - image.getWidth(null)) / 2, ship.posY() - image.getHeight(null), ship.display, ship.ticker);
    setIncrement(8);
  }

  public void hit() {
    SpaceInvaders.detector.removeMissile(this);
    remove();
  }

  public void tick() {
    move(0);
    if (posY() + height < 0)
      hit();
  }
}
