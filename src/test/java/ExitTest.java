/*
 * Checks that quitting asks for confirmation first, and that a game in progress is stored before
 * the MIDlet ends, whether the player picks Exit, picks Save and Exit from the pause menu, or the
 * platform destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11, and the pause menu's Save and Exit: quitting asks to confirm; a game is saved first. */
public class ExitTest extends EmulatorTestBase {
	/**
	 * Shadows the base class's method of the same name, so JUnit does not start one MIDlet for the
	 * whole class.
	 */
	@BeforeClass
	public static void startMidlet() {
		// each test quits the MIDlet, so each starts its own
	}

	@Before
	public void start() throws Exception {
		startHost("memory");
		waitForMainMenu();
	}

	static void waitForQuit() throws Exception {
		// The MIDlet counts as gone once the bridge holds a different MIDlet, or none.
		waitFor("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void theRightSoftKeyAsksAndFireQuits() throws Exception {
		press(RIGHT_SOFT);
		waitForField(menu(), "confirming", true);
		assertEquals("Exit", menuItem());
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		press(FIRE);
		waitForQuit();
	}

	@Test
	public void saveAndExitStoresTheBoardAndQuits() throws Exception {
		startEasyGame();
		playOneMove();
		int[][] tiles = tiles();

		press(LEFT_SOFT);
		waitForScreen("GameCanvas", PAUSE_MENU);
		press(LEFT, FIRE);
		waitForField(menu(), "confirming", true);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		press(FIRE);
		waitForQuit();

		assertEquals("1", string("hasContinue"));
		assertEquals("1", string("moves"));
		// The record holds two sizes, then the tiles row by row, then the picture name; the copied
		// tiles are indexed column first, hence tiles[c][r].
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(readStore("RecordsMatrix")));
		assertEquals(4, in.readInt());
		assertEquals(4, in.readInt());
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++) assertEquals(tiles[c][r], in.readInt());
		assertEquals("01b", in.readUTF());
	}

	@Test
	public void thePlatformsDestroySavesTheGameBeforeItReturns() throws Exception {
		startEasyGame();
		playOneMove();
		// Called directly and not through the emulator, so the stored values can be read as soon
		// as it returns.
		call(midlet, "destroyApp", true); // as the platform calls it
		assertEquals("1", string("hasContinue"));
		assertEquals("1", string("moves"));
	}
}
