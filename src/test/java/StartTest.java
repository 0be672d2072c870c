/*
 * Starts the MIDlet once for the class and follows it from a splash picture to the main menu by
 * reading the menu's fields. RIGHT and FIRE pressed during the splash must not change where it
 * ends: the menu still opens on New Game, in input mode 1, with its arrows animating.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the MIDlet starts, shows its splash pictures, ignoring keys, then the main menu. */
public class StartTest extends EmulatorTestBase {
	@BeforeClass
	public static void startMidlet() throws Exception {
		startHost("memory");
	}

	@Test
	public void splashIgnoresKeysThenTheMenuArrowsBounce() throws Exception {
		waitFor("a splash picture", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get(menu(), "introImage") != null;
			}
		});
		assertTrue((Integer) get(menu(), "splashCountdown") > 0);
		press(RIGHT, FIRE);

		waitForMainMenu();
		assertEquals("MAIN MENU", get(menu(), "title"));
		assertEquals("New Game", menuItem());
		assertEquals(1, get(menu(), "inputMode"));

		// Values of animStep are gathered until two distinct ones are seen, which proves the step
		// changed at least once.
		final Set<Object> steps = new HashSet<Object>();
		waitFor("the arrows to bounce both ways", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				steps.add(get(menu(), "animStep"));
				return steps.size() == 2;
			}
		});
	}
}
