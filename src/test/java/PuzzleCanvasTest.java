/*
 * Calls PuzzleCanvas's score, storage and key-mapping methods directly. checkHighScore ranks a
 * result in the table for the board's width and shifts the lower rows down. saveData and loadData
 * with 1 keep the score tables and with 2 the game in progress, and storing scores drops the saved
 * game. mapKey is checked in modes 0 and 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PuzzleCanvas's rules: the high score tables, saving and loading, the key mapping. */
public class PuzzleCanvasTest extends EmulatorTestBase {
	/**
	 * Clearing solveChecks makes each call the first check after a solve; the square board's width
	 * selects the table.
	 */
	static boolean checkHighScore(int columns, int moves) throws Exception {
		call(board(), "resize", columns, columns);
		set(game(), "moves", moves);
		set(game(), "solveChecks", 0);
		return (Boolean) call(game(), "checkHighScore");
	}

	@Test
	public void eachBoardWidthHasItsOwnTableAndLowerRowsShiftDown() throws Exception {
		String[][] records = (String[][]) get(game(), "records");
		// Rows 0 to 4 hold the 6-column table, 5 to 9 the 5-column table and 10 to 14 the 4-column
		// table; 2500 takes row 2 and the rows below it move down one.
		assertTrue(checkHighScore(6, 2500));
		assertEquals(2, get(game(), "editIndex"));
		assertEquals("Levi", records[3][0]);
		assertEquals("Kit", records[4][0]);
		assertEquals("4000", records[4][1]);
		assertEquals("Bobby", records[9][0]); // the other tables are untouched
		assertEquals("Bobby", records[14][0]);

		assertTrue(checkHighScore(5, 500));
		assertEquals(5, get(game(), "editIndex"));
		assertEquals("Teng", records[6][0]);

		// 6000 ranks in no row of the 4-column table, so editIndex is -1; 4500 ranks only in its
		// last row, 14.
		assertFalse(checkHighScore(4, 6000));
		assertEquals(-1, get(game(), "editIndex"));
		assertTrue(checkHighScore(4, 4500));
		assertEquals(14, get(game(), "editIndex"));

		assertFalse("only the first check after a solve counts", (Boolean) call(game(), "checkHighScore"));
		assertFalse("a result needs a move", checkHighScore(4, 0));
	}

	@Test
	public void scoresAndTheGameSurviveSavingAndLoading() throws Exception {
		Object game = game();
		Object board = board();
		String[][] records = (String[][]) get(game, "records");
		records[7][0] = "ZED";
		call(game, "saveData", 1);
		call(game, "resetRecords");
		// The array read through the old reference holds ZED again, so loading fills it in place.
		assertTrue((Boolean) call(game, "loadData", 1));
		assertEquals("ZED", records[7][0]);

		call(board, "resize", 5, 3);
		int[][] tiles = (int[][]) get(board, "tiles");
		for (int c = 0; c < 5; c++)
			for (int r = 0; r < 3; r++) tiles[c][r] = 14 - (r * 5 + c);
		int[][] saved = tilesOf(board);
		set(game, "pictureName", "04b");
		set(game, "moves", 42);
		call(game, "saveData", 2);
		assertEquals("1", string("hasContinue"));

		call(board, "resize", 4, 4);
		set(game, "pictureName", "01b");
		set(game, "moves", 0);
		assertTrue((Boolean) call(game, "loadData", 2));
		assertEquals(5, get(board, "columns"));
		assertArrayEquals(saved, tilesOf(board));
		assertEquals("04b", get(game, "pictureName"));
		assertEquals(42, get(game, "moves"));

		call(game, "saveData", 1); // storing a score drops the saved game
		assertEquals("0", string("hasContinue"));
		// With hasContinue at 0, loading the game reports false.
		assertFalse((Boolean) call(game, "loadData", 2));
	}

	@Test
	public void numberKeysAreRemappedOnlyInTheNokiaControls() throws Exception {
		Object game = game();
		Class<?> canvas = type("PuzzleCanvas");
		int[] keys = {'1', '2', '4', '6', '8', '*', '5', UP, RIGHT, DOWN, LEFT, FIRE};
		// In row 0 only the direction keys change, to 2, 6, 8 and 4, with FIRE as 5; row 1 also
		// remaps the number keys, so that 2 acts as 4 and * as 6.
		int[][] expected = {
			{'1', '2', '4', '6', '8', '*', '5', '2', '6', '8', '4', '5'},
			{'2', '4', '8', '7', '7', '6', '5', '2', '6', '8', '4', '5'},
		};
		for (int mode = 0; mode < 2; mode++) {
			set(canvas, "controlMode", mode);
			for (int i = 0; i < keys.length; i++) {
				assertEquals("mode " + mode + " key " + keys[i], expected[mode][i], call(game, "mapKey", keys[i]));
			}
		}
	}
}
