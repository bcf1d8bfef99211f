/*
 * Registered with the ticker, it checks on each tick every alien against every missile and then
 * against the ship. An alien and the first missile touching it are both hit, and an alien touching
 * the ship leaves the list and the game and hits the ship.
 */
package si;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Detector implements Timed { // les collisions, a chaque tick
  List<Sprite> aliens = new CopyOnWriteArrayList<Sprite>();
  List<Sprite> missiles = new CopyOnWriteArrayList<Sprite>();
  Sprite ship;

  Detector(Ticker ticker) {
    ticker.addTimed(this);
  }

  void addAlien(Sprite alien) {
    aliens.add(alien);
  }

  void removeAlien(Sprite alien) {
    aliens.remove(alien);
  }

  void addMissile(Sprite missile) {
    missiles.add(missile);
  }

  void removeMissile(Sprite missile) {
    missiles.remove(missile);
  }

  public void pretick() {
  }

  public void tick() {
    for (Sprite alien : aliens) {
      for (Sprite missile : missiles) {
        if (missile.touches(alien)) {
          missile.hit();
          alien.hit();
          // Each alien takes at most one missile hit per tick.
          break;
        }
      }
      if (aliens.contains(alien) && alien.touches(ship)) {
        removeAlien(alien);
        alien.remove();
        ship.hit();
      }
    }
  }
}
