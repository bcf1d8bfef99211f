/*
 * Daemon thread that, on every pass, calls pretick on each registered object, then tick on each,
 * then asks the display to repaint, and sleeps 40 ms. The loop ends on halt, on a TimeStop from
 * any pretick or on interruption.
 */
package si;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Ticker extends Thread { // anime les objets Timed puis redessine le display
  List<Timed> timed = new CopyOnWriteArrayList<Timed>();
  Component display;
  volatile boolean running = true;

  Ticker(Component display) {
    super("SpaceInvaders");
    setDaemon(true);
    this.display = display;
  }

  void addTimed(Timed t) {
    timed.add(t);
  }

  void removeTimed(Timed t) {
    timed.remove(t);
  }

  void halt() {
    running = false;
  }

  public void run() {
    try {
      while (running) {
        for (Timed t : timed)
          t.pretick();
        for (Timed t : timed)
          t.tick();
        display.repaint();
        sleep(40);
      }
    } catch (TimeStop e) { // un pretick arrete le jeu
    } catch (InterruptedException e) {
    }
  }
}
