import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 9: Sound On/Off toggles and is stored; when on, sounds play through the media API. */
public class SoundTest extends EmulatorTestBase {
	@Test
	public void soundTogglesAndPlaysOnlyWhenOn() throws Exception {
		final Object sounds = get(type("ResourceManager"), "soundManager");
		waitFor("the start sound", () -> get(sounds, "player_") != null);

		press(RIGHT, RIGHT, RIGHT, FIRE);
		waitFor("Sound: Off", () -> "Sound: Off".equals(menuItem()));
		assertEquals("0", string("sound"));
		waitFor("the sound to stop", () -> get(sounds, "player_") == null);

		press(FIRE);
		waitFor("Sound: On", () -> "Sound: On".equals(menuItem()));
		assertEquals("1", string("sound"));
		waitFor("the start sound to play", () -> get(sounds, "player_") instanceof Player);
	}
}
