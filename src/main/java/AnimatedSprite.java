/*
 * Draws one frame cut from a grid-shaped sprite sheet as a Widget, with an optional text label.
 * initFrames splits the image into equal frames and records each frame's top-left pixel in
 * row-major order. setFrame picks which frame is current. drawFrame clips to the widget's frame
 * rectangle and shifts the whole sheet so only that frame shows, then restores the caller's clip.
 * A shared 2x2 blank image stands in when no real sheet is set and is never drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Widget {
    /**
     * Starts at 0 and becomes 1 once an image other than blankImage is set; the image constructor
     * sets 1 directly.
     */
    private int mode;
    private Image image;
    private int frameCount;
    private int[] frameX;
    private int[] frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Maps a frame number passed to setFrame to a cell index in frameX/frameY; initFrames makes it
     * the identity, so frame n is the nth cell.
     */
    private int[] frameOrder;
    /**
     * Is -1 until initFrames runs; both constructors reach initFrames, which sets it to 0.
     */
    private int currentFrame;
    private static Image blankImage;
    private String text;
    public int textColor;
    public Font font;

    /**
     * frameWidth and frameHeight are still 0 here, so setFrames takes its resizing branch and
     * makes the widget 2x2.
     */
    public AnimatedSprite() {
        this.mode = 0;
        this.currentFrame = -1;
        this.textColor = 0;
        this.setFrames(blankImage, 2, 2);
        super.visible = true;
    }

    public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
        this.mode = 0;
        this.currentFrame = -1;
        this.textColor = 0;
        this.mode = 1;
        super.visible = true;
        this.setWidth(frameWidth);
        this.setHeight(frameHeight);
        // The sheet must divide evenly into frames; for example, a 64x32 image with 16x16 frames
        // gives 4 by 2, or 8 frames, while a 30-pixel-wide image with 16-pixel frames throws.
        if (frameWidth >= 1 && frameHeight >= 1 && image.getWidth() % frameWidth == 0 && image.getHeight() % frameHeight == 0) {
            this.initFrames(image, frameWidth, frameHeight);
            this.validate();
        } else {
            throw new IllegalArgumentException("Image dimensions not compatible with frame dimensions");
        }
    }

    /**
     * The accepted range is 0 to frameOrder.length - 1; an out-of-range number throws and leaves
     * the current frame unchanged.
     */
    public final void setFrame(int frameNumber) {
        if (frameNumber < 0 || frameNumber >= this.frameOrder.length) {
            throw new IndexOutOfBoundsException();
        }
        this.currentFrame = frameNumber;
    }

    public final void drawFrame(Graphics graphics) {
        if (super.visible) {
            if (this.image != null && this.image != blankImage) {
                this.drawCurrentFrame(graphics);
            }

            if (this.text != null) {
                graphics.setFont(this.font);
                graphics.setColor(this.textColor);
                if (this.image != null && this.image != blankImage) {
                    graphics.drawString(this.text, super.x, super.y - 2, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    graphics.drawString(this.text, super.x, super.y, Graphics.TOP | Graphics.HCENTER);
                }
            }

        }
    }

    private void drawCurrentFrame(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Returns early when the frame rectangle lies wholly outside the current clip; a frame
        // that only touches the clip edge is still drawn.
        if (super.x > clipX + clipWidth || super.x + this.frameWidth < clipX || super.y + this.frameHeight < clipY || super.y > clipY + clipHeight) {
            return;
        }
        graphics.clipRect(super.x, super.y, this.frameWidth, this.frameHeight);
        if (this.image != null) {
            // Offsetting the sheet by minus the frame's position puts that frame's top-left at (x,
            // y); for example, a frame at (32, 16) with the sprite at (100, 50) draws the sheet at
            // (68, 34).
            drawImageAt(graphics, this.image, super.x - this.frameX[this.frameOrder[this.currentFrame]], super.y - this.frameY[this.frameOrder[this.currentFrame]], Graphics.LEFT | Graphics.TOP);
        }

        // Restores the caller's clip, because clipRect above only narrowed it.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    private void setFrames(Image image, int frameWidth, int frameHeight) {
        if (frameWidth >= 1 && frameHeight >= 1 && image.getWidth() % frameWidth == 0 && image.getHeight() % frameHeight == 0) {
            if (this.mode == 0 && image != blankImage) {
                this.mode = 1;
            }
            // When the frame size is unchanged, the widget size and the validate check are skipped
            // and only the frame table is rebuilt.
            boolean sameDim = this.frameWidth == frameWidth && this.frameHeight == frameHeight;
            if (sameDim) {
                this.initFrames(image, frameWidth, frameHeight);
            } else {
                this.setWidth(frameWidth);
                this.setHeight(frameHeight);
                this.initFrames(image, frameWidth, frameHeight);
                this.validate();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void initFrames(Image image, int frameWidth, int frameHeight) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int framesHorizontal = imageWidth / frameWidth;
        int framesVertical = imageHeight / frameHeight;
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount = framesHorizontal * framesVertical;
        this.frameX = new int[this.frameCount];
        this.frameY = new int[this.frameCount];
        this.currentFrame = 0;
        this.frameOrder = new int[this.frameCount];

        int frameIndex;
        for(frameIndex = 0; frameIndex < this.frameCount; ++frameIndex) {
            this.frameOrder[frameIndex] = frameIndex;
        }

        frameIndex = 0;

        // Walks the sheet top to bottom and left to right, so cell indices run along each row
        // first; a 64x32 sheet of 16x16 frames puts cell 4 at (0, 16).
        for(int i = 0; i < imageHeight; i += frameHeight) {
            for(int j = 0; j < imageWidth; j += frameWidth) {
                this.frameX[frameIndex] = j;
                this.frameY[frameIndex] = i;
                this.frameOrder[frameIndex] = frameIndex;
                ++frameIndex;
            }
        }

    }

    private void checkWidth(int collisionRectWidth) {
        if (collisionRectWidth < 1) {
            throw new IllegalArgumentException("collisionRectWidth must be > 0");
        }
    }

    private void checkHeight(int collisionRectHeight) {
        if (collisionRectHeight < 1) {
            throw new IllegalArgumentException("collisionRectHeight must be > 0");
        }
    }

    /**
     * Throws if the widget's width or height is below 1.
     */
    private void validate() {
        this.checkWidth(super.width);
        this.checkHeight(super.height);
    }

    static {
        blankImage = Image.createImage(2, 2);
    }
}
