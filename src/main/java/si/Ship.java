/*
 * Player sprite centered just above the display bottom; each tick moves it 6 pixels in the
 * direction the keys set, only if it stays inside, and a hit only reports to the score panel.
 */
package si;

import java.awt.Image;

class Ship extends Sprite { // le vaisseau du joueur, en bas
  Image missile;
  int dir = -1; // -1 : immobile, 2 : est, 6 : ouest

  Ship(Image image, Image missile) {
    super(image, (SpaceInvaders.theDisplay.getWidth() - image.getWidth(null)) / 2,
        SpaceInvaders.theDisplay.getHeight() - image.getHeight(null) - 2, SpaceInvaders.theDisplay, SpaceInvaders.theTicker);
    this.missile = missile;
    setIncrement(6);
  }

  void fire() {
    SpaceInvaders.detector.addMissile(new Missile(missile, this));
  }

  public void hit() {
    SpaceInvaders.score.shieldHit();
  }

  public void tick() {
    // With a 400 pixel area and a 30 pixel ship, east moves stop at x 370: from 364, 364 + 6 = 370
    // still fits, then 376 does not.
    if ((dir == 6 && posX() - incVal >= 0) || (dir == 2 && posX() + incVal <= AREA.width - width))
      move(dir);
  }
}
