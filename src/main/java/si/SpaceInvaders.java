/*
 * Loads images and sounds into static fields of the game classes, then builds display, ticker,
 * detector, score panel and ship in that order, since the ship and detector find the display and
 * ticker through these statics. Arrow keys and space are bound for the whole focused window, and
 * the ticker thread starts last. Taking the panel off screen halts the ticker.
 */
package si;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SpaceInvaders extends JPanel { // le jeu, montre par le Konami code

  static Display theDisplay;
  static Ticker theTicker;
  static Detector detector;
  static ScorePanel score;

  Ship ship;

  public SpaceInvaders() throws IOException {
    AlienGenerator.alien = new Image[] { image("alien1.png"), image("alien2.png"), image("alien3.png") };
    Explosion.explosion = new Image[] { image("explosion1.png"), image("explosion2.png"), image("explosion3.png"), image("explosion4.png") };
    Explosion.rumble = sound("rumble.wav");
    ScorePanel.win = sound("win.wav");
    ScorePanel.lose = sound("lose.wav");

    theDisplay = new Display(new Dimension(400, 300));
    theTicker = new Ticker(theDisplay);
    detector = new Detector(theTicker);
    score = new ScorePanel(new Font("Monospaced", Font.BOLD, 14), 5, this);
    ship = new Ship(image("ship.png"), image("missile.png"));
    // Set before the ticker starts, because Detector.tick tests each alien against the ship.
    detector.ship = ship;
    new AlienGenerator(ship);

    setLayout(new BorderLayout());
    add(score, BorderLayout.NORTH);
    add(theDisplay, BorderLayout.CENTER);
    // les touches du jeu, quel que soit le composant qui a le focus
    bind("pressed LEFT", 6);
    bind("released LEFT", -1);
    bind("pressed RIGHT", 2);
    bind("released RIGHT", -1);
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("pressed SPACE"), "fire");
    getActionMap().put("fire", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        ship.fire();
      }
    });
    theTicker.start();
  }

  private void bind(String key, final int dir) {
    // The key string also names the action, so each of the four bindings keeps its own action.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), key);
    getActionMap().put(key, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        ship.dir = dir;
      }
    });
  }

  private Image image(String name) throws IOException {
    return ImageIO.read(SpaceInvaders.class.getResource(name));
  }

  private AudioClip sound(String name) {
    return Applet.newAudioClip(SpaceInvaders.class.getResource(name));
  }

  public void stop() {
    theTicker.halt();
  }

  // le jeu s'arrete quand il est cache
  public void removeNotify() {
    // halt only clears the flag, so the loop may finish its current pass first.
    stop();
    super.removeNotify();
  }
}
