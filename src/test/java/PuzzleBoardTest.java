/*
 * Builds boards through their constructors and checks the sliding rules without the screen. Moves
 * into an edge are refused and change neither the tiles nor the move count. Legal moves swap the
 * empty cell with a neighbour and count once. Number keys mark a move that 5 makes, and the Select
 * Picture cursor wraps on all four edges.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PuzzleBoard's rules: moves at the edges, counting, the solved test, the cursor's wrap. */
public class PuzzleBoardTest extends EmulatorTestBase {
	static final int UP_MOVE = 1, LEFT_MOVE = 2, RIGHT_MOVE = 5, DOWN_MOVE = 6;

	/**
	 * Copies are taken before and after, because tiles is the live array and would change along
	 * with the board.
	 */
	static void assertRefused(Object board, int direction) throws Exception {
		int[][] before = tilesOf(board);
		int moves = (Integer) get(game(), "moves");
		assertFalse(direction + " is refused", (Boolean) call(board, "moveEmpty", direction));
		assertArrayEquals(before, tilesOf(board));
		assertEquals(moves, get(game(), "moves"));
	}

	@Test
	public void movesAtTheEdgesAreRefusedAndLegalMovesSwapAndCount() throws Exception {
		// Arguments 4 and 3 give 4 columns and 3 rows, so tiles[3][2] is the bottom-right cell;
		// the new board is solved, with the empty cell at the top left.
		Object board = make("PuzzleBoard", game(), 4, 3);
		set(game(), "moves", 0);
		assertTrue((Boolean) call(board, "isSolved"));
		assertRefused(board, UP_MOVE);
		assertRefused(board, LEFT_MOVE);

		assertTrue((Boolean) call(board, "moveEmpty", RIGHT_MOVE));
		int[][] tiles = tilesOf(board);
		assertEquals(1, tiles[0][0]);
		assertEquals(0, tiles[1][0]);
		assertEquals(1, get(game(), "moves"));
		assertFalse((Boolean) call(board, "isSolved"));

		call(board, "moveEmpty", RIGHT_MOVE);
		call(board, "moveEmpty", RIGHT_MOVE);
		call(board, "moveEmpty", DOWN_MOVE);
		call(board, "moveEmpty", DOWN_MOVE);
		// Three moves right and two down carry the empty cell from the top left to the
		// bottom-right corner.
		assertEquals(0, tilesOf(board)[3][2]);
		assertRefused(board, RIGHT_MOVE);
		assertRefused(board, DOWN_MOVE);
		assertEquals(5, get(game(), "moves"));

		for (int direction : new int[] {UP_MOVE, UP_MOVE, LEFT_MOVE, LEFT_MOVE, LEFT_MOVE}) {
			call(board, "moveEmpty", direction);
		}
		assertTrue((Boolean) call(board, "isSolved"));
	}

	@Test
	public void aKeyMarksTheMoveAndFireMakesIt() throws Exception {
		Object board = make("PuzzleBoard", game(), 4, 4);
		call(board, "handleKey", (int) '4'); // blocked at the left edge
		call(board, "handleKey", (int) '5');
		assertTrue((Boolean) call(board, "isSolved"));

		// 8 marks the tile below the empty cell and 5 slides it, so tile 4 moves up to (0,0).
		call(board, "handleKey", (int) '8');
		call(board, "handleKey", (int) '5');
		assertEquals(0, tilesOf(board)[0][1]);
		assertEquals(4, tilesOf(board)[0][0]);
	}

	@Test
	public void theCursorWrapsAtEveryEdge() throws Exception {
		// Cells are numbered row by row in a 4 by 2 grid: from 0, left wraps to 3, up then wraps
		// to 7, right wraps to 4 and down returns to 0.
		Object selector = make("PuzzleBoard", 4, 2); // as Select Picture builds it
		call(selector, "scrollCursor", -1, 0);
		assertEquals(3, call(selector, "getCursorTile"));
		call(selector, "scrollCursor", 0, -1);
		assertEquals(7, call(selector, "getCursorTile"));
		call(selector, "scrollCursor", 1, 0);
		assertEquals(4, call(selector, "getCursorTile"));
		call(selector, "scrollCursor", 0, 1);
		assertEquals(0, call(selector, "getCursorTile"));
	}
}
