/*
 * Black playing area of fixed size that, on each repaint, draws every registered sprite at its
 * position in the order added, so later sprites cover earlier ones.
 */
package si;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

class Display extends JPanel { // l'aire de jeu, qui dessine les sprites
  /**
   * Copy-on-write since sprites are added and removed from the ticker thread and the key actions
   * while painting iterates.
   */
  List<Sprite> sprites = new CopyOnWriteArrayList<Sprite>();

  Display(Dimension size) {
    setPreferredSize(size);
    setSize(size);
    setBackground(Color.black);
  }

  void addSprite(Sprite sprite) {
    sprites.add(sprite);
  }

  void removeSprite(Sprite sprite) {
    sprites.remove(sprite);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    for (Sprite sprite : sprites)
      g.drawImage(sprite.image, sprite.x, sprite.y, this);
  }
}
