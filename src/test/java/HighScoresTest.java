/*
 * Plants a score in the first Easy row and opens High Scores to check the text and its scrolling.
 * It then checks that Reset asks first and that Back cancels it, and that a confirmed Reset puts
 * the default names back both in memory and in the stored Records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Job 7: three tables of five that scroll, Reset after a confirmation, Back. */
public class HighScoresTest extends EmulatorTestBase {
	@Test
	public void tablesScrollAndResetAsksFirst() throws Exception {
		// records is the live array, so this edit shows up in the text; row 10 is the first Easy
		// row.
		String[][] records = (String[][]) get(game(), "records");
		records[10][0] = "ZED";
		records[10][1] = "7";

		press(RIGHT, RIGHT, FIRE);
		waitForScreen("GameCanvas", HIGH_SCORES);
		final Object scroll = scrollArea();
		String text = (String) get(scroll, "text");
		assertTrue(text.matches("(?s)\\s*< EASY >\\s*1\\. ZED\\s*Moves: 7.*< NORMAL >.*< DIFFICULT >.*"));
		// Splitting on "Moves: " gives one more piece than there are matches, so 15 entries means
		// three tables of five.
		assertEquals(15, text.split("Moves: ").length - 1);
		waitFor("the table to scroll", () -> (Integer) get(scroll, "scrollY") < 0);

		press(LEFT_SOFT); // Reset asks first, and Back only cancels it
		waitForField(menu(), "confirming", true);
		press(RIGHT_SOFT);
		waitForField(menu(), "confirming", false);
		assertEquals(HIGH_SCORES, get(menu(), "screenState"));
		assertEquals("ZED", records[10][0]);

		// The first press asks again and the second confirms.
		press(LEFT_SOFT, LEFT_SOFT);
		// The text is rebuilt only after the records are saved.
		waitFor("the reset", () -> !((String) get(scroll, "text")).contains("ZED"));
		assertTrue(((String) get(scroll, "text")).matches("(?s)\\s*< EASY >\\s*1\\. Teng.*"));
		assertEquals("Teng", records[10][0]);
		DataInputStream stored = new DataInputStream(new ByteArrayInputStream(readStore("Records")));
		assertEquals("Teng", stored.readUTF());

		press(RIGHT_SOFT);
		waitForScreen("GameCanvas", MAIN_MENU);
	}
}
