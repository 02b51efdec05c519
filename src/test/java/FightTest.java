/*
 * Starts Training and checks how keys drive the hero. Each key must start its move while it is
 * held, and set the expected facing. A move pressed during another one is queued. An opponent
 * placed nearby lands a kick and knocks the hero back. Halving the health shows on the bar's
 * pixels. A death costs a life and restarts the level after five seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
	/**
	 * Shared between the test and is(), so the helper can compare the hero's current state.
	 */
	private static Object hero;

	@Test
	public void keysStartMovesQueuedMovesWaitHitsKnockBackAndDeathCostsALife() throws Exception {
		Emulator.startAtMenu();
		Emulator.startModeWithStory(0);
		Emulator.dismissMessage();
		hero = Emulator.get("SamuraiCanvas", "player");

		// Each row holds a key, the name of the hero's state field that the key starts, and the
		// expected facing (-1, 0 or 1).
		Object[][] moves = { { '1', "punchState", -1 }, { '2', "punchState", 0 }, { Emulator.UP, "punchState", 0 },
				{ '3', "punchState", 1 }, { '4', "dashState", -1 }, { Emulator.LEFT, "dashState", -1 },
				{ '5', "stunState", 0 }, { '6', "dashState", 1 }, { Emulator.RIGHT, "dashState", 1 },
				{ '7', "flinchState", 1 }, { '*', "flinchState", 1 }, { '8', "fallState", 0 },
				{ Emulator.DOWN, "fallState", 0 }, { '9', "crouchState", 1 }, { '#', "crouchState", 1 } };
		for (Object[] move : moves) {
			// Digit and symbol keys are written as chars and widen to their character codes, so
			// '1' sends 49. The arrow constants are the negative key codes.
			int key = move[0] instanceof Character ? (Character) move[0] : (Integer) move[0];
			Emulator.waitFor("the hero to stand", () -> is("idleState"));
			// The key is only pressed here and released after the checks, so the move must start
			// on the press itself.
			Emulator.access().keyPressed(key);
			Emulator.handled();
			assertTrue("key " + move[0] + " starts " + move[1], is((String) move[1]));
			assertEquals("key " + move[0] + " faces", move[2], Emulator.get(hero, "facing"));
			Emulator.access().keyReleased(key);
			Emulator.handled();
		}

		Emulator.waitFor("the hero to stand", () -> is("idleState"));
		Emulator.press('9');
		// '7' is pressed while the crouch from '9' is still running. The hero must stay in
		// crouchState and turn to flinchState only after the crouch ends.
		Emulator.access().keyPressed('7');
		Emulator.handled();
		assertTrue("the slash waits for the kick", is("crouchState"));
		Emulator.waitFor("the queued slash", () -> is("flinchState"));
		Emulator.access().keyReleased('7');

		Emulator.walkUntil(() -> Emulator.get("SamuraiCanvas", "opponent") != null);
		Object opponent = Emulator.get("SamuraiCanvas", "opponent");
		int full = (Integer) Emulator.get(hero, "maxHealth");
		// Adds 30 * 256 = 7680 to the hero's posX, putting the opponent close enough to attack.
		Emulator.set(opponent, "posX", (Integer) Emulator.get(hero, "posX") + 30 * 256);
		Emulator.waitFor("the opponent's kick to land and knock the hero back", () -> (Integer) Emulator.get(hero, "health") < full
				&& is("knockbackState"), 30000);

		Emulator.set(hero, "health", (Integer) Emulator.get(hero, "maxHealth") / 2);
		// The bar's pixel at x 10 must still be red while the one at x 40 must not be, showing the
		// bar drawn at half length.
		Emulator.waitFor("the health bar to halve", () -> Emulator.pixel(10, 19) == 0xE10000 && Emulator.pixel(40, 19) != 0xE10000);

		long death = System.currentTimeMillis();
		Emulator.call(hero, "applyDamage", 1, Emulator.get("SamuraiCanvas", "gameTime"), 1 << 20);
		Emulator.waitFor("a life lost and the level started again", () -> Emulator.integer("SamuraiCanvas", "lives") == 2
				&& Emulator.get(hero, "health").equals(Emulator.get(hero, "maxHealth")));
		// The check uses 4900 instead of 5000 to leave 100 ms of slack for timing between the
		// damage call and the clock reading.
		assertTrue("5 s after death", System.currentTimeMillis() - death > 4900);
	}

	/**
	 * The state fields hold shared state objects, so identity (==) tells which one the hero is in.
	 */
	private static boolean is(String state) throws Exception {
		return Emulator.get(hero, "state") == Emulator.get(hero, state);
	}
}
