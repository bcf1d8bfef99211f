/*
 * Plays rumble on its first tick, then shows one explosion frame per tick, removing itself after
 * the last; both statics must be set first.
 */
package si;

import java.applet.AudioClip;
import java.awt.Image;

class Explosion extends Sprite {
  int currentFrame = 0;
  static Image[] explosion;
  static AudioClip rumble;

  Explosion(Sprite parent) {
    super(explosion[0], parent);
    
  }

  public void tick() {
    if(currentFrame == 0) rumble.play();
    currentFrame++;
    if(currentFrame<explosion.length)
      setImage(explosion[currentFrame]);
    else
      remove();
  }
}
