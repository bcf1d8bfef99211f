/*
 * Spawns aliens at random positions along the top row on a countdown driven by the shared ticker,
 * and registers each one with the hit detector. Each alien moves by a randomly chosen direction
 * code for a random number of ticks before picking again. It removes itself from the detector and
 * the display on reaching the bottom or either side edge. When hit, it also leaves an explosion
 * and adds to the score.
 */
package si;

import java.awt.Image;

class AlienGenerator implements Timed {
  int maxX = SpaceInvaders.theDisplay.getSize().width - 1;
  int delay = 50;
  Sprite target;

  static Image[] alien;

  Image alienI = null;

  // mettre un axe Y à 0 c'est dommage...
  class Alien extends Sprite {
    int dir, nbMove = -1;

    Alien(int x, Image alien) {
      super(alien, x, 0, SpaceInvaders.theDisplay, SpaceInvaders.theTicker);
      // Step size is 1 to 10.
      setIncrement(1 + (int) (Math.random() * 10));
      updateDir();
    }

    private void updateDir() {

      int d = (int) (Math.random()*10);

      if (d < 3)
        dir = 5; // 3 chances sur 10
      else
      if (d < 7)
        dir = 4;   // 4 chances sur 10
      else
        dir = 3; // 3 chances sur 10

      // 0 to 49 moves; a 0 makes the next tick pick again.
      nbMove = (int)(Math.random()*50);
    }

    public void hit() {
      new Explosion(this);
      SpaceInvaders.score.alienHit(incVal * 50);
      SpaceInvaders.detector.removeAlien(this);
      remove();
    }

    public void tick() {
      move(dir);
      nbMove--;
      if (nbMove <= 0)
        updateDir();
      if (posY() >= AREA.height - height - 1)
        { SpaceInvaders.detector.removeAlien(this);
          remove();
        }
      else if (posX() >= AREA.width - width - 1 || posX() <= 0)
        { SpaceInvaders.detector.removeAlien(this);
          remove();
        }
    }

  }
  AlienGenerator(Sprite target) {
    SpaceInvaders.theTicker.addTimed(this);
    this.target = target;
  }

  public void pretick() {
  }

  public void tick() {
    delay--;
    if (delay <= 0) {
      // Index rounds 2*random to 0, 1 or 2 (odds 1/4, 1/2, 1/4), so alien must hold at least three
      // images; x falls in 20..maxX-1.
      Alien a = new Alien(20 + (int) ((maxX - 20) * Math.random()), alien[(int) Math.round(2*Math.random())]);
      SpaceInvaders.detector.addAlien(a);
      // The first alien waits 50 ticks, later ones 0 to 19.
      delay = (int) (20 * Math.random());
    }
  }

}
