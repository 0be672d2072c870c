import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** NameEntry, as the result screen holds it: keypad letters, stepping, #, Clear, the length cap. */
public class NameEntryTest extends EmulatorTestBase {
	/**
	 * Overloads the base's type(String). The entry keeps its state between calls, so each result
	 * builds on the one before.
	 */
	static String type(Object entry, int... keys) throws Exception {
		for (int key : keys) call(entry, "handleKey", key);
		return (String) call(entry, "getName");
	}

	@Test
	public void theKeypadTypesLettersAndClearDeletesThem() throws Exception {
		Object entry = get(game(), "nameEntry");
		call(entry, "reset");
		assertEquals("A", type(entry, '2'));
		assertEquals("C", type(entry, '2', '2'));
		assertEquals("A", type(entry, '2')); // ABC wraps round
		// Four presses of 7 step through P, Q, R and S.
		assertEquals("AS", type(entry, '7', '7', '7', '7'));
		// # ends the S, so 7 starts a new letter.
		assertEquals("ASP", type(entry, '#', '7'));
		// 9 adds W. FIRE, 1, 0 and UP are not letter keys and change nothing.
		assertEquals("ASPW", type(entry, '9', FIRE, '1', '0', UP));
		assertEquals("ASP", type(entry, RIGHT_SOFT));
		assertEquals("ASPG", type(entry, '4')); // Clear ended the letter before it
		assertEquals("ASPGJDMT", type(entry, '5', '3', '6', '8', '2', '3'));
		// The name is full at eight letters, but the last letter is still being stepped, so 8
		// turns T into U.
		assertEquals("ASPGJDMU", type(entry, '8'));

		call(entry, "reset");
		assertEquals("", type(entry));
		// Clear on an empty name leaves it empty.
		assertEquals("", type(entry, RIGHT_SOFT));
	}
}
