/*
 * Shows the shield count and score. lives keeps the starting shield count so clear() can restore
 * it. Each shield hit lowers the count, and at zero or below it plays a sound and stops the game.
 */
package si;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ScorePanel extends JPanel {
  JLabel shieldTitle = new JLabel(" Shield:"), 
          shield = new JLabel("           "), 
          scoreTitle = new JLabel(" Score:"), 
          scoreLabel = new JLabel("            ");

  int shields;
  int points;
  int lives;

  static AudioClip win;
  static AudioClip lose;
  SpaceInvaders game;

  ScorePanel(Font font, int initShield, SpaceInvaders game) {

    setLayout(new FlowLayout(FlowLayout.CENTER));
    this.game = game;
    shields = initShield;
    lives = initShield;
    points = 0;
    add(shieldTitle);
    shieldTitle.setFont(font);
    add(shield);
    shield.setFont(font);
    shield.setBackground(Color.lightGray);;
    add(scoreTitle);
    scoreTitle.setFont(font);
    add(scoreLabel);
    scoreLabel.setFont(font);
    scoreLabel.setBackground(Color.lightGray);
    clear();
  }

  void shieldHit() {
    shields--;
    shield.setText("   " + shields + "   ");
    if (shields <= 0) {
      // Exactly 10000 points still plays the lose sound.
      if(points > 10000) win.play(); else lose.play();
      game.stop();
    }
  }

  void alienHit(int score) {
    points += score;

    scoreLabel.setText("   " + points + "   ");
  }

  void clear() {
    // Restores shields from lives and zeroes the score, then refreshes both labels.
    shields = lives;
    points = 0;
    shield.setText("   " + shields + "   ");
    scoreLabel.setText("   " + points + "   ");
  }
}
