import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as a phone would, and reaches its objects.
 * The MIDlet's classes live in the emulator's class loader, so they are reached by reflection.
 * Surefire gives every test class a fresh JVM, and so a fresh emulator with empty record stores.
 */
public abstract class EmulatorTestBase {
	/**
	 * Key codes as passed to keyPressed. The MIDlet compares against the same numbers, such as -7
	 * for the right soft key.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * Values of GameCanvas's screenState. waitForScreen takes 0 to mean any state.
	 */
	static final int MAIN_MENU = 1, PAUSE_MENU = 2, SELECT_PICTURE = 3, HIGH_SCORES = 4, TEXT = 5;

	static MIDlet midlet;
	static DisplayAccess display;

	@BeforeClass
	public static void startMidlet() throws Exception {
		startHost("memory");
		waitForMainMenu();
	}

	/** Starts the MIDlet with the given kind of record stores ("memory" or "file"). */
	static void startHost(String rms) throws Exception {
		// Remembered so that a restart waits for the new MIDlet, not the one still registered.
		final MIDlet previous = MIDletBridge.getCurrentMIDlet();
		final String[] args = {"--rms", rms, "--appclasspath", "target/classes", "CaptainBarbellMidlet"};
		// The host runs on its own daemon thread. The test thread can then poll, and the JVM can
		// exit while the host is still running.
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(args);
			}
		});
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet to start", new Callable<Boolean>() {
			public Boolean call() {
				MIDlet current = MIDletBridge.getCurrentMIDlet();
				// Display access is needed as well, because press sends every key through it.
				return current != null && current != previous && current.getClass().getName().equals("CaptainBarbellMidlet")
						&& MIDletBridge.getMIDletAccess(current).getDisplayAccess() != null;
			}
		});
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void waitForMainMenu() throws Exception {
		waitForScreen("GameCanvas", MAIN_MENU);
		// The main menu counts as ready only once the splash countdown has reached 0.
		waitForField(menu(), "splashCountdown", 0);
	}

	// ---- the game's objects and stores

	static Class<?> type(String name) throws Exception {
		// Classes must be loaded through the MIDlet's loader. A class of the same name from the
		// test's loader would be a different Class.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Object menu() throws Exception {
		// A static field: passing a Class as the target reads the static value.
		return get(midlet.getClass(), "menu");
	}

	static Object game() throws Exception {
		return call(midlet.getClass(), "getGame");
	}

	static Object board() throws Exception {
		return get(game(), "board");
	}

	static int[][] tiles() throws Exception {
		return tilesOf(board());
	}

	/** A copy of a board's tiles, indexed column first. */
	static int[][] tilesOf(Object board) throws Exception {
		// Each column is cloned because cloning the outer array alone would share the columns, and
		// later moves would change the snapshot.
		int[][] tiles = (int[][]) get(board, "tiles");
		int[][] copy = new int[tiles.length][];
		for (int c = 0; c < tiles.length; c++) copy[c] = tiles[c].clone();
		return copy;
	}

	/** The selected item of the menu canvas's SelectionArea. */
	static Object menuItem() throws Exception {
		Object selection = get(menu(), "menu");
		java.util.Vector<?> items = (java.util.Vector<?>) get(selection, "items");
		int selected = (Integer) get(selection, "selected");
		return selected < items.size() ? items.elementAt(selected) : null; // null while the menu is rebuilt
	}

	/** The menu canvas's ScrollArea, once its text is set. */
	static Object scrollArea() throws Exception {
		waitFor("the text", () -> {
			Object area = get(menu(), "scrollView");
			return area != null && get(area, "text") != null;
		});
		return get(menu(), "scrollView");
	}

	static String string(String key) throws Exception {
		return (String) call(type("ResourceManager"), "getString", key);
	}

	static byte[] readStore(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			// Reads the most recently added record. The next ID minus one is the newest: 3 when
			// the next would be 4.
			return store.getRecord(store.getNextRecordID() - 1);
		} finally {
			store.closeRecordStore();
		}
	}

	/** New Game, Easy, the first picture; returns once the board has shuffled and play begins. */
	static void startEasyGame() throws Exception {
		// FIRE on New Game, then FIRE on Easy, the first difficulty.
		press(FIRE, FIRE);
		waitForScreen("GameCanvas", SELECT_PICTURE);
		// The first picture's cell is already selected.
		press(FIRE);
		waitForScreen("PuzzleCanvas", 0);
		// playing turns true only after the intro and the shuffle.
		waitForField(game(), "playing", true);
	}

	/** Slides the piece beside the empty square: the one to its left, or on the first column to its right. */
	static void playOneMove() throws Exception {
		press((Integer) get(board(), "emptyCol") > 0 ? LEFT : RIGHT, FIRE);
		waitForField(game(), "moves", 1);
	}

	// ---- keys and waiting

	static void press(int... keys) {
		// Each key is pressed and released, so repeats count as separate presses.
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
		}
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and fails after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitForField(final Object target, final String field, final Object value) throws Exception {
		waitFor(field + " to be " + value, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The value must be boxed as the field is read: an Integer for an int field, a
				// Boolean for a boolean field. A Long 3 never equals an Integer 3.
				return value.equals(get(target, field));
			}
		});
	}

	/** Waits until the record holds the value; a read while the record is rewritten finds nothing. */
	static void waitForStored(final String key, final String value) throws Exception {
		waitFor(key + " to be stored as " + value, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					return value.equals(string(key));
				} catch (RuntimeException e) {
					return false;
				}
			}
		});
	}

	/** Waits until the given canvas is shown and, for the menu canvas, shows the given screen. */
	static void waitForScreen(final String canvas, final int screenState) throws Exception {
		waitFor(canvas + " screen " + screenState, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object current = display.getCurrent();
				return current != null && current.getClass().getName().equals(canvas)
						&& (screenState == 0 || get(current, "screenState").equals(screenState));
			}
		});
	}

	// ---- reflection

	static Field field(Object target, String name) throws Exception {
		// Walks up the superclasses so inherited private fields are found. A Class target searches
		// its static fields.
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	/** Calls the method of that name and number of arguments; a static one when target is a Class. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : c.getDeclaredMethods()) {
			// The first method with a matching name and argument count wins, so overloads with the
			// same count are not told apart.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(target, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// Rethrows the method's own exception, so callers can catch it as a
					// RuntimeException.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object make(String className, Object... args) throws Exception {
		// The first constructor with a matching number of parameters is used.
		for (Constructor<?> k : type(className).getDeclaredConstructors()) {
			if (k.getParameterTypes().length == args.length) {
				k.setAccessible(true);
				return k.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className);
	}
}
