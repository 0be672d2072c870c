/*
 * Cycles the Controls item, checks the stored setting after each press, then checks in play that
 * the remapped number keys move the empty cell.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: Controls cycles Normal, Nokia 3650, Nokia 3660, is stored, and remaps keys in play. */
public class ControlsTest extends EmulatorTestBase {
	@Test
	public void controlsCycleAndRemapTheNumberKeys() throws Exception {
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		waitFor("Controls", () -> "Controls: Normal".equals(menuItem()));
		String[] cycle = {"Nokia 3650", "Nokia 3660", "Normal", "Nokia 3650"};
		for (int i = 0; i < cycle.length; i++) {
			final String label = "Controls: " + cycle[i];
			press(FIRE);
			waitFor(label, () -> label.equals(menuItem()));
			// For i from 0 to 3 this expects 1, 2, 0, 1, the index of each label in the cycle.
			assertEquals(String.valueOf((i + 1) % 3), string("control"));
		}

		press(LEFT, LEFT, LEFT, LEFT);
		startEasyGame();
		assertEquals(1, get(type("PuzzleCanvas"), "controlMode"));
		int col = (Integer) get(board(), "emptyCol");
		for (int i = col; i < 3; i++) press('*', FIRE); // * is right
		waitForField(board(), "emptyCol", 3);
		press('2', FIRE); // 2 is left
		waitForField(board(), "emptyCol", 2);
		// 3 - col slides right plus one slide left give 4 - col moves, so 3 when col starts at 1.
		waitForField(game(), "moves", 4 - col);
	}
}
