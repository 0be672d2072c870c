import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point for the Captain Barbell puzzle game.
 * Manages transitions between the main menu and the active game.
 */
public class CaptainBarbellMidlet extends MIDlet implements Runnable {
	public static Display display;
	public static CaptainBarbellMidlet currentInstance;
	public static GameCanvas menu;
	public static PuzzleCanvas gameCanvas;

	/** True when a game is in progress, false on the main menu. */
	public static boolean inGame = false;

	public CaptainBarbellMidlet() {
		display = Display.getDisplay(this);
		currentInstance = this;

		// The menu is static, so a second construction keeps the existing menu canvas while the
		// game canvas is always replaced.
		if (menu == null)
			menu = new GameCanvas();

		gameCanvas = new PuzzleCanvas();
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		try {
			// Save state and exit on a separate thread. The platform's destroy (unconditional) stops
			// the screen loops and waits for the save, as the platform may end the application once
			// it returns; quitApp's own call comes from a key handler and does not wait.
			if (unconditional) menu.running = gameCanvas.running = false;
			Thread t = new Thread(this);
			t.start();
			if (unconditional) t.join();
		} catch (Exception ignored) {}
	}

	public final void pauseApp() {
	}

	public final void startApp() throws MIDletStateChangeException {
		Displayable current = display.getCurrent();
		// A null current displayable means a first start, so the menu is shown; otherwise the
		// existing screen is set again to resume it.
		if (current == null) {
			if (menu == null)
				menu = new GameCanvas();
			inGame = false;
			menu.setScreen(GameCanvas.MAIN_MENU);
			menu.resetMainMenu();
			display.setCurrent(menu);
		} else {
			// Resuming — re-present the active canvas
			display.setCurrent(current);
		}
	}

	/** Switches to the main menu canvas. */
	public static void showMenu() {
		if (menu == null)
			menu = new GameCanvas();
		inGame = false;
		menu.setScreen(GameCanvas.MAIN_MENU);
		menu.resetMainMenu();
		display.setCurrent(menu);
	}

	/** Switches to the in-game pause screen. */
	public static void showPauseScreen() {
		// The pause screen reuses the menu canvas with inGame still true so the menu can tell a
		// pause from the main menu.
		inGame = true;
		// Paused displays the menu canvas inside an active game
		menu.setScreen(GameCanvas.IN_GAME_MENU);
		display.setCurrent(menu);
	}

	/** Switches to the picture selection screen. */
	public static void showLevelSelect() {
		menu.setScreen(GameCanvas.LEVEL_SELECT);
		display.setCurrent(menu);
	}

	/** Switches to the high-scores screen. */
	public static void showRecords() {
		menu.setScreen(GameCanvas.RECORDS);
		menu.setMessage(GameCanvas.buildHighScores());
		display.setCurrent(menu);
	}

	/** Switches to the instructions screen. */
	public static void showInstructions() {
		menu.setScreen(GameCanvas.HELP_MENU);
		menu.title = "INSTRUCTIONS";
		menu.setMessage(ResourceManager.getString("E_INSTRUCTIONS"));
		display.setCurrent(menu);
	}

	/** Switches to the credits screen. */
	public static void showCredits() {
		menu.setScreen(GameCanvas.HELP_MENU);
		menu.title = "CREDITS";
		menu.setMessage(ResourceManager.getString("E_CREDITS"));
		display.setCurrent(menu);
	}

	/** Opens the puzzle board canvas, releasing menu resources first. */
	public static void showGame() {
		// Menu images are released only when a new puzzle canvas must be built, to free memory
		// before it loads its own images.
		if (gameCanvas == null) {
			if (menu != null)
				menu.releaseImages();
			gameCanvas = new PuzzleCanvas();
		}
		display.setCurrent(gameCanvas);
	}

	/** Returns the active puzzle canvas, creating one if necessary. */
	public static PuzzleCanvas getGame() {
		if (gameCanvas == null)
			gameCanvas = new PuzzleCanvas();
		return gameCanvas;
	}

	public final void run() {
		// Wait for any in-flight threads to finish before saving state
		if (gameCanvas.thread != null) {
			try { gameCanvas.thread.join(); } catch (Exception ignored) {}
		}
		if (menu.thread != null) {
			try { menu.thread.join(); } catch (Exception ignored) {}
		}

		// Save the game state if a puzzle was left mid-solve
		if (gameCanvas != null && gameCanvas.playing && !gameCanvas.board.isSolved())
			gameCanvas.saveData(2);
		else
			ResourceManager.saveRecord("hasContinue", "0".getBytes());

		// The static display is cleared before notifyDestroyed, so static show methods cannot be
		// used after exit.
		display = null;
		this.notifyDestroyed();
	}

	public static void quitApp() {
		try {
			currentInstance.destroyApp(false);
		} catch (Exception ignored) {}
	}
}
