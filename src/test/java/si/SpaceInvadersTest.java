/*
 * Tests of the game. One test drives a running game through its key actions, waits for movement,
 * firing and falling aliens, and then uses up the shields. The other stops the ticker and steps
 * the detector by hand. The detector, display, score and ticker are static fields of
 * SpaceInvaders, so each test reads them through the class right after creating its game.
 */
package si;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordavan.vpdesk.TestSupport;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class SpaceInvadersTest {

	static void key(SpaceInvaders game, String key) {
		// Looks up the action the way a key pressed in the focused window would, then calls it
		// directly.
		Object action = game.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key));
		game.getActionMap().get(action).actionPerformed(new ActionEvent(game, ActionEvent.ACTION_PERFORMED, null));
	}

	@Test
	void aliensFallTheShipMovesAndFiresUntilTheLastShield() throws Exception {
		// Creating the game by class name also checks its public no-argument constructor.
		final SpaceInvaders game = (SpaceInvaders) Class.forName("si.SpaceInvaders").newInstance();
		final int x = game.ship.posX();
		key(game, "pressed RIGHT");
		key(game, "pressed SPACE");
		// Firing adds the missile to the shared detector, and as the first missile it sits at
		// index 0.
		final Sprite missile = SpaceInvaders.detector.missiles.get(0);
		TestSupport.waitFor("the ship moves and fires", new Callable<Boolean>() {
			public Boolean call() {
				return game.ship.posX() > x && missile.posY() < game.ship.posY() - 10;
			}
		});
		key(game, "released RIGHT");
		TestSupport.waitFor("aliens fall", new Callable<Boolean>() {
			public Boolean call() {
				for (Sprite alien : SpaceInvaders.detector.aliens)
					if (alien.posY() > 0)
						return true;
				return false;
			}
		});
		// Five hits use up the shields, as one crash leaves 4 in the next test; the ticker thread
		// must then end by itself within 2 seconds.
		for (int i = 0; i < 5; i++)
			game.ship.hit();
		SpaceInvaders.theTicker.join(2000);
		assertFalse(SpaceInvaders.theTicker.isAlive());
	}

	@Test
	void missilesScoreOnAliensAndAliensCostShields() throws Exception {
		SpaceInvaders game = new SpaceInvaders();
		// After stopping and joining the ticker, ticks run only from the test, so every state
		// change below is deterministic.
		game.stop();
		SpaceInvaders.theTicker.join();
		Detector detector = SpaceInvaders.detector;
		AlienGenerator generator = new AlienGenerator(game.ship);
		AlienGenerator.Alien alien = alien(generator, 100, 100);
		Missile missile = new Missile(game.ship.missile, game.ship);
		// The missile at 105,105 lies 5 pixels inside the alien placed at 100,100.
		missile.x = 105;
		missile.y = 105;
		detector.addMissile(missile);
		detector.tick();
		// One hit scores 50 times the alien's incVal.
		assertEquals(50 * alien.incVal, SpaceInvaders.score.points);
		assertFalse(detector.aliens.contains(alien) || detector.missiles.contains(missile));
		assertFalse(SpaceInvaders.theDisplay.sprites.contains(alien) || SpaceInvaders.theDisplay.sprites.contains(missile));
		assertTrue(SpaceInvaders.theDisplay.sprites.get(SpaceInvaders.theDisplay.sprites.size() - 1) instanceof Explosion);
		AlienGenerator.Alien crash = alien(generator, game.ship.posX(), game.ship.posY());
		detector.tick();
		// An alien at the ship's position costs one shield and no points.
		assertEquals(4, SpaceInvaders.score.shields);
		assertEquals(50 * alien.incVal, SpaceInvaders.score.points);
		assertFalse(detector.aliens.contains(crash) || SpaceInvaders.theDisplay.sprites.contains(crash));
	}

	static AlienGenerator.Alien alien(AlienGenerator generator, int x, int y) {
		// generator.new is needed because Alien is an inner class of AlienGenerator.
		AlienGenerator.Alien alien = generator.new Alien(x, AlienGenerator.alien[0]);
		alien.y = y;
		SpaceInvaders.detector.addAlien(alien);
		return alien;
	}
}
