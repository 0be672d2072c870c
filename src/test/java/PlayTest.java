import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 3: a direction key marks the tile beside the empty cell, FIRE slides it, moves count. */
public class PlayTest extends EmulatorTestBase {
	@Test
	public void fireSlidesTheMarkedTileAndABlockedDirectionDoesNothing() throws Exception {
		startEasyGame();
		Object board = board();

		int slides = (Integer) get(board, "emptyCol");
		// Each slide moves the empty cell one column left, so emptyCol slides bring it to column
		// 0.
		for (int i = 0; i < slides; i++) press(LEFT, FIRE);
		waitForField(board, "emptyCol", 0);
		waitForField(game(), "moves", slides);

		int[][] before = tiles();
		// At column 0 there is nothing to mark on the left, so that FIRE must not count.
		press(LEFT, FIRE, RIGHT, FIRE); // blocked at the left edge, then a legal move
		waitForField(board, "emptyCol", 1);
		int row = (Integer) get(board, "emptyRow");
		assertEquals(slides + 1, get(game(), "moves"));
		assertEquals(0, tiles()[1][row]);
		// The empty cell is now in column 1, and the tile that was there has moved into column 0.
		assertEquals(before[1][row], tiles()[0][row]);

		// one move from solved: the board notices the solution and ends the game
		int[][] tiles = (int[][]) get(board, "tiles");
		// The solved layout is r * 4 + c with the empty cell (0) at the top left. Swapping 0 and 1
		// leaves it one move away.
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++) tiles[c][r] = r * 4 + c;
		tiles[0][0] = 1;
		tiles[1][0] = 0;
		// Editing the tiles directly leaves emptyRow and emptyCol stale until this runs.
		call(board, "locateEmpty");
		assertFalse((Boolean) call(board, "isSolved"));
		press(LEFT, FIRE);
		waitForField(game(), "checkedScore", true);
		assertEquals(true, call(board, "isSolved"));
		// Column 0 of a solved 4x4 board holds 0, 4, 8 and 12.
		assertArrayEquals(new int[] {0, 4, 8, 12}, tiles()[0]);
	}
}
