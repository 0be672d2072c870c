/*
 * Opens the pause menu from a game and works through each item in turn. The board's tileSprite is
 * null while the pause menu shows, and set while the board or the complete image is on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 4: either soft key pauses the game; every item of the pause menu does its work. */
public class PauseMenuTest extends EmulatorTestBase {
	@Test
	public void everyPauseMenuItemWorks() throws Exception {
		startEasyGame();
		press(LEFT_SOFT);
		waitForScreen("GameCanvas", PAUSE_MENU);
		assertEquals("PAUSE MENU", get(menu(), "title"));
		assertNull(get(board(), "tileSprite"));

		press(FIRE); // Resume
		waitForScreen("PuzzleCanvas", 0);
		assertNotNull(get(board(), "tileSprite"));

		press(RIGHT_SOFT);
		waitForScreen("GameCanvas", PAUSE_MENU);
		press(RIGHT, FIRE); // View Complete Image
		// The sprite comes back only while the whole picture is shown; Back clears it again.
		waitFor("the complete image", () -> get(board(), "tileSprite") != null);
		assertEquals(true, get(menu(), "viewingImage"));
		waitForField(board(), "showCompleteImage", true);
		press(RIGHT_SOFT);
		waitForField(menu(), "viewingImage", false);
		assertNull(get(board(), "tileSprite"));

		press(RIGHT, FIRE); // Instructions
		waitForScreen("GameCanvas", TEXT);
		scrollArea();
		assertEquals("INSTRUCTIONS", get(menu(), "title"));
		press(RIGHT_SOFT);
		waitForScreen("GameCanvas", PAUSE_MENU);

		// Three steps right pass the items already tried and land on Sound.
		press(RIGHT, RIGHT, RIGHT, FIRE);
		waitFor("sound off", () -> "Sound: Off".equals(menuItem()));
		// waitForStored retries, because a read made while the record is rewritten finds nothing.
		waitForStored("sound", "0");
		press(RIGHT, FIRE);
		waitFor("controls", () -> "Controls: Nokia 3650".equals(menuItem()));
		assertEquals("1", string("control"));

		press(RIGHT, FIRE); // Save and Quit asks first
		waitForField(menu(), "confirming", true);
		assertEquals(PAUSE_MENU, get(menu(), "screenState"));
		// Confirming stores the game and returns to a main menu that now offers Continue.
		press(FIRE);
		waitForScreen("GameCanvas", MAIN_MENU);
		waitFor("Continue", () -> "Continue".equals(menuItem()));
		assertEquals("1", string("hasContinue"));
	}
}
