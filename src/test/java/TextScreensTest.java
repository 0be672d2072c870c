/*
 * Opens Instructions, then Credits, from the main menu. It checks each screen's title and scroll
 * area text, that the Instructions text scrolls by itself, and that the right soft key and FIRE
 * each lead back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: Instructions and Credits show the language file's text, which scrolls; Back returns. */
public class TextScreensTest extends EmulatorTestBase {
	@Test
	public void instructionsAndCreditsShowTheirText() throws Exception {
		press(RIGHT, FIRE);
		waitForScreen("GameCanvas", TEXT);
		final Object scroll = scrollArea();
		assertEquals("INSTRUCTIONS", get(menu(), "title"));
		assertTrue(((String) get(scroll, "text")).startsWith("Slide the pieces"));
		// A negative scrollY means the text has moved up.
		waitFor("the text to scroll", () -> (Integer) get(scroll, "scrollY") < 0);
		press(RIGHT_SOFT);
		waitForScreen("GameCanvas", MAIN_MENU);

		press(LEFT, LEFT, FIRE);
		waitForScreen("GameCanvas", TEXT);
		final Object credits = scrollArea();
		assertEquals(string("E_CREDITS"), get(credits, "text"));
		assertEquals("CREDITS", get(menu(), "title"));
		press(FIRE);
		waitForScreen("GameCanvas", MAIN_MENU);
	}
}
