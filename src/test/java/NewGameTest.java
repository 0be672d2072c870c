/*
 * Walks New Game forward and back. Back from the difficulty list and from Select Picture each
 * return to the main menu. Normal and the picture at column 1, row 1 then open a 5-column board
 * that starts play unsolved with no moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 2: New Game, a difficulty, a picture, then the board's intro and shuffle. */
public class NewGameTest extends EmulatorTestBase {
	@Test
	public void difficultyAndPictureOpenAShuffledBoard() throws Exception {
		press(FIRE);
		waitForField(menu(), "title", "DIFFICULTY");
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> "New Game".equals(menuItem()));
		assertEquals("MAIN MENU", get(menu(), "title"));

		press(FIRE, RIGHT, FIRE); // Normal
		waitForScreen("GameCanvas", SELECT_PICTURE);
		press(RIGHT_SOFT);
		waitForScreen("GameCanvas", MAIN_MENU);

		press(FIRE, RIGHT, FIRE);
		waitForScreen("GameCanvas", SELECT_PICTURE);
		// One step right and one down select column 1, row 1, the cell that opens picture 06b.
		press(RIGHT, DOWN);
		waitForField(menu(), "selectedRow", 1);
		assertEquals(1, get(menu(), "selectedColumn"));
		press(FIRE);

		waitForScreen("PuzzleCanvas", 0);
		assertEquals(5, get(board(), "columns"));
		assertEquals("06b", get(game(), "pictureName"));
		// Right after the canvas appears, play has not begun yet; it begins once the shuffle ends.
		assertFalse((Boolean) get(game(), "playing"));
		waitForField(game(), "playing", true);
		assertFalse((Boolean) call(board(), "isSolved"));
		assertEquals(0, get(game(), "moves"));
	}
}
