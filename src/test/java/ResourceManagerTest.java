/*
 * Writes a record and then calls ResourceManager's static methods on it. The tests cover the
 * IMAGES and SOUNDS sections of a resource list, DATA blocks stored as named strings, where
 * getString looks a key up, and the lines wrapText returns. Failures are expected as runtime
 * exceptions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** ResourceManager's file formats, its record-before-jar lookup and its text wrapping. */
public class ResourceManagerTest extends EmulatorTestBase {
	static Object resources(String method, Object... args) throws Exception {
		return call(type("ResourceManager"), method, args);
	}

	/**
	 * Any RuntimeException counts as the expected failure; a checked exception still ends the
	 * test.
	 */
	static void assertFails(String message, String method, Object... args) throws Exception {
		try {
			resources(method, args);
			fail(message);
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void loadResourcesRegistersImagesAndSoundsAndSkipsComments() throws Exception {
		// Lines starting with %, even after spaces, are comments and blank lines are skipped; an
		// image entry may carry two numbers after its path, and a sound entry gives its MIME type.
		resources("saveRecord", "test-resources", (
				"% a comment\n"
				+ "IMAGES:\n"
				+ "  plain : /arrows.png\n"
				+ "\n"
				+ "sized: /selection.png, 44, 44\n"
				+ "  % hidden: /arrows.png\n"
				+ "SOUNDS:\n"
				+ "beep: /move.wav, audio/x-wav\n").getBytes());
		resources("loadResources", "test-resources");
		assertEquals(40, ((Image) resources("getImage", "plain")).getWidth());
		assertEquals(88, ((Image) resources("getImage", "sized")).getHeight());
		assertFails("a commented key is not registered", "getImage", "hidden");
		Object sounds = get(type("ResourceManager"), "soundManager");
		assertEquals("audio/x-wav", ((java.util.Hashtable<?, ?>) get(sounds, "mimeTypes_")).get("beep"));

		// Loading the same list again fails, because its keys are already registered.
		assertFails("a key is registered once", "loadResources", "test-resources");
	}

	@Test
	public void importDataBlocksStoresEachBlockAndNeedsItsEndMarker() throws Exception {
		resources("saveRecord", "test-blocks", (
				"% comment\n"
				+ "outside a block\n"
				+ "DATA: FIRST\n"
				+ "  one\n"
				+ "\n"
				+ "% not part of it\n"
				+ "two\n"
				+ "ENDDATA:\n"
				+ "DATA: SECOND\n"
				+ "three\n"
				+ "ENDDATA:\n").getBytes());
		resources("importDataBlocks", "test-blocks");
		// Inside a block, leading spaces and % lines go while blank lines stay, which yields
		// "one\n\ntwo"; lines outside any block are ignored.
		assertEquals("one\n\ntwo", string("FIRST"));
		assertEquals("three", string("SECOND"));

		resources("saveRecord", "test-unended", "DATA: A\nx\nDATA: B\ny\nENDDATA:\n".getBytes());
		assertFails("a block needs ENDDATA: before the next", "importDataBlocks", "test-unended");
	}

	@Test
	public void getStringPrefersARecordToTheJarThenTriesTheLanguagePrefix() throws Exception {
		// With no record of that name yet, the text comes from the jar's file, which starts with a
		// % comment.
		assertTrue(string("resource.txt").startsWith("%"));
		resources("saveRecord", "resource.txt", "from a record".getBytes());
		assertEquals("from a record", string("resource.txt"));

		// GREETING has no record of its own, so the lookup falls back to the prefixed key
		// E_GREETING.
		resources("saveRecord", "E_GREETING", "hello".getBytes());
		assertEquals("hello", string("GREETING"));
		assertFails("an unknown key", "getString", "NO_SUCH_KEY");
	}

	@Test
	public void wrapTextKeepsLinesAndWordsWithinTheWidth() throws Exception {
		Font font = Font.getDefaultFont();
		String text = "the quick brown fox jumps over the lazy dog\nsecond line";
		int width = font.stringWidth("the quick brown");
		Vector<?> lines = (Vector<?>) resources("wrapText", text, font, width);
		StringBuilder words = new StringBuilder();
		for (Object line : lines) {
			assertTrue(line + " fits", font.stringWidth(((String) line).trim()) <= width);
			words.append(((String) line).trim()).append(' ');
		}
		assertTrue(lines.size() > 3);
		// Joining the trimmed lines with single spaces must give back the text, so no word is
		// split or lost.
		assertEquals("the quick brown fox jumps over the lazy dog second line", words.toString().trim());
		// The newline forces a break, so the last line is exactly "second line".
		assertEquals("second line", lines.lastElement());
	}
}
