import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Opens both high-score tables from the Hiscores menu and checks the Adventure defaults, from 5500
 * down to 100. It then corrupts the top score of each stored table, uses Clear, and expects both
 * tables to reload with their defaults.
 */
public class HiscoresTest {
	@Test
	public void bothTablesShowTheirDefaultsAndClearResetsThem() throws Exception {
		Emulator.startAtMenu();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals("Masters of Adventure", 27, Emulator.state());
		String[] lines = (String[]) Emulator.get("GameCanvas", "items");
		assertEquals("1: Ronin 5500", lines[0]);
		assertEquals("10: Ronin 100", lines[9]);
		Emulator.press(Emulator.BACK);
		assertEquals("Masters of Adventure", Emulator.selectedItem());

		Emulator.choose("Masters of Arena");
		assertEquals("the S2 table", 2, Emulator.integer("SamuraiCanvas", "scoreTableId"));
		Emulator.press(Emulator.BACK);
		// The array is fetched once and reused. The checks rely on loadScores filling this same
		// array, so writes through scores reach the game's table.
		int[] scores = (int[]) Emulator.get("SamuraiCanvas", "scores");
		for (int table = 1; table <= 2; table++) {
			Emulator.call("SamuraiCanvas", "loadScores", table);
			// The top score is changed after loading and before saving, so each table is stored
			// with 9999 for Clear to reset.
			scores[0] = 9999;
			Emulator.call("SamuraiCanvas", "saveScores");
		}
		Emulator.choose("Clear");
		for (int table = 1; table <= 2; table++) {
			Emulator.call("SamuraiCanvas", "loadScores", table);
			assertEquals(5500, scores[0]);
			assertEquals(100, scores[9]);
			assertEquals("Ronin", ((String[]) Emulator.get("SamuraiCanvas", "playerNames"))[0]);
		}
	}
}
