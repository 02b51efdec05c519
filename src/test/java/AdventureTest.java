/*
 * Plays the whole Adventure with playUntil, from level 2 through level 10, until screenState
 * becomes 3. It records the order in which levels were reached. It then checks the victory bonus,
 * enters a name for the high score, and expects arenaIndex to be 1 afterwards.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdventureTest {
	@Test
	public void levelsTwoToNineLeadToTheVictoryScreen() throws Exception {
		Emulator.startAtMenu();
		Emulator.startModeWithStory(1);
		assertEquals(2, Emulator.integer("SamuraiCanvas", "lvl"));
		assertEquals(3, Emulator.integer("SamuraiCanvas", "lives"));

		List<Integer> levels = new ArrayList<>();
		Emulator.playUntil(() -> {
			int lvl = Emulator.integer("SamuraiCanvas", "lvl");
			// A level is appended only when it differs from the last entry. The many polls made
			// during one level therefore add it once.
			if (levels.isEmpty() || !levels.get(levels.size() - 1).equals(lvl)) {
				levels.add(lvl);
			}
			return Emulator.integer("SamuraiCanvas", "screenState") == 3;
		});
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10), levels);
		Emulator.waitFor("the victory screen", () -> Emulator.get("SamuraiCanvas", "overlayImage") != null);
		assertTrue("the victory bonus", Emulator.integer("SamuraiCanvas", "score") > 4 * 3000);
		Emulator.press(Emulator.FIRE);
		Emulator.enterName("Hero");
		Emulator.waitForNewScore("Masters of Adventure");
		assertEquals(1, Emulator.integer("GameCanvas", "arenaIndex"));
	}
}
