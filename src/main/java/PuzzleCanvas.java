/*
 * Runs one sliding-puzzle session on a full-screen canvas. A background thread repaints about 30
 * times a second, and while play has not started each paint advances a scripted intro, then random
 * shuffle moves. Once the board reports solved, the move count is checked against the high-score
 * group for the board's column count, and the canvas either shows the result or asks for a name.
 * Keys move tiles through mapKey, or leave for the pause or records screen through the midlet's
 * static methods after releasing images. Scores and an unfinished game go through ResourceManager
 * record stores.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sliding puzzle game canvas with multiple board sizes
 */
public final class PuzzleCanvas extends FullCanvas implements Runnable {
	private int canvasWidth;
	private int canvasHeight;
	
	public boolean running = false;
	private boolean loading = false;
	public Thread thread;
	/**
	 * Set from the "control" string when shuffling ends; in mode 0 mapKey leaves number keys
	 * unchanged.
	 */
	public static int controlMode = 0;
	public PuzzleBoard board;
	private Image background;
	public String pictureName;
	/**
	 * Counts random shuffle moves up to shuffleLength, which resetBoard sets to the tile count.
	 */
	public int shuffleStep;
	private int shuffleLength;
	public int moves;
	private int xLimit;
	private int yLimit;

	/**
	 * Seven counters, one per leg of the intro path; resetBoard zeroes them.
	 */
	public int[] introMoves;
	public boolean playing;
	/**
	 * Once set, the end sound is not replayed and keyPressed handles keys as result input instead
	 * of tile moves.
	 */
	private boolean resultShown;
	private boolean newHighScore;
	private boolean checkedScore;
	private boolean introDone;
	/**
	 * All three fonts are the same instance.
	 */
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font boldFont = font;
	private static final Font waitFont = font;
	private NameEntry nameEntry;
	
	public String[][] records;
	private int editIndex;
	/**
	 * checkHighScore acts only when this reaches exactly 1, so one solve changes the table once;
	 * it goes back to 0 after the score is stored.
	 */
	public int solveChecks;
	private static StringTable recordsHolder;
	private static BoardState savedGame;
	
	/**
	 * The board must exist before savedGame wraps it, and records before recordsHolder; when no
	 * stored table loads, the defaults are used, and a stored game, if any, overwrites board size,
	 * tiles, picture and moves.
	 */
	public PuzzleCanvas() {
		solveChecks=0;
		
		introMoves=new int[7];
		canvasWidth=getWidth();
		canvasHeight=getHeight();
		board=new PuzzleBoard(this,4,4);
		records = new String[15][2];
		recordsHolder = new StringTable(records);
		savedGame = new BoardState(board, pictureName);
		
		// load high scores
		if (!loadData(1)) resetRecords();
		
		// load game
		loadData(2);
		
		nameEntry = new NameEntry(canvasWidth,119,8,font,false);
		nameEntry.setColors(0,0xFFFFFF);
	}
	
	/**
	 * Fills each of the three groups of five with the same names and scores 1000 to 5000,
	 * ascending because a lower move count ranks higher.
	 */
	public final void resetRecords() {
		for (int i = 0; i < 15; i += 5) {
			records[i][0] = "Teng";
			records[i + 1][0] = "Leah";
			records[i + 2][0] = "Levi";
			records[i + 3][0] = "Kit";
			records[i + 4][0] = "Bobby";
			records[i][1] = "1000";
			records[i + 1][1] = "2000";
			records[i + 2][1] = "3000";
			records[i + 3][1] = "4000";
			records[i + 4][1] = "5000";
		}
	}
	
	/**
	 * Picks the group by columns: 6 uses rows 0 to 4, 5 uses rows 5 to 9, any other size uses rows
	 * 10 to 14. At the first score greater than moves, lower rows shift down one and the last
	 * drops off. Example: 5 columns, 2500 moves, scores 1000 to 5000 in rows 5 to 9: rows 5 and 6
	 * don't qualify, row 7 (3000) does, so rows 8 and 9 take the old rows 7 and 8 and editIndex
	 * becomes 7. No slot leaves editIndex at -1.
	 */
	private boolean checkHighScore() {
		if (moves < 1) return false;
		solveChecks++;
		if (solveChecks != 1) return false;
		int first=10;
		switch (board.columns) {
			case 5: first=5; break;
			case 6: first=0; break;
		}
		int last=first+5;
		for (int i = first; i < last; i++) {
			if (moves < Integer.parseInt(records[i][1])) {
				for (int j = last - 1; j >= i + 1; j--) {
					records[j][0] = records[j - 1][0];
					records[j][1] = records[j - 1][1];
				}
				editIndex = i;
				return true;
			}
			editIndex = -1;
		}
		return false;
	}

	private synchronized void loadBackground() {
		// Synchronized with loadImages and releaseImages so the paint and key threads do not load or
		// release the background at the same time.
		if (background == null) background=ResourceManager.getImage("background");
	}

	/**
	 * Clears loading so the wait message keyPressed left behind goes away when the canvas returns;
	 * the lock pairs with the exit block in run.
	 */
	public final synchronized void showNotify() {
		try {
			running = true;
			loading = false;
			loadBackground();
			if (thread == null) {thread = new Thread(this);thread.start();}
		} catch (RuntimeException e) {}
	}
	
	/**
	 * The repaint loop finishes its current pass and ends.
	 */
	public final void hideNotify() {running = false;}
	
	public final synchronized void loadImages() {
		loadBackground();
		board.loadImage(pictureName);
		board.locateEmpty();
	}
	
	/**
	 * Clearing resultShown means a solved board plays the end sound again on its next paint.
	 */
	public final synchronized void releaseImages() {
		if (background!=null) background=null;
		board.release();
		resultShown=false;
	}

	/**
	 * For a 4x4 board this gives limits of 3 and 3 and a shuffle of 16 random moves.
	 */
	public final void resetBoard() {
		shuffleStep=0;
		playing=false;
		introDone=false;
		board.introSecondPart=false;
		for (int i=0;i<introMoves.length;i++) introMoves[i]=0;
		xLimit=board.columns-1;
		yLimit=board.rows-1;
		shuffleLength=board.columns*board.rows;
	}
	
	/**
	 * On a 4x4 board, calls 1 to 9 make three legs of three moves; call 10 drops both limits to 2
	 * and switches part. Calls 11 to 14 make four moves, plus one extra on call 14 once
	 * introMoves[4] reaches yLimit. Call 15 drops the limits to 1, makes one last move and sets
	 * introDone.
	 */
	private void animateIntro() {
		if (!board.introSecondPart) {
			// put all around empty position
			if (introMoves[0] < xLimit) {
				board.moveEmpty(6);
				introMoves[0]++;
			}
			else if (introMoves[1]<xLimit) {
				board.moveEmpty(5);
				introMoves[1]++;
			}
			else if (introMoves[2]<xLimit) {
				board.moveEmpty(1);
				introMoves[2]++;
			}
			else if (introMoves[2]==xLimit) {
				xLimit--;
				yLimit--;
				board.introSecondPart=true;
			}
		}
		else {
			// move empty around to minimize mix
			if (introMoves[3]<yLimit) {
				board.moveEmpty(2);
				introMoves[3]++;
			}
			else if (introMoves[4]<yLimit) {
				board.moveEmpty(6);
				introMoves[4]++;
			}
			else if (introMoves[4]==yLimit) {
				introMoves[4]--;
				xLimit--;
				yLimit--;
			}
			if (introMoves[4]==yLimit&&introMoves[5]<yLimit) {board.moveEmpty(5); introMoves[5]++;}
			else if (introMoves[4]==yLimit&&introMoves[6]<yLimit) {board.moveEmpty(1);introMoves[6]++;}
			
			if (xLimit<=1&&yLimit<=1) {introDone=true;}
		}
	}
	
	/**
	 * Everything after centerGraphics is laid out for a 176 by 208 area.
	 */
	public final void paint(Graphics g) {
		try {
			g.setColor(0);
			g.fillRect(0,0,canvasWidth,canvasHeight);
			ResourceManager.centerGraphics(g,canvasWidth,canvasHeight,176,208);

			// draw loading
			if (loading) {
				// clear screen and draw loading message
				g.setColor(0);
				g.fillRect(0,0,176,208);
				g.setFont(waitFont);
				g.setColor(0xFFFF00);
				g.drawString("Please wait...",88,104,Graphics.TOP|Graphics.HCENTER);
				return;
			}

			// draw background
			if (background != null) g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);
			
			// Each frame before play draws the board and advances one intro or shuffle step; moves
			// is held at zero through the shuffle and when play starts.
			if (!playing) {
				// draw board
				board.drawBoard(g);
				if (!introDone) animateIntro();
				else if (shuffleStep<shuffleLength) {
					board.randomMove();
					shuffleStep++;
					moves = 0;
				}
				else {
					moves=0;
					playing=true;
					String control = ResourceManager.getString("control");
					if (control.equals("1")) controlMode=1;
					else if (control.equals("2")) controlMode=2;
					else controlMode=0;
				}
				return;
			}
			
			// The result flags are cleared on every unsolved frame, so the next solve is evaluated
			// from scratch.
			if (!board.isSolved()) {
				board.drawBoard(g);
				newHighScore=false;
				resultShown=false;
				checkedScore=false;
				g.setFont(boldFont);
				g.setColor(0);
				g.drawString("Menu", 2, 207, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0xFFFFFF);
				g.drawString("Menu", 1, 206, Graphics.BOTTOM | Graphics.LEFT);
			}
			else {
				// checkedScore limits the table check to the first solved frame.
				if (!checkedScore) {
					if (!checkHighScore()) {
						newHighScore=false;
						resultShown=false;
					}
					else newHighScore=true;
				}
				checkedScore=true;
				if (playing) {
					g.setFont(boldFont);
					if (!newHighScore) {
						// The end sound plays only on the first result frame.
						if (!resultShown) {playEndSound();resultShown=true;}
						g.setColor(0xFFFF00);
						g.drawString("Puzzle Complete!",88,79,Graphics.BASELINE|Graphics.HCENTER);
						g.drawString("Total Moves: "+moves,88,99,Graphics.BASELINE|Graphics.HCENTER);
						g.setColor(0);
						g.drawString("Menu",2,207,Graphics.BOTTOM|Graphics.LEFT);
						g.setColor(0xFFFFFF);
						g.drawString("Menu",1,206,Graphics.BOTTOM|Graphics.LEFT);
					}
					else {
						// The name field is cleared once, together with the end sound, before the
						// first time it is drawn.
						if (!resultShown) {playEndSound();nameEntry.reset();resultShown=true;}
						nameEntry.draw(g);
						
						g.setColor(0xFF3333);
						g.drawString("NEW HIGH SCORE!",88,89,Graphics.BASELINE|Graphics.HCENTER);
						g.setColor(0xFFFF00);
						g.drawString("Puzzle Complete!".toUpperCase(),88,49,Graphics.BASELINE|Graphics.HCENTER);
						g.drawString("Total Moves: "+moves,88,69,Graphics.BASELINE|Graphics.HCENTER);
						g.drawString("Please enter name:",88,109,Graphics.BASELINE|Graphics.HCENTER);
						g.setColor(0);
						g.drawString("Select",2,207,Graphics.BOTTOM|Graphics.LEFT);
						g.drawString("Clear", 176, 207, Graphics.BOTTOM | Graphics.RIGHT);
						g.setColor(0xFFFFFF);
						g.drawString("Select",1,206,Graphics.BOTTOM|Graphics.LEFT);
						g.drawString("Clear",175,206,Graphics.BOTTOM|Graphics.RIGHT);
					}
				}
			}
		} catch (RuntimeException e) {}
	}
	
	public final void run() {
		// Loops about 30 times a second until hideNotify clears running; clearing thread lets
		// showNotify start a new one. If showNotify set running again after the loop ended, it
		// found this thread and started none, so one starts here.
		while(running) {
			repaint();
			serviceRepaints();
			ResourceManager.sleep(33);
		}
		synchronized (this) {
			thread=null;
			if (running) {thread = new Thread(this);thread.start();}
		}
	}
	
	/**
	 * In modes 1 and 2, keys 1, 2, 4, 6, 8 and * become other number keys; for example '4' becomes
	 * '8'. In mode 0 those keys return unchanged. Other keys fall through to the game-action
	 * switch, so UP gives '2' and FIRE gives '5'.
	 */
	public final int mapKey(int key) {
		int action=getGameAction(key);
		switch(key) {
			// remapped number keys for the alternative control modes
			case '1':
				return (controlMode==0)?key:'2';
			case '2':
				return (controlMode==0)?key:'4';
			case '4':
				return (controlMode==0)?key:'8';
			case '8':
			case '6':
				return (controlMode==0)?key:'7';
			case '*':
				return (controlMode==0)?key:'6';
		}
		switch (action) {
			// game actions map to the number pad
			case UP:
				return '2';
			case RIGHT:
				return '6';
			case LEFT:
				return '4';
			case DOWN:
				return '8';
			case FIRE:
				return '5';
		}
		return key;
	}
	
	public final void keyPressed(int key) {
		if (playing) {
			// puzzle in progress
			if (!resultShown) {
				// Setting loading and painting at once puts the wait message on screen before
				// images are released and the pause screen is shown.
				if (key == -6 || key==-7 ) {
					// open the pause menu
					playFireSound();
					loading=true;
					repaint();
					serviceRepaints();
					releaseImages();
					CaptainBarbellMidlet.showPauseScreen();
					return;
				}
				else if(playing) {
					// move key
					board.handleKey(mapKey(key));
					// Caps moves at 9999 after each move key.
					moves = (moves > 9999) ? 9999 : moves;
				}
			}
			// puzzle complete (high score)
			else {
				// Leaves on key -6, on a FIRE action other than '5' or '#', or on any FIRE when no
				// slot was found. Other keys only edit the name, and only during a new high score.
				if (key==-6||(getGameAction(key)==FIRE&&key!='5'&&key!='#')||editIndex==-1&&getGameAction(key)==FIRE) {
					// store the score and show the high scores
					playFireSound();
					loading=true;
					repaint();
					serviceRepaints();
					playing=false;
					// Fills the slot that checkHighScore shifted free; the same keypress then
					// saves the table and shows the records screen.
					if (editIndex != -1&&moves>0) {
						records[editIndex][0] = nameEntry.getName();
						records[editIndex][1] = "" + moves;
					}
					editIndex = -1;
					saveData(1);
					solveChecks=0;
					releaseImages();
					CaptainBarbellMidlet.showRecords();
					return;
				}
				else if (newHighScore) {
					nameEntry.handleKey(key);
				}
			}
		}
	}
	
	/**
	 * Id 1 stores the table as "Records", sets hasContinue to "0" and overwrites "RecordsMatrix"
	 * with one space. Any other id stores board and picture in "RecordsMatrix", sets hasContinue
	 * to "1" and stores moves as decimal text. Failures are swallowed.
	 */
	public final void saveData(int id) {
		try {
			if (id == 1) {
				// high scores
				recordsHolder.rows = records;
				ResourceManager.saveObject("Records",recordsHolder);
				ResourceManager.saveRecord("hasContinue","0".getBytes());
				ResourceManager.saveRecord("RecordsMatrix"," ".getBytes());
			}
			else {
				// game
				savedGame.set(board,pictureName);
				ResourceManager.saveRecord("hasContinue","1".getBytes());
				ResourceManager.saveObject("RecordsMatrix",savedGame);
				ResourceManager.saveRecord("moves",String.valueOf(moves).getBytes());
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Both branches test for the "RecordsMatrix" store, which saveData writes for either id. Any
	 * exception, such as a moves value that doesn't parse, returns false, and fields already
	 * copied stay changed. Tiles are indexed column first.
	 */
	public final boolean loadData(int id) {
		try {
			if (id == 1) {
				// high scores
				if (ResourceManager.recordStoreExists("RecordsMatrix")) {
					ResourceManager.loadObject("Records",recordsHolder);
					for (int i=0;i<15;i++) {
						records[i][0]=recordsHolder.rows[i][0];
						records[i][1]=recordsHolder.rows[i][1];
					}
					return true;
				}
				return false;
			}
			else {
				// game
				if (ResourceManager.recordStoreExists("RecordsMatrix")) {
					ResourceManager.loadObject("RecordsMatrix",savedGame);
					moves = Integer.parseInt(ResourceManager.getString("moves"));
					board.rows=savedGame.board.rows;
					board.columns=savedGame.board.columns;
					pictureName=savedGame.name;
					for (int r=0;r<board.rows;r++) {
						for (int c=0;c<board.columns;c++) {
							board.tiles[c][r]=savedGame.board.tiles[c][r];
						}
					}
					return true;
				}
				return false;
			}
		}
		catch (Exception e) {return false;}
	}

	/**
	 * Each plays a named sound through ResourceManager, then sleeps 10 ms.
	 */
	private static void playFireSound() {
		ResourceManager.playSound("fire",1,200);
		ResourceManager.sleep(10);
	}
	
	private static void playEndSound() {
		ResourceManager.playSound("end",1,2000);
		ResourceManager.sleep(10);
	}
}
