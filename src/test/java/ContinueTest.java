import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 5: Continue resumes the saved board, picture and move count. */
public class ContinueTest extends EmulatorTestBase {
	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		startEasyGame();
		playOneMove();
		int[][] saved = tiles();

		press(LEFT_SOFT);
		waitForScreen("GameCanvas", PAUSE_MENU);
		// LEFT from Resume wraps to the end of the menu. Save and Exit is the last item, so the
		// second LEFT lands on Save and Quit.
		press(LEFT, LEFT, FIRE, FIRE); // Save and Quit, confirmed
		waitForScreen("GameCanvas", MAIN_MENU);
		// The main menu is rebuilt after saving, and it offers Continue only once a game is
		// stored.
		waitFor("Continue", () -> "Continue".equals(menuItem()));

		// what is in memory is not what was saved
		call(board(), "resize", 6, 6);
		set(game(), "pictureName", "07b");
		set(game(), "moves", 0);
		set(game(), "playing", false);

		// Each value set above differs from the saved one, so these checks pass only if Continue
		// reads the stores back.
		press(FIRE);
		waitForScreen("PuzzleCanvas", 0);
		assertArrayEquals(saved, tiles());
		assertEquals("01b", get(game(), "pictureName"));
		assertEquals(1, get(game(), "moves"));
		assertEquals(true, get(game(), "playing"));
		// The sprite exists only while the board is shown; pausing clears it.
		assertNotNull(get(board(), "tileSprite"));
	}
}
