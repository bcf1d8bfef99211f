package si;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ScorePanel extends JPanel {
  JLabel t1 = new JLabel(" Shield:"), 
          shield = new JLabel("           "), 
          t2 = new JLabel(" Score:"), 
          alien = new JLabel("            ");

  int shields;
  int aliens;
  int lives;

  static AudioClip win;
  static AudioClip lose;
  SpaceInvaders game;

  ScorePanel(Font font, int initShield, SpaceInvaders game) {

    setLayout(new FlowLayout(FlowLayout.CENTER));
    this.game = game;
    shields = initShield;
    lives = initShield;
    aliens = 0;
    add(t1);
    t1.setFont(font);
    add(shield);
    shield.setFont(font);
    shield.setBackground(Color.lightGray);;
    add(t2);
    t2.setFont(font);
    add(alien);
    alien.setFont(font);
    alien.setBackground(Color.lightGray);
    clear();
  }

  void shieldHit() {
    shields--;
    shield.setText("   " + shields + "   ");
    if (shields <= 0) {
      if(aliens > 10000) win.play(); else lose.play();
      game.stop();
    }
  }

  void alienHit(int score) {
    aliens += score;

    alien.setText("   " + aliens + "   ");
  }

  void clear() {
    shields = lives;
    aliens = 0;
    shield.setText("   " + shields + "   ");
    alien.setText("   " + aliens + "   ");
  }
}
