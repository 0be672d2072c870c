/*
 * Runs a sliding-tile puzzle on a 168-pixel area, where tiles[col][row] holds the index of the
 * picture piece shown in each cell and 0 marks the empty cell. handleKey only records a pending
 * direction and a highlight offset. The select key then commits that direction through moveEmpty,
 * which swaps the empty cell with a neighbour and counts the move on game. loadImage cuts the
 * level picture into one frame per cell. drawBoard draws each cell's frame by tile index, fills
 * the empty cell white, draws grid lines and blinks a blue highlight on the chosen neighbour.
 * randomMove shuffles by legal moves, and isSolved checks for row-major order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard {
    public int columns;
    public int rows;
    /**
     * Indexed [column][row]; each value is a picture-piece index, and 0 is the empty cell.
     */
    public int[][] tiles;
    private int cursorCol;
    private int cursorRow;
    /**
     * Scratch counter shared by resetTiles, isSolved and drawBoard; each of them sets it to 0
     * before use.
     */
    private int counter;
    /**
     * Position of tile 0, kept in step by resetTiles, moveEmpty and locateEmpty; resize and direct
     * writes to tiles do not update it.
     */
    private int emptyCol;
    private int emptyRow;
    public boolean showCompleteImage;
    private int offsetX;
    private int offsetY;
    private int cellWidth;
    private int cellHeight;
    private SpriteAnimation animation;
    private FrameAnimation tileSprite;
    /**
     * Cycles through 0 to 3 once per drawBoard call; the highlight shows on 0 and 1, so it is on
     * for two frames and off for two.
     */
    private int frameTick;
    private int hoverCol;
    private int hoverRow;
    private String imagePath;
    public boolean introSecondPart;
    /**
     * Offset of -1, 0 or 1 cells from the empty cell to the neighbour chosen by handleKey;
     * drawBoard draws the highlight there.
     */
    private int slideDx;
    private int slideDy;
    /**
     * Direction code for moveEmpty, or 0 when the last key pointed off the board; moveEmpty has no
     * case for 0 and returns false.
     */
    private int pendingDir;
    public PuzzleCanvas game;

    /**
     * Cell size is 168 divided by the count, so 4 columns give 42 pixels and 5 give 33 with 3
     * pixels left over; a count of 0 throws ArithmeticException.
     */
    public PuzzleBoard(PuzzleCanvas game, int columns, int rows) {
        this.offsetX = 4;
        this.offsetY = 4;
        this.columns = 1;
        this.rows = 1;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.game = game;
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = 168 / columns;
        this.cellHeight = 168 / rows;
        this.tiles = new int[columns][rows];
        this.updateOffsets();
        this.resetTiles();
    }

    /**
     * Leaves game null, and moveEmpty (through handleKey and randomMove) increments game.moves, so
     * moves need a board built with the other constructor.
     */
    public PuzzleBoard(int columns, int rows) {
        this.offsetX = 4;
        this.offsetY = 4;
        this.columns = 1;
        this.rows = 1;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = 168 / columns;
        this.cellHeight = 168 / rows;
        this.tiles = new int[columns][rows];
        this.updateOffsets();
        this.resetTiles();
    }

    /**
     * Fills the solved order row by row; a 3x3 board gets 0, 1, 2 across the top row, with the
     * empty cell at column 0, row 0.
     */
    private void resetTiles() {
        this.counter = 0;

        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.columns; ++j) {
                this.tiles[j][i] = this.counter;
                if (this.tiles[j][i] == 0) {
                    this.emptyCol = j;
                    this.emptyRow = i;
                }

                ++this.counter;
            }
        }
    }

    /**
     * Arguments come row first, but the array is indexed column first.
     */
    private void swapTiles(int srcRow, int srcCol, int dstRow, int dstCol) {
        int tmp = this.tiles[dstCol][dstRow];
        this.tiles[dstCol][dstRow] = this.tiles[srcCol][srcRow];
        this.tiles[srcCol][srcRow] = tmp;
    }

    // Directions: 1 = up, 2 = left, 5 = right, 6 = down.
    public final boolean moveEmpty(int direction) {
        // Both bounds are checked for each direction; an illegal move returns false without
        // changing tiles or game.moves. A legal move clears the slide offset, so the highlight
        // goes back to the new empty cell.
        switch(direction) {
        case 1:
            if (this.emptyRow - 1 >= 0 && this.emptyRow - 1 < this.rows) {
                this.swapTiles(this.emptyRow - 1, this.emptyCol, this.emptyRow, this.emptyCol);
                --this.emptyRow;
                ++this.game.moves;
                this.slideDx = 0;
                this.slideDy = 0;
                return true;
            }
            break;
        case 2:
            if (this.emptyCol - 1 >= 0 && this.emptyCol - 1 < this.columns) {
                this.swapTiles(this.emptyRow, this.emptyCol - 1, this.emptyRow, this.emptyCol);
                --this.emptyCol;
                ++this.game.moves;
                this.slideDx = 0;
                this.slideDy = 0;
                return true;
            }
            break;
        case 5:
            if (this.emptyCol + 1 >= 0 && this.emptyCol + 1 < this.columns) {
                this.swapTiles(this.emptyRow, this.emptyCol + 1, this.emptyRow, this.emptyCol);
                ++this.emptyCol;
                ++this.game.moves;
                this.slideDx = 0;
                this.slideDy = 0;
                return true;
            }
            break;
        case 6:
            if (this.emptyRow + 1 >= 0 && this.emptyRow + 1 < this.rows) {
                this.swapTiles(this.emptyRow + 1, this.emptyCol, this.emptyRow, this.emptyCol);
                ++this.emptyRow;
                ++this.game.moves;
                this.slideDx = 0;
                this.slideDy = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Each negative code shares a case with a number key: -3 and 4 choose left, -4 and 6 right, -2
     * and 8 down, -1 and 2 up. A direction that would leave the board clears pendingDir.
     */
    public final void handleKey(int key) {
        switch(key) {
        case -3:
        case Canvas.KEY_NUM4:
            playMoveSound();
            if (this.emptyCol - 1 < 0 || this.emptyCol - 1 >= this.columns) {
                this.pendingDir = 0;
                this.slideDx = 0;
                this.slideDy = 0;
                return;
            }

            this.pendingDir = 2;
            this.slideDx = -1;
            this.slideDy = 0;
            break;
        case -4:
        case Canvas.KEY_NUM6:
            playMoveSound();
            if (this.emptyCol + 1 < 0 || this.emptyCol + 1 >= this.columns) {
                this.pendingDir = 0;
                this.slideDx = 0;
                this.slideDy = 0;
                return;
            }

            this.pendingDir = 5;
            this.slideDx = 1;
            this.slideDy = 0;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            playMoveSound();
            if (this.emptyRow + 1 < 0 || this.emptyRow + 1 >= this.rows) {
                this.pendingDir = 0;
                this.slideDx = 0;
                this.slideDy = 0;
                return;
            }

            this.pendingDir = 6;
            this.slideDx = 0;
            this.slideDy = 1;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            playMoveSound();
            if (this.emptyRow - 1 < 0 || this.emptyRow - 1 >= this.rows) {
                this.pendingDir = 0;
                this.slideDx = 0;
                this.slideDy = 0;
                return;
            }

            this.pendingDir = 1;
            this.slideDx = 0;
            this.slideDy = -1;
            break;
        default:
            break;
        // Commits pendingDir. pendingDir is not cleared afterwards, so pressing select again
        // repeats the same direction while it stays legal.
        case 8:
        case Canvas.KEY_NUM5:
            playFireSound();
            this.moveEmpty(this.pendingDir);
        }

    }

    /**
     * The new tiles array is all zeros, and the empty-cell position and the loaded picture frames
     * are left unchanged.
     */
    public final void resize(int numColumns, int numRows) {
        this.columns = numColumns;
        this.rows = numRows;
        this.cellWidth = 168 / numColumns;
        this.cellHeight = 168 / numRows;
        this.tiles = new int[numColumns][numRows];
        this.updateOffsets();
    }

    /**
     * Loads the picture first, then sets the tiles to the solved order.
     */
    public final void loadLevel(String level) {
        this.loadImage(level);
        this.tiles = null;
        this.tiles = new int[this.columns][this.rows];
        this.resetTiles();
    }

    public final synchronized void loadImage(String level) {
        // Loads only when no picture is held, so a new level's picture appears only after release
        // has cleared the old one.
        if (this.animation == null && this.tileSprite == null) {
            this.imagePath = level;
            Image image = ResourceManager.getImage(level);
            Image[] frames = SpriteAnimation.splitImages(image, 0, 0, this.columns, this.rows, this.cellWidth, this.cellHeight);
            this.animation = new SpriteAnimation(1);
            this.animation.addFrames(frames, 200);
            this.tileSprite = new FrameAnimation(this.animation, 0, 0);
        }

    }

    /**
     * If several cells hold 0, the last one in row-major order wins; if none does, the position
     * stays as it was.
     */
    public final void locateEmpty() {
        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.columns; ++j) {
                if (this.tiles[j][i] == 0) {
                    this.emptyCol = j;
                    this.emptyRow = i;
                }
            }
        }

    }

    public final synchronized void release() {
        this.animation = null;
        this.tileSprite = null;
        if (this.imagePath != null) {
            this.imagePath = null;
        }

        System.gc();
    }

    public final void scrollCursor(int dx, int dy) {
        this.cursorCol += dx;
        this.cursorRow += dy;
        // The row is wrapped first, so a column wrap that ends the move leaves both in range.
        if (this.cursorRow < 0) {
            this.cursorRow = this.rows - 1;
        } else if (this.cursorRow == this.rows) {
            this.cursorRow = 0;
        }

        // Like the row, only a step of one past either edge wraps; for example, column -1 becomes
        // columns - 1.
        if (this.cursorCol < 0) {
            this.cursorCol = this.columns - 1;
            return;
        } else if (this.cursorCol == this.columns) {
            this.cursorCol = 0;
            return;
        }

    }

    public final int getCursorTile() {
        return this.tiles[this.cursorCol][this.cursorRow];
    }

    // Makes one random move, retrying until a legal one is found.
    public final void randomMove() {
        // Values 0 to 3 map to up, down, left and right. An illegal pick recurses and draws again,
        // and each legal move also increments game.moves.
        switch(ResourceManager.nextRandom(4)) {
        case 0:
            if (!this.moveEmpty(1)) {
                this.randomMove();
            }
            break;
        case 1:
            if (!this.moveEmpty(6)) {
                this.randomMove();
            }
            break;
        case 2:
            if (!this.moveEmpty(2)) {
                this.randomMove();
            }
            break;
        case 3:
            if (!this.moveEmpty(5)) {
                this.randomMove();
            }
        }

    }

    /**
     * Requires every cell to equal its row-major position; a 2x2 board is solved when
     * tiles[0][0]=0, tiles[1][0]=1, tiles[0][1]=2 and tiles[1][1]=3.
     */
    public final boolean isSolved() {
        this.counter = 0;

        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.columns; ++j) {
                if (this.tiles[j][i] != this.counter) {
                    return false;
                }

                ++this.counter;
            }
        }

        return true;
    }

    private void updateOffsets() {
        // Centres the grid in the 168-pixel area; for a 5x5 board, cells are 33 pixels, the grid
        // is 165, and both offsets are 4 + 1 = 5.
        this.offsetX = 4 + (168 - this.cellWidth * this.rows) / 2;
        this.offsetY = 4 + (168 - this.cellHeight * this.columns) / 2;
    }

    public final void drawBoard(Graphics g) {
        this.counter = 0;

        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.columns; ++j) {
                if (!this.showCompleteImage) {
                    // Setting ticks to the tile index selects that piece's frame from tileSprite.
                    this.tileSprite.ticks = this.tiles[j][i];
                    if (this.tiles[j][i] == 0) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(this.offsetX + this.cellWidth * j, this.offsetY + this.cellHeight * i, this.cellWidth - 1, this.cellHeight - 1);
                        // Records where the empty cell was drawn, so the highlight below is placed
                        // relative to it.
                        this.hoverCol = j;
                        this.hoverRow = i;
                    } else {
                        this.tileSprite.draw(g, this.offsetX + this.cellWidth * j, this.offsetY + this.cellHeight * i);
                    }
                } else {
                    // The complete image is the solved picture drawn in order, whatever the real
                    // tiles hold.
                    this.tileSprite.ticks = this.counter;
                    if (this.counter == 0) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(this.offsetX + this.cellWidth * j, this.offsetY + this.cellHeight * i, this.cellWidth - 1, this.cellHeight - 1);
                    } else {
                        this.tileSprite.draw(g, this.offsetX + this.cellWidth * j, this.offsetY + this.cellHeight * i);
                    }

                    ++this.counter;
                }
            }
        }

        int right = this.offsetX + this.cellWidth * this.rows;
        int bottom = this.offsetY + this.cellHeight * this.columns;
        g.setColor(0xFFFFFF);

        // Draws one line per row boundary plus the closing edge, so n cells need n + 1 lines.
        for (int i = 0; i <= this.columns; ++i) {
            g.drawLine(this.offsetX, this.offsetY + i * this.cellHeight, right, this.offsetY + i * this.cellHeight);
        }

        for (int i = 0; i <= this.rows; ++i) {
            g.drawLine(this.offsetX + i * this.cellWidth, this.offsetY, this.offsetX + i * this.cellWidth, bottom);
        }

        ++this.frameTick;
        this.frameTick %= 4;
        if (!this.showCompleteImage && this.frameTick < 2) {
            g.setColor(0, 0, 255);
            // Places the highlight at the empty cell plus the slide offset; with the empty cell at
            // (1, 1) after a left key, slideDx is -1 and the box is drawn over column 0.
            g.drawRect(this.offsetX + this.cellWidth * this.slideDx + this.cellWidth * this.hoverCol, this.offsetY + this.cellHeight * this.slideDy + this.cellHeight * this.hoverRow, this.cellWidth, this.cellHeight);
        }

    }

    /**
     * Plays the sound and then pauses for 10 milliseconds; playFireSound does the same with the
     * other sound.
     */
    private static void playMoveSound() {
        ResourceManager.playSound("move", 1, 200);
        ResourceManager.sleep(10L);
    }

    private static void playFireSound() {
        ResourceManager.playSound("fire", 1, 200);
        ResourceManager.sleep(10L);
    }
}
