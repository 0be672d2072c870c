import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: settings, high scores and a saved game survive a restart of the MIDlet. */
public class RestartTest extends EmulatorTestBase {
	@BeforeClass
	public static void startMidlet() throws Exception {
		// record stores in files, under a home of the test's own
		File home = new File("target/restart-home");
		// Clearing the home first keeps record stores from an earlier run from passing the checks
		// after the restart.
		deleteAll(home);
		System.setProperty("user.home", home.getAbsolutePath());
		startHost("file");
		waitForMainMenu();
	}

	static void deleteAll(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing path, so the recursion ends there.
		if (children != null) for (File child : children) deleteAll(child);
		file.delete();
	}

	/**
	 * Waits for the events queued so far, and for those they queue. Here the emulator answers
	 * setCurrent of the canvas already shown with showNotify and then a later hideNotify, and a
	 * hideNotify after the Exit key would set the menu's loop running again.
	 */
	static void settle() throws Exception {
		// The first round runs after the events queued so far, and the second after any that those
		// queued.
		for (int round = 0; round < 2; round++) {
			final java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
			display.getDisplay().callSerially(() -> ran.set(true));
			waitFor("the queued events", ran::get);
		}
	}

	@Test
	public void settingsScoresAndTheSavedGameSurviveARestart() throws Exception {
		press(RIGHT, RIGHT, RIGHT, FIRE, RIGHT, FIRE); // Sound off, Controls Nokia 3650
		waitFor("the settings", () -> "Controls: Nokia 3650".equals(menuItem()));
		press(LEFT, LEFT, LEFT, LEFT);
		// ZED is written into the game's own scores and then saved, so reading it back after the
		// restart proves the scores were stored.
		String[][] records = (String[][]) get(game(), "records");
		records[0][0] = "ZED";
		call(game(), "saveData", 1);

		startEasyGame();
		// Taken before pausing, to compare with the board that Continue restores.
		int[][] tiles = tiles();
		press(LEFT_SOFT);
		waitForScreen("GameCanvas", PAUSE_MENU);
		press(LEFT, LEFT, FIRE, FIRE); // Save and Quit
		waitFor("Continue", () -> "Continue".equals(menuItem()));
		// Settling before Exit lets the late hideNotify come first, so it cannot set the menu
		// running again after Exit.
		settle();
		press(RIGHT_SOFT, FIRE); // Exit
		waitFor("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);

		// The same file-backed stores under the same home, so the settings saved above should be
		// read back.
		startHost("file");
		waitForMainMenu();
		assertEquals(false, call(type("ResourceManager"), "isSoundEnabled"));
		assertEquals("ZED", ((String[][]) get(game(), "records"))[0][0]);
		waitFor("Continue", () -> "Continue".equals(menuItem()));
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		waitFor("the controls", () -> "Controls: Nokia 3650".equals(menuItem()));
		press(RIGHT, RIGHT, RIGHT, FIRE); // back round to Continue
		waitForScreen("PuzzleCanvas", 0);
		assertArrayEquals(tiles, tiles());
		assertEquals("01b", get(game(), "pictureName"));
	}
}
