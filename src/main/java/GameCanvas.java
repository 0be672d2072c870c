/*
 * Runs the game's menu screens on a full-screen canvas: a splash sequence leading into the main
 * menu, the pause menu, picture selection, high scores and help. setScreen picks a screen,
 * rebuilds its menu list or scroll area and loads its images. A thread started in showNotify
 * advances a small animation and repaints about 30 times a second until hideNotify or quitting
 * clears running. paint draws the current screen into a 176x208 layout that is centered on the
 * real display. keyPressed routes keys by screenState and inputMode to handlers that change
 * settings stored through ResourceManager or hand control to the midlet's other screens. The key
 * handlers, the loop thread and paint all share the busy flag, the image fields and the menu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the canvas itself is the body of the repaint loop thread; that thread is
 * created either in showNotify or at the end of run.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Screen ids kept in screenState. setScreen, loadImages, paint and the key handlers all switch
     * on these values; any other value makes setScreen return before loading images.
     */
    static final int MAIN_MENU = 1;
    static final int IN_GAME_MENU = 2;
    static final int LEVEL_SELECT = 3;
    static final int RECORDS = 4;
    static final int HELP_MENU = 5;
    /**
     * Current screen; it decides which images are loaded, what paint draws and which handler
     * receives keys.
     */
    private int screenState;
    /**
     * While true, paint draws only the wait message. Slow transitions set it and then call repaint
     * and serviceRepaints, so the message is on screen before the work starts; showNotify clears
     * it when the canvas is shown again.
     */
    private boolean busy = false;
    /**
     * Set by the first press of a destructive choice (exit, save, reset records). A second press
     * carries the choice out, and moving the selection or scrolling clears it.
     */
    private boolean confirming;
    /**
     * Loop thread, read and written only under this object's monitor (showNotify and the tail of
     * run); null means no loop is alive.
     */
    public Thread thread;

    // menu
    private int inputMode = 1;
    /**
     * Grid of picture choices, four columns by two rows, rebuilt on each entry to LEVEL_SELECT;
     * its cursor tile decides which picture is loaded.
     */
    private PuzzleBoard selector;
    /**
     * selectedColumn and selectedRow place the highlight square that paint draws. They wrap within
     * 0..maxColumn and 0..maxRow, which matches the 4 by 2 selector.
     */
    private int selectedColumn, selectedRow, maxColumn, maxRow;

    // resources
    private final static Font font =
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * titleFont and hintFont refer to the same Font object as font, so every text on these screens
     * uses one small bold face.
     */
    private final static Font titleFont = font;
    private final static Font hintFont = font;
    /**
     * Screen size is read once, in the constructor. Only the black clear and centerGraphics use
     * it; all other drawing is in 176x208 layout coordinates.
     */
    private int canvasWidth, canvasHeight;
    /**
     * Paints left in the splash sequence. Keys are ignored while it is above zero, and it never
     * goes back up, so the splash shows only once per canvas.
     */
    private int splashCountdown = 150;

    // animation
    private int animStep;
    /**
     * animFrame moves between 0 and 4 in steps of animStep, and animStep flips sign whenever
     * animFrame reaches an end. paint reads only animStep, using its value of +2 or -2 to shift
     * the arrows and to blink the picture highlight.
     */
    private int animFrame;
    /**
     * Set by showNotify and cleared by hideNotify or on quitting; the loop in run checks it once
     * per pass.
     */
    public boolean running = false;

    // components
    private SelectionArea menu;
    /**
     * Text area used only on RECORDS and HELP_MENU. setScreen builds a new one for those two
     * screens and leaves it null on every other screen.
     */
    private ScrollArea scrollView;

    // resources
    private Image welcomeImage;
    /**
     * Holds the current splash picture during the intro. releaseImages does not clear it; paint
     * drops it once the countdown reaches zero.
     */
    private Image introImage;
    private Image selectionImage;
    private Image backgroundImage;
    /**
     * One sprite sheet shared by the screens. Frames 0 and 1 are drawn on either side of a menu,
     * and frames 2 and 3 above and below a scroll area.
     */
    private AnimatedSprite cursor;

    /**
     * Builds the menu component, records the screen size, installs the sound manager and loads
     * resources. On the first run it writes default settings; on later runs it applies the stored
     * sound flag.
     */
    public GameCanvas() {

        // maximum tiles/index
        maxColumn = 3;
        // Highest column and row index of the picture grid, used as the wrap bounds when the
        // highlight moves.
        maxRow = 1;

        // menu
        menu = new SelectionArea();
        menu.setTextStyle(0x5555FF, false);
        menu.setFont(font);

        // screen info
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // The sound manager is installed before resources load and before any setting below
        // touches sound.
        ResourceManager.setSoundManager(new SoundManager());

        // load resource file and initialize the data block
        try {
            // A RuntimeException from loading is ignored and construction continues with the
            // defaults check.
            ResourceManager.loadResources("/resource.txt");
        } catch (RuntimeException e) {
        }
        // The INIT record marks that defaults have been written. It is saved last, after the
        // language data, sound on, control mode 0, no saved game and the placeholder record
        // entries.
        if (!ResourceManager.recordStoreExists("INIT")) {
            ResourceManager.setLanguage('E');
            ResourceManager.importDataBlocks("/languageE.txt");
            ResourceManager.saveRecord("sound", "1".getBytes());
            ResourceManager.saveRecord("control", "0".getBytes());
            // no continue available yet...
            ResourceManager.saveRecord("hasContinue", "0".getBytes());
            ResourceManager.saveRecord("RecordsMatrix", " ".getBytes());
            ResourceManager.saveRecord("moves", "0".getBytes());
            ResourceManager.saveRecord("Records", " ".getBytes());
            ResourceManager.saveRecord("INIT", " ".getBytes());
        } else if (ResourceManager.getString("sound").equals("0")) {
            ResourceManager.setSoundEnabled(false);
        }
    }

    /**
     * Switches screens. It resets the animation and the scroll area, builds the new screen's menu
     * list, title or scroll area, and then loads that screen's images.
     */
    public final void setScreen(int state) {

        screenState = state; // update the screen state
        // Every screen starts without a scroll area, and only RECORDS and HELP_MENU create a new
        // one below. setMessage must therefore follow this call for those two screens.
        scrollView = null;
        // Restarts the bobbing animation at its middle frame, moving toward 4, so the frames run
        // 4, 2, 0, 2, 4 from here.
        animFrame = 2;
        animStep = 2;

        // MAIN_MENU keeps its current input mode; resetMainMenu is what sets it back to 1 after
        // the difficulty list.
        if (state != MAIN_MENU) {
            inputMode = 1;  // default input
        }
        // set the screen according to the model state
        switch (state) {
            case MAIN_MENU: {
                title = "MAIN MENU";
                menu.clearItems();
                // Rebuilds the list from the fixed labels. Indexes 3 and 4 carry the sound and
                // controls labels, and both are overwritten below from the stored settings.
                for (int i = 0; i < GameCanvas.mainMenuItems.length; i++) {
                    menu.addItem(GameCanvas.mainMenuItems[i]);
                }

                if (!ResourceManager.isSoundEnabled()) {
                    menu.setItem(3, "Sound: Off");
                }

                int controlValue;
                String controlMethod = ResourceManager.getString("control");
                // A stored control value of "1" or "2" selects the matching label and mode. Any
                // other string falls back to mode 0 with the default label.
                if (controlMethod.equals("1")) {
                //3650
                    menu.setItem(4, "Controls: Nokia 3650");
                    controlValue = 1;
                } else if (controlMethod.equals("2")) {
                //3660
                    menu.setItem(4, "Controls: Nokia 3660");
                    controlValue = 2;
                } else {
                //Normal Controls
                    menu.setItem(4, GameCanvas.mainMenuItems[4]);
                    controlValue = 0;
                }
                // The chosen mode is copied into PuzzleCanvas so the game reads the same control
                // setting.
                PuzzleCanvas.controlMode = controlValue;

                // With a saved game present, Continue is appended as index 7, after the seven
                // fixed items, and it is preselected.
                if (ResourceManager.getString("hasContinue").equals("1")) {
                    menu.addItem("Continue");
                    menu.setSelected(7);
                }
                // introStep 0 makes the start sound play on the second paint after the splash, so
                // it plays again each time the main menu is entered.
                introStep = 0;
                confirming = false;
            }
            break;
            // Same build as the main menu, but from pauseMenuItems and without a Continue entry.
            case IN_GAME_MENU: {
                title = "PAUSE MENU";
                menu.clearItems();
                for (int i = 0; i < GameCanvas.pauseMenuItems.length; i++) {
                    menu.addItem(GameCanvas.pauseMenuItems[i]);
                }

                if (!ResourceManager.isSoundEnabled()) {
                    menu.setItem(3, "Sound: Off");
                }

                int controlValue;
                String controlMethod = ResourceManager.getString("control");
                if (controlMethod.equals("1")) {
                //3650
                    menu.setItem(4, "Controls: Nokia 3650");
                    controlValue = 1;
                } else if (controlMethod.equals("2")) {
                //3660
                    menu.setItem(4, "Controls: Nokia 3660");
                    controlValue = 2;
                } else {
                //Normal Controls
                    menu.setItem(4, GameCanvas.pauseMenuItems[4]);
                    controlValue = 0;
                }
                PuzzleCanvas.controlMode = controlValue;
                confirming = false;
            }
            break;
            case RECORDS: {
                title = "HIGH SCORES";
                // High-score text area, 140 by 140. Its text comes from setMessage, or from
                // buildHighScores after a reset.
                scrollView = new ScrollArea(140, 140);
                scrollView.setTextColor(0xFFFFFF, false);
                scrollView.setAlignment(Graphics.HCENTER | Graphics.TOP);
                scrollView.setFont(hintFont);
                confirming = false;
            }
            break;
            case HELP_MENU: {
                scrollView = new ScrollArea(140, 140);
                scrollView.setFont(hintFont);
                scrollView.setTextColor(0xFFFFFF, false);
            }
            break;
            case LEVEL_SELECT: {
                title = "SELECT PICTURE";
                // A new 4 by 2 board is built on every visit to picture selection.
                selector = new PuzzleBoard(4, 2);
            }
            break;
            // An unknown state still changes screenState, but no images are loaded for it.
            default:
                return;
        }

        // load resources
        loadImages();
    }

    /*
     * The game loop.  Continuously repaints the screen while
     * the game is in a running state.
     */
    public final void run() {
        // Each pass advances the animation, lets a scrollable text area move, and draws one frame.
        while (running) {

            // At either end of the 0..4 range the step reverses before the frame moves, and an
            // out-of-range result resets to 2. Starting at frame 2 with step +2, the frames run 4,
            // 2, 0, 2, 4 and animStep reads +2, -2, -2, +2, +2, -2, so its sign changes every two
            // passes.
            if (animFrame == 0 || animFrame == 4) {
                animStep = -animStep;
            }
            animFrame = ((animFrame += animStep) >= 0 && animFrame <= 4 ? animFrame : 2);

            // A scroll area that reports itself as scrollable gets the current time so it can
            // advance its own scrolling.
            if (scrollView != null && scrollView.scrollable) {
                scrollView.update(System.currentTimeMillis());
            }


            // serviceRepaints waits for the paint to finish, so each pass draws at most one frame
            // and then sleeps 33 ms (1000 / 30 in integer division).
            repaint();
            serviceRepaints();
            ResourceManager.sleep(1000 / 30); //30 fps
        }
        // Clearing the field lets the next showNotify start a new thread. Once running goes false,
        // this thread ends after its current pass; if showNotify set it again meanwhile, it found
        // this thread and started none, so one starts here.
        synchronized (this) {
            thread = null;
            if (running) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    /**
     * Runs when the canvas becomes visible. It restarts the loop and reloads the images of the
     * current screen, which releaseImages may have dropped before the canvas was left. Clearing
     * busy removes the wait state that transitions into other screens leave set.
     */
    public final synchronized void showNotify() {
        try {
            running = true;
            busy = false;
            loadImages();
            // Only one loop thread is created. If the canvas is shown again while the old loop is
            // still finishing, that loop starts the next one as it ends.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }

        } catch (RuntimeException e) {
        }
    }

    /**
     * Stops the loop unless the canvas still reports being shown; the loop ends after its current
     * pass.
     */
    public final void hideNotify() {
        running = isShown();
    }

    /*
     * Load the resources needed by the current screen
     *
     */
    private synchronized void loadImages() {
        switch (screenState) {
            case MAIN_MENU: {
                welcomeImage = (welcomeImage == null ? ResourceManager.getImage("welcome") : welcomeImage);
                cursor = (cursor == null ? new AnimatedSprite(ResourceManager.getImage("arrows"), 10, 10) : cursor);
            }
            break;
            case IN_GAME_MENU: {
                backgroundImage = (backgroundImage == null ? ResourceManager.getImage("background") : backgroundImage);
                cursor = (cursor == null ? new AnimatedSprite(ResourceManager.getImage("arrows"), 10, 10) : cursor);
            }
            break;
            case RECORDS:
            case HELP_MENU: {
                backgroundImage = (backgroundImage == null ? ResourceManager.getImage("background") : backgroundImage);
                cursor = (cursor == null ? new AnimatedSprite(ResourceManager.getImage("arrows"), 10, 10) : cursor);
            }
            break;
            case LEVEL_SELECT: {
                backgroundImage = (backgroundImage == null ? ResourceManager.getImage("background") : backgroundImage);
                selectionImage = (selectionImage == null ? ResourceManager.getImage("selection") : selectionImage);
            }
            break;
        }
    }

    /**
     * Drops the references to the welcome, background, selection and cursor images so their memory
     * can be reclaimed. loadImages brings back whatever the next screen needs. The key handlers
     * call this before leaving for another screen.
     */
    public final synchronized void releaseImages() {
        if (welcomeImage != null) {
            welcomeImage = null;
        }
        if (backgroundImage != null) {
            backgroundImage = null;
        }
        if (selectionImage != null) {
            selectionImage = null;
        }
        if (cursor != null) {
            cursor = null;
        }
    }

    /**
     * Clears the whole display to black, then draws the current screen in layout coordinates. Any
     * RuntimeException while drawing ends this paint silently, and the next loop pass draws again.
     */
    public final void paint(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            // place the 176x208 layout on the actual screen
            ResourceManager.centerGraphics(g, canvasWidth, canvasHeight, 176, 208);
            // The wait screen replaces everything else, including the splash countdown, which does
            // not advance while busy is set.
            if (busy) { //wait
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.setFont(hintFont);
                g.setColor(0xFFFF00);
                g.drawString("Please wait...", 176 / 2, 208 / 2, Graphics.HCENTER | Graphics.TOP);
                return;
            }

            switch (screenState) {
                case MAIN_MENU: { // intro
                    // Splash: each paint counts down from 150, and the picture changes at 150, 100
                    // and 50, so each of the three is shown for 50 paints. At the loop's rate of
                    // about 30 paints a second, the intro lasts roughly five seconds.
                    if (splashCountdown == 150) {
                        introImage = ResourceManager.getImage("gma");
                    } else if (splashCountdown == 100) {
                        // The old picture is unreferenced before the next one loads, so it is not
                        // still held while the new image is being created.
                        introImage = null;
                        introImage = ResourceManager.getImage("nmi");
                    } else if (splashCountdown == 50) {
                        introImage = null;
                        introImage = ResourceManager.getImage("blueblade");
                    }
                    if (splashCountdown > 0) {
                        if (introImage != null) {
                            // Centered vertically: an image 120 pixels tall is drawn at y = (208 -
                            // 120) / 2 = 44.
                            g.drawImage(introImage, 0, (208 - introImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        }
                        --splashCountdown;
                        return;
                    }
                    // At zero the splash picture is dropped once and System.gc is asked to reclaim
                    // it.
                    if (splashCountdown == 0) {
                        if (introImage != null) {
                            introImage = null;
                            System.gc();
                        }
                        // introStep 0 advances to 1. At 1 the start sound plays and the case falls
                        // through, advancing to 2. From 2 on nothing happens, so the sound plays
                        // once per entry to the main menu.
                        switch (introStep) {
                            case 1: {
                                playStartSound();
                            }
                            case 0: {
                                ++introStep;
                            }
                            break;
                        }
                    } else {
                        return;
                    }

                    // main menu
                    if (welcomeImage != null) {
                        g.drawImage(welcomeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // title
                    g.setColor(0x5555FF);
                    g.setFont(titleFont);
                    g.drawString(title, 176 / 2, 164, Graphics.HCENTER | Graphics.TOP);
                    // The menu draws around its own origin, so the origin moves to (88, 176) to
                    // center the list under the title and is moved back afterwards so later
                    // drawing stays in layout coordinates.
                    g.translate(176 / 2, 176);
                    menu.drawSelection(g);// menu
                    g.translate(-176 / 2, -176);

                    // hint
                    g.setFont(hintFont);
                    // Each hint is drawn twice: in black one pixel right and down as a shadow,
                    // then in white on top.
                    if (confirming) {
                        g.setColor(0x0);
                        g.drawString("Hit FIRE KEY to confirm", 176 / 2 + 1, 208 - 1, Graphics.HCENTER | Graphics.BOTTOM);
                        g.setColor(0xFFFFFF);
                        g.drawString("Hit FIRE KEY to confirm", 176 / 2, 208 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        g.setColor(0x0);
                        g.drawString("Select", 2, 208 - 1, Graphics.LEFT | Graphics.BOTTOM);
                        // showExit is false while the difficulty list is shown, so the right label
                        // reads Back there.
                        g.drawString(showExit ? "Exit" : "Back", 176, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
                        g.setColor(0xFFFFFF);
                        g.drawString("Select", 1, 208 - 2, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawString(showExit ? "Exit" : "Back", 176 - 1, 208 - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    }

                    // animated cursors
                    cursor.setPosition(37 + animStep, 176 - 12);
                    // The arrows bob in opposite directions with animStep: the left one sits at x
                    // 39 or 35 and the right one at 127 or 131, both at y 164.
                    cursor.setFrame(0);
                    cursor.drawFrame(g);

                    cursor.setPosition(129 - animStep, 176 - 12);
                    cursor.setFrame(1);
                    cursor.drawFrame(g);
                }
                break;
                case IN_GAME_MENU: { // in game menu
                    if (backgroundImage != null) {
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // While the full image is shown, the game's board draws its complete image and
                    // only "Back" is offered. The flag is reset on the other branch so the tiles
                    // come back.
                    if (viewingImage) {
                        CaptainBarbellMidlet.getGame().board.showCompleteImage = true;

                        CaptainBarbellMidlet.getGame().board.drawBoard(g);

                        // title
                        g.setFont(titleFont);
                        g.setColor(0x0);
                        g.drawString("Back", 176, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
                        g.setColor(0xCCCCCC);
                        g.drawString("Back", 176 - 1, 208 - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    } else {
                        CaptainBarbellMidlet.getGame().board.showCompleteImage = false;
                        // title
                        g.setFont(titleFont);
                        g.setColor(0x5555FF);
                        g.drawString(title, 176 / 2, 80, Graphics.HCENTER | Graphics.TOP);
                        // The move count is read from the game object on every paint, so it is
                        // always current.
                        String title2 = "Total Moves: " + CaptainBarbellMidlet.getGame().moves;
                        g.setColor(0x0);
                        g.drawString(title2, 176 / 2 + 1, 40, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(0xFFFF00);
                        g.drawString(title2, 176 / 2, 40 - 1, Graphics.HCENTER | Graphics.TOP);

                        // menu
                        g.translate(176 / 2, 96);
                        menu.drawSelection(g);
                        g.translate(-176 / 2, -96);

                        // hint
                        if (confirming) {
                            g.setFont(hintFont);
                            g.setColor(0x0);
                            g.drawString("Hit FIRE KEY to confirm", 176 / 2 + 1, 208 - 1, Graphics.HCENTER | Graphics.BOTTOM);
                            g.setColor(0xFFFFFF);
                            g.drawString("Hit FIRE KEY to confirm", 176 / 2, 208 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            g.setColor(0x0);
                            g.drawString("Select", 2, 208 - 1, Graphics.LEFT | Graphics.BOTTOM);
                            g.drawString("Back", 176, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
                            g.setColor(0xFFFFFF);
                            g.drawString("Select", 1, 208 - 2, Graphics.LEFT | Graphics.BOTTOM);
                            g.drawString("Back", 176 - 1, 208 - 2, Graphics.RIGHT | Graphics.BOTTOM);
                        }

                        // animated cursors
                        cursor.setPosition(32 + animStep, 80);
                        // Arrows flank the pause title at y 80: x 34 or 30 on the left and 132 or
                        // 136 on the right.
                        cursor.setFrame(0);
                        cursor.drawFrame(g);

                        cursor.setPosition(134 - animStep, 80);
                        cursor.setFrame(1);
                        cursor.drawFrame(g);
                    }
                }
                break;
                case LEVEL_SELECT: { // level select
                    if (backgroundImage != null) {
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    if (selectionImage != null) {
                        // The selection picture starts at y 45, the same top edge the highlight
                        // grid below uses.
                        g.drawImage(selectionImage, 0, 45, Graphics.TOP | Graphics.LEFT);
                    }

                    // title
                    g.setFont(titleFont);
                    g.setColor(0x0);
                    g.drawString(title, 176 / 2 + 1, 0 + 11, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Select", 2, 208 - 1, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("Back", 176, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    g.setColor(0xFFFF00);
                    g.drawString(title, 176 / 2, 0 + 10, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xFFFFFF);
                    g.drawString("Select", 1, 208 - 2, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("Back", 176 - 1, 208 - 2, Graphics.RIGHT | Graphics.BOTTOM);

                    // cursor
                    if (animStep > 0) {
                        // The highlight is drawn only while animStep is positive, so it blinks.
                        // Cells are 44 pixels, so column 3, row 1 is outlined at (132, 89).
                        g.setColor(0xFFFF00);
                        g.drawRect(0 + 44 * selectedColumn, 45 + 44 * selectedRow, 44, 44);
                    }
                }
                break;
                case RECORDS: { // records
                    if (backgroundImage != null) {
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // title
                    g.setFont(titleFont);
                    g.setColor(0x0);
                    g.drawString(title, 176 / 2 + 1, 0 + 11, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xFFFF00);
                    g.drawString(title, 176 / 2, 0 + 10, Graphics.HCENTER | Graphics.TOP);

                    // content
                    g.translate(15, 25);
                    // The text area is drawn with its origin at (15, 25) inside the layout.
                    scrollView.paint(g);
                    g.translate(-15, -25);

                    // cursors
                    if (scrollView.canScrollUp()) {
                        // An arrow appears only when more text lies in that direction. The up
                        // arrow bobs between y 29 and 25, the down arrow between 149 and 153.
                        cursor.setFrame(2);
                        cursor.setPosition(156, 27 + animStep);
                        cursor.drawFrame(g);
                    }
                    if (scrollView.canScrollDown()) {
                        cursor.setFrame(3);
                        cursor.setPosition(156, 151 - animStep);
                        cursor.drawFrame(g);
                    }

                    // hint
                    if (confirming) {
                        g.setFont(hintFont);
                        g.setColor(0x0);
                        g.drawString("Hit FIRE KEY to confirm", 176 / 2 + 1, 208 - 1, Graphics.HCENTER | Graphics.BOTTOM);
                        g.setColor(0xFFFFFF);
                        g.drawString("Hit FIRE KEY to confirm", 176 / 2, 208 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        g.setColor(0x0);
                        // The left label reads Reset because -6 on this screen starts a records
                        // reset.
                        g.drawString("Reset", 2, 208 - 1, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawString("Back", 176, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
                        g.setColor(0xFFFFFF);
                        g.drawString("Reset", 1, 208 - 2, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawString("Back", 176 - 1, 208 - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }
                break;
                case HELP_MENU: { // in game Help
                    if (backgroundImage != null) {
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // title
                    g.setFont(titleFont);
                    g.setColor(0x0);
                    g.drawString(title, 176 / 2 + 1, 0 + 11, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Back", 176, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    g.setColor(0xFFFF00);
                    g.drawString(title, 176 / 2, 0 + 10, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xFFFFFF);
                    g.drawString("Back", 176 - 1, 208 - 2, Graphics.RIGHT | Graphics.BOTTOM);

                    // content
                    g.translate(15, 25);
                    scrollView.paint(g);
                    g.translate(-15, -25);

                    // cursors
                    if (scrollView.canScrollUp()) {
                        // Same scroll arrows as the high-score screen, at the same positions.
                        cursor.setFrame(2);
                        cursor.setPosition(156, 27 + animStep);
                        cursor.drawFrame(g);
                    }
                    if (scrollView.canScrollDown()) {
                        cursor.setFrame(3);
                        cursor.setPosition(156, 151 - animStep);
                        cursor.drawFrame(g);
                    }
                }
                break;
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Needs scrollView, which exists only after setScreen(RECORDS) or setScreen(HELP_MENU); on any
     * other screen it is null and this call throws NullPointerException.
     */
    public final void setMessage(String s) {
        scrollView.setFont(font);
        scrollView.setText(s);
    }

    /**
     * Builds the high-score text from the game's records table: three blocks of five rows, each
     * showing column 0 and then "Moves:" with column 1. Rows are read at j + i * 5 with i going 2,
     * 1, 0, so the labels < EASY >, < NORMAL > and < DIFFICULT > head rows 10-14, 5-9 and 0-4; for
     * example i = 2, j = 0 reads records[10]. Any exception, such as a null table or one with
     * fewer than 15 rows, yields an empty string.
     */
    public static String buildHighScores() {
        StringBuffer highScores = new StringBuffer();
        try {
            String[][] records = CaptainBarbellMidlet.getGame().records;

            highScores.append('\n');
            highScores.append("< EASY >");

            for (int i = 2; i >= 0; i--) {
                for (int j = 0; j < 5; j++) {
                    highScores.append('\n');
                    highScores.append('\n');
                    highScores.append(String.valueOf(j + 1));
                    highScores.append(". ");
                    highScores.append(records[j + i * 5][0]);
                    highScores.append('\n');
                    highScores.append("Moves: ");
                    highScores.append(records[j + i * 5][1]);
                }
                // A separator line goes only between blocks, not after the last one.
                if (i > 0) {
                    highScores.append('\n');
                    highScores.append('\n');
                    highScores.append("--------------");
                    highScores.append('\n');
                    highScores.append('\n');
                }
                // header of the next block
                if (i == 1) {
                    highScores.append("< DIFFICULT >");
                } else if (i == 2) {
                    highScores.append("< NORMAL >");
                }
            }
        } catch (Exception e) {
            return "";
        }
        return highScores.toString();
    }

    /**
     * Keys are ignored during the splash. Otherwise the raw code goes through the game's mapKey
     * and is dispatched by screen. On the main menu, input mode 1 goes to the menu handler and
     * mode 2 to the difficulty handler; the pause menu and picture selection react only in mode 1.
     */
    public final void keyPressed(int c) {
        if (splashCountdown > 0) {
            return;
        }
        int key = CaptainBarbellMidlet.getGame().mapKey(c);

        switch (screenState) {
            case MAIN_MENU:
                if (inputMode == 1) {
                    handleMenuKey(key);
                    return;
                }
                if (inputMode == 2) {
                    handleDifficultyKey(key);
                    return;
                }
                break;
            case IN_GAME_MENU:
            case LEVEL_SELECT:
                if (inputMode == 1) {
                    handleMenuKey(key);
                    return;
                }
                break;
            case RECORDS: {
                // the centre key confirms a pending reset, otherwise it goes back
                if (key == KEY_NUM5) {
                    key = confirming ? -6 : -7;
                }
                switch (key) {
                    case (-7):
                    case KEY_NUM5: {
                        // A back press first cancels a pending reset; it leaves for the main menu
                        // only when no reset is pending.
                        playFireSound();
                        if (confirming) {
                            confirming = false;
                            return;
                        }
                        // The wait screen is forced onto the display before the images are
                        // released and the main menu is shown.
                        busy = true;
                        repaint();
                        serviceRepaints();
                        releaseImages();
                        CaptainBarbellMidlet.showMenu();
                        busy = false;
                    }
                    return;
                    // A two-step reset: the first press asks for confirmation, and the second
                    // clears the records, saves them and rebuilds the text from the cleared table.
                    case (-6): {
                        playFireSound();
                        if (confirming) {
                            CaptainBarbellMidlet.getGame().resetRecords();
                            CaptainBarbellMidlet.getGame().saveData(1);
                            scrollView.setText(buildHighScores());
                            confirming = false;
                        } else {
                            confirming = true;
                        }
                    }
                    return;
                    // Scrolling cancels a pending reset.
                    case KEY_NUM2: {
                        confirming = false;
                        playMoveSound();
                        scrollView.scrollUp();
                    }
                    return;
                    case KEY_NUM8: {
                        confirming = false;
                        playMoveSound();
                        scrollView.scrollDown();
                    }
                    return;
                }
            }
            return;
            case HELP_MENU: {
                switch (key) {
                    case (-7):
                    case KEY_NUM5: {
                        playFireSound();
                        busy = true;
                        repaint();
                        serviceRepaints();
                        releaseImages();
                        // Help returns to the pause menu while a game is in progress, and to the
                        // main menu otherwise.
                        if (CaptainBarbellMidlet.inGame) {
                            CaptainBarbellMidlet.showPauseScreen();
                        } else {
                            CaptainBarbellMidlet.showMenu();
                        }
                        busy = false;
                    }
                    return;
                    case KEY_NUM2: {
                        playMoveSound();
                        scrollView.scrollUp();
                    }
                    return;
                    case KEY_NUM8: {
                        playMoveSound();
                        scrollView.scrollDown();
                    }
                    break;
                }
            }
            return;
        }
    }

    /**
     * On the scroll screens, releasing any key calls useNormalSpeed on the text area.
     */
    public final void keyReleased(int c) {
        if (screenState == RECORDS || screenState == HELP_MENU) {
            if (scrollView != null) {
                scrollView.useNormalSpeed();
            }
        }
    }
    /**
     * The order fixes the indexes the handlers test: 0 new game, 1 instructions, 2 high scores, 3
     * sound, 4 controls, 5 credits, 6 exit. Continue, when present, is appended as 7.
     */
    private static final String[] mainMenuItems = {
        "New Game", "Instructions", "High Score", "Sound: On",
        "Controls: Normal", "Credits", "Exit"
    };
    /**
     * Indexes tested by the pause handler: 0 resume, 1 complete image, 2 instructions, 3 sound, 4
     * controls, 5 save and quit, 6 save and exit.
     */
    private static final String[] pauseMenuItems = {
        "Resume Game", "View Complete Image", "Instructions", "Sound: On",
        "Controls: Normal", "Save and Quit", "Save and Exit"
    };
    /**
     * Header text drawn by paint. setScreen sets it, and so does the main menu handler when it
     * switches to the difficulty list.
     */
    public String title;
    private boolean showExit = true;
    /**
     * True while the pause screen shows the game's complete picture in place of the menu.
     */
    private boolean viewingImage = false;

    /**
     * Restores the main menu list after the difficulty list. It repeats the list build of
     * setScreen(MAIN_MENU) and resets showExit and inputMode, without changing screenState, images
     * or animation.
     */
    public final void resetMainMenu() {
        showExit = true;
        menu.clearItems();
        title = "MAIN MENU";
        for (int i = 0; i < GameCanvas.mainMenuItems.length; i++) {
            menu.addItem(GameCanvas.mainMenuItems[i]);
        }

        if (!ResourceManager.isSoundEnabled()) {
            menu.setItem(3, "Sound: Off");
        }

        int controlValue;
        String controlMethod = ResourceManager.getString("control");
        if (controlMethod.equals("1")) {
        //3650
            menu.setItem(4, "Controls: Nokia 3650");
            controlValue = 1;
        } else if (controlMethod.equals("2")) {
        //3660
            menu.setItem(4, "Controls: Nokia 3660");
            controlValue = 2;
        } else {
        //Normal Controls
            menu.setItem(4, GameCanvas.mainMenuItems[4]);
            controlValue = 0;
        }
        PuzzleCanvas.controlMode = controlValue;

        if (ResourceManager.getString("hasContinue").equals("1")) {
            menu.addItem("Continue");
            menu.setSelected(7);
        }
        inputMode = 1;
    }

    /**
     * Progress of the start-sound step after the splash; see the switch in paint.
     */
    private short introStep = 0;

    /**
     * Handles keys while the difficulty list is shown. -7 restores the main menu. A select press
     * stops sounds and resizes the game's board by the chosen index (0 to 4x4, 1 to 5x5, 2 to
     * 6x6), resets the highlight to column 0, row 0, and opens picture selection.
     */
    private void handleDifficultyKey(int keyCode) {
        switch (screenState) {
            case GameCanvas.MAIN_MENU: {
                switch (keyCode) {
                    case (-7):
                        resetMainMenu();
                        repaint();
                        break;
                    case (-6):
                    case KEY_NUM5: {
                        ResourceManager.stopSounds();
                        if (menu.selected == 0) {
                            CaptainBarbellMidlet.getGame().board.resize(4, 4);
                        } else if (menu.selected == 1) {
                            CaptainBarbellMidlet.getGame().board.resize(5, 5);
                        } else if (menu.selected == 2) {
                            CaptainBarbellMidlet.getGame().board.resize(6, 6);
                        }
                        releaseImages();
                        selectedRow = 0;
                        selectedColumn = 0;
                        CaptainBarbellMidlet.showLevelSelect();
                    }
                    break;
                    case (-4):
                    case KEY_NUM6: {
                        menu.selectNext();
                        repaint();
                    }
                    break;
                    case (-3):
                    case KEY_NUM4: {
                        menu.selectPrevious();
                        repaint();
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Handles menu keys for the main menu, the pause menu and picture selection, once FIRE has
     * been turned into KEY_NUM5.
     */
    private void handleMenuKey(int keyCode) {
        // Any key the platform maps to FIRE is treated as KEY_NUM5, so the cases below only check
        // key codes.
        if (getGameAction(keyCode) == Canvas.FIRE) {
            keyCode = KEY_NUM5;
        }
        switch (screenState) {
            case GameCanvas.MAIN_MENU: {
                switch (keyCode) {
                    // -7 on the main menu jumps to Exit and arms the confirmation, so one more
                    // select press quits.
                    case (-7):
                        menu.setSelected(6);
                        confirming = true;
                        break;
                    case (-6):
                    case KEY_NUM5: { // FIRE Button

                        // New Game replaces the list with three difficulty entries and switches to
                        // input mode 2, so the following keys go to handleDifficultyKey.
                        if (menu.selected == 0) { // NEW GAME
                            menu.clearItems();
                            title = "DIFFICULTY";
                            menu.addItem("Easy");
                            menu.addItem("Normal");
                            menu.addItem("Difficult");

                            inputMode = 2;
                            showExit = false;
                            repaint();
                        } else if (menu.selected == 7) { // CONTINUE GAME

                            try {

                                // Both the stored flag and loadData(2) must agree before the
                                // saved game resumes. Otherwise, and on any exception, the press
                                // does nothing.
                                if (ResourceManager.getString("hasContinue").equals("1") && CaptainBarbellMidlet.getGame().loadData(2)) {
                                    ResourceManager.stopSounds();
                                    busy = true;
                                    repaint();
                                    serviceRepaints();
                                    releaseImages();
                                    System.gc();
                                    CaptainBarbellMidlet.getGame().loadImages();
                                    CaptainBarbellMidlet.getGame().playing = true;
                                    CaptainBarbellMidlet.showGame();
                                    return;
                                }
                            } catch (Exception e) {
                            }
                        } else if (menu.selected == 1) {
                            // Each item that opens another screen stops sounds and releases this
                            // canvas's images first.
                            ResourceManager.stopSounds();
                            releaseImages();
                            CaptainBarbellMidlet.showInstructions();
                        } else if (menu.selected == 2) {
                            ResourceManager.stopSounds();
                            releaseImages();
                            CaptainBarbellMidlet.showRecords();
                        } else if (menu.selected == 3) {
                            // Turning sound off stops the sounds that are playing; turning it on
                            // plays the start sound as feedback. Either way the choice is saved in
                            // the sound record.
                            if (ResourceManager.isSoundEnabled()) {
                                ResourceManager.stopSounds();
                                ResourceManager.setSoundEnabled(false);
                                menu.setItem(3, "Sound: Off");
                                ResourceManager.saveRecord("sound", "0".getBytes());
                                repaint();
                            } else {
                                ResourceManager.setSoundEnabled(true);
                                menu.setItem(3, GameCanvas.mainMenuItems[3]);
                                ResourceManager.saveRecord("sound", "1".getBytes());
                                repaint();
                                playStartSound();
                            }
                        } else if (menu.selected == 4) {
                            // Each press cycles the stored control value 0 → 1 → 2 → 0 and updates
                            // the label and PuzzleCanvas.controlMode to match. Any value other
                            // than "0" or "1" restarts at 0.
                            int controlValue;
                            String controlMethod = ResourceManager.getString("control");
                            if (controlMethod.equals("0")) {
                            //Normal Controls
                                ResourceManager.saveRecord("control", "1".getBytes());
                                menu.setItem(4, "Controls: Nokia 3650");
                                controlValue = 1;
                            } else if (controlMethod.equals("1")) {
                            //3650
                                ResourceManager.saveRecord("control", "2".getBytes());
                                menu.setItem(4, "Controls: Nokia 3660");
                                controlValue = 2;
                            } else {
                            //3660
                                ResourceManager.saveRecord("control", "0".getBytes());
                                menu.setItem(4, GameCanvas.mainMenuItems[4]);
                                controlValue = 0;
                            }

                            PuzzleCanvas.controlMode = controlValue;
                        } else if (menu.selected == 5) {
                            ResourceManager.stopSounds();
                            releaseImages();
                            CaptainBarbellMidlet.showCredits();
                            // exit
                        } else if (menu.selected == 6) {
                            // Exit needs two presses: the first sets confirming, and the second
                            // stops the loop and quits. Moving the selection in between clears
                            // confirming.
                            if (confirming) {
                                running = false;
                                CaptainBarbellMidlet.quitApp();
                            } else {
                                confirming = true;
                            }
                        }
                    }
                    break;

                    case (-4):
                    case KEY_NUM6: {
                        confirming = false;
                        menu.selectNext();
                        repaint();
                    }
                    break;
                    case (-3):
                    case KEY_NUM4: {
                        confirming = false;
                        menu.selectPrevious();
                        repaint();
                    }
                    break;
                }
            }
            break;
            case GameCanvas.IN_GAME_MENU: {
                switch (keyCode) {
                    // -7 on the pause screen leaves the complete-image view if it is showing;
                    // otherwise it resumes the game the same way item 0 does.
                    case (-7): {
                        playFireSound();
                        if (viewingImage) {
                            viewingImage = false;
                            CaptainBarbellMidlet.getGame().releaseImages();
                        } else {
                            busy = true;
                            repaint();
                            serviceRepaints();
                            releaseImages();
                            System.gc();
                            CaptainBarbellMidlet.getGame().loadImages();
                            CaptainBarbellMidlet.showGame();
                        }
                    }
                    break;
                    // KEY_NUM5 falls through to -6 unless the full image is showing. In that case
                    // it only returns to the pause menu.
                    case KEY_NUM5:
                        if (viewingImage) {
                            playFireSound();
                            viewingImage = false;
                            CaptainBarbellMidlet.getGame().releaseImages();
                            return;
                        }
                    // -6 plays the fire sound only when the complete picture is not showing.
                    case (-6): { // (5)
                        if (!viewingImage) {
                            playFireSound();
                        }
                        // Resuming swaps image sets: it frees this canvas's images, asks for
                        // garbage collection and loads the game's images before the game is shown.
                        if (menu.selected == 0) { // Resume
                            busy = true;
                            repaint();
                            serviceRepaints();
                            releaseImages();
                            System.gc();
                            CaptainBarbellMidlet.getGame().loadImages();
                            CaptainBarbellMidlet.showGame();
                        } else if (menu.selected == 1) {
                            // Item 1 loads the game's images and sets viewingImage so paint draws
                            // the complete picture; leaving that view releases them again.
                            if (!viewingImage) {
                                viewingImage = true;
                                CaptainBarbellMidlet.getGame().loadImages();
                            }
                        } else if (menu.selected == 2) {
                            CaptainBarbellMidlet.showInstructions();
                        } else if (menu.selected == 3) {
                            // The pause menu's sound toggle saves the setting but neither stops
                            // nor plays any sound.
                            if (ResourceManager.isSoundEnabled()) {
                                ResourceManager.setSoundEnabled(false);
                                menu.setItem(3, "Sound: Off");
                                ResourceManager.saveRecord("sound", "0".getBytes());
                                repaint();
                            } else {
                                ResourceManager.setSoundEnabled(true);
                                menu.setItem(3, pauseMenuItems[3]);
                                ResourceManager.saveRecord("sound", "1".getBytes());
                                repaint();
                            }
                        } else if (menu.selected == 4) {
                            int controlValue;
                            String controlMethod = ResourceManager.getString("control");
                            if (controlMethod.equals("0")) {
                            //Normal Controls
                                ResourceManager.saveRecord("control", "1".getBytes());
                                menu.setItem(4, "Controls: Nokia 3650");
                                controlValue = 1;
                            } else if (controlMethod.equals("1")) {
                            //3650
                                ResourceManager.saveRecord("control", "2".getBytes());
                                menu.setItem(4, "Controls: Nokia 3660");
                                controlValue = 2;
                            } else {
                            //3660
                                ResourceManager.saveRecord("control", "0".getBytes());
                                menu.setItem(4, GameCanvas.pauseMenuItems[4]);
                                controlValue = 0;
                            }
                            PuzzleCanvas.controlMode = controlValue;
                        } else if (menu.selected == 5) {
                            // Save and Quit needs a second press. It saves through saveData(2),
                            // releases both image sets and returns to the main menu.
                            if (confirming) {
                                busy = true;
                                repaint();
                                serviceRepaints();
                                CaptainBarbellMidlet.getGame().saveData(2);
                                releaseImages();
                                CaptainBarbellMidlet.getGame().releaseImages();
                                CaptainBarbellMidlet.showMenu();
                                busy = false;
                            } else {
                                confirming = true;
                            }
                        } else if (menu.selected == 6) {
                            // Save and Exit needs a second press. It stops the loop, saves,
                            // releases both image sets and quits the application.
                            if (confirming) {
                                running = false;
                                CaptainBarbellMidlet.getGame().saveData(2);
                                CaptainBarbellMidlet.getGame().releaseImages();
                                releaseImages();
                                CaptainBarbellMidlet.quitApp();
                            } else {
                                confirming = true;
                            }
                        }
                    }
                    break;
                    case (-4):
                    case KEY_NUM6: {
                        confirming = false;
                        // While the complete picture is showing, left and right still clear
                        // confirming but leave the selection unchanged.
                        if (!viewingImage) {
                            playMoveSound();
                            menu.selectNext();
                            repaint();
                        }
                    }
                    break;
                    case (-3):
                    case KEY_NUM4: {
                        confirming = false;
                        if (!viewingImage) {
                            playMoveSound();
                            menu.selectPrevious();
                            repaint();
                        }
                    }
                    break;
                }
            }
            break;
            case GameCanvas.LEVEL_SELECT: {
                switch (keyCode) {
                    // Back to the main menu without picking a picture.
                    case (-7): {
                        playFireSound();
                        busy = true;
                        repaint();
                        serviceRepaints();
                        releaseImages();
                        CaptainBarbellMidlet.showMenu();
                        busy = false;
                        return;
                    }
                    case (-6):
                    case KEY_NUM5: {  // Fire Button

                        // Picking a picture frees this canvas's images before the chosen level is
                        // loaded into the game's board.
                        playFireSound();
                        busy = true;
                        repaint();
                        serviceRepaints();
                        releaseImages();
                        System.gc();
                        // the last tile picks a random picture
                        int selectedImage = (selector.getCursorTile() != 7 ? selector.getCursorTile() : ResourceManager.nextRandom(7));
                        // The picture id is built as "0" + (index + 1) + "b", so tile 2 gives
                        // "03b". It is stored on the game and passed to the board before
                        // resetBoard and showGame.
                        String newLevelId = "0" + (selectedImage + 1) + "b";
                        CaptainBarbellMidlet.getGame().pictureName = newLevelId;
                        CaptainBarbellMidlet.getGame().board.loadLevel(newLevelId);
                        CaptainBarbellMidlet.getGame().resetBoard();
                        CaptainBarbellMidlet.showGame();
                    }
                    break;
                    case (-4):
                    case KEY_NUM6: {
                        playMoveSound();
                        // The selector's cursor and the highlight fields move together. The fields
                        // wrap within the 4 by 2 grid, so moving right from column 3 gives column
                        // 0.
                        selector.scrollCursor(1, 0);
                        ++selectedColumn;
                        if (selectedColumn > maxColumn) {
                            selectedColumn = 0;
                        }
                    }
                    break;
                    case (-3):
                    case KEY_NUM4: {
                        playMoveSound();
                        selector.scrollCursor(-1, 0);
                        --selectedColumn;
                        if (selectedColumn < 0) {
                            selectedColumn = maxColumn;
                        }
                    }
                    break;
                    case (-2):
                    case KEY_NUM8: {
                        playMoveSound();
                        selector.scrollCursor(0, 1);
                        // Rows wrap the same way: moving down from row 1 gives row 0.
                        ++selectedRow;
                        if (selectedRow > maxRow) {
                            selectedRow = 0;
                        }
                    }
                    break;
                    case (-1):
                    case KEY_NUM2: {
                        playMoveSound();
                        selector.scrollCursor(0, -1);
                        --selectedRow;
                        if (selectedRow < 0) {
                            selectedRow = maxRow;
                        }
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Named wrappers for the three sound effects this canvas uses, so each call site only picks
     * which sound to play.
     */
    private static void playMoveSound() {
        ResourceManager.playSound("move", 1, 200);
    }

    private static void playFireSound() {
        ResourceManager.playSound("fire", 1, 200);
    }

    private static void playStartSound() {
        ResourceManager.playSound("start", 1, -1);
    }
}
