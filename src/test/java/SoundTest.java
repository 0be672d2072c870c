/*
 * Drives the game's sound manager through the emulator and its menu. Toggling Sound must change
 * the menu text and the stored value, and must release the held player or start a new one. Calling
 * play directly checks that a lower priority sound takes the slot once a higher one has ended or
 * failed. A timing loop checks that setEnabled returns quickly while the worker sits in state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 9: Sound On/Off toggles and is stored; when on, sounds play through the media API. */
public class SoundTest extends EmulatorTestBase {
	@Test
	public void soundTogglesAndPlaysOnlyWhenOn() throws Exception {
		// The manager is read once and kept, so each later wait polls player_ on that same object.
		final Object sounds = get(type("ResourceManager"), "soundManager");
		waitFor("the start sound", () -> get(sounds, "player_") != null);

		press(RIGHT, RIGHT, RIGHT, FIRE);
		waitFor("Sound: Off", () -> "Sound: Off".equals(menuItem()));
		waitForStored("sound", "0");
		waitFor("the sound to stop", () -> get(sounds, "player_") == null);

		press(FIRE);
		waitFor("Sound: On", () -> "Sound: On".equals(menuItem()));
		waitForStored("sound", "1");
		waitFor("the start sound to play", () -> get(sounds, "player_") instanceof Player);
	}

	@Test
	public void aLowerPrioritySoundPlaysOnceTheHigherOneEndedOrFailed() throws Exception {
		Object sounds = get(type("ResourceManager"), "soundManager");
		// The second play has priority 1 against this one's 2, so priority_ reads 1 only if the
		// first sound no longer holds the slot.
		call(sounds, "play", "fire", 2, 100);
		Thread.sleep(500); // fire.wav lasts a twentieth of a second
		call(sounds, "play", "move", 1, 200);
		assertEquals("taken after the end", 1, get(sounds, "priority_"));

		// A name that was never loaded makes this play fail, and after the failure the priority 1
		// sound must still take the slot.
		call(sounds, "play", "never loaded", 2, 100);
		Thread.sleep(500);
		call(sounds, "play", "move", 1, 200);
		assertEquals("taken after the failure", 1, get(sounds, "priority_"));
	}

	@Test
	public void theIdleWorkerDoesNotHoldOffCallers() throws Exception {
		Object sounds = get(type("ResourceManager"), "soundManager");
		waitForField(sounds, "state", 1);
		long held = 0;
		// Each call's duration is summed, so the 20 calls must average under 12.5 ms for a 250 ms
		// total.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			long start = System.currentTimeMillis();
			call(sounds, "setEnabled", true);
			held += System.currentTimeMillis() - start;
		}
		assertTrue("20 calls waited " + held + " ms", held < 250);
	}
}
