/*
 * Holds several animations, each an array of frame images, and draws one frame of one of them at a
 * given position. splitImages slices a sprite sheet into equal cells, copying each into a new
 * image. addFrames then stores each such array in the next free slot, with its duration and the
 * size of its first frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {

    private int index;
    private int frameCount;
    private Image[][] frames;
    private int[] durations;
    private int[] widths;
    private int[] heights;
    
    public SpriteAnimation(int numAnimations) {
        this.durations  = new int[numAnimations];
        this.widths     = new int[numAnimations];
        this.heights    = new int[numAnimations];
        this.frames     = new Image[numAnimations][];
    }
    public final void addFrames(Image[] frames, int duration) {
        // Each call fills the next slot, so the animations are drawn by state 0, 1 and so on.
        this.index = this.frameCount;
        this.frameCount++;
        this.durations[index] = duration;
        // The stored size comes from frame 0 only.
        this.widths[index] = frames[0].getWidth();
        this.heights[index] = frames[0].getHeight();
        this.frames[index] = frames;
    }
    /**
     * state is the slot number from the order of addFrames calls; a null frame is skipped without
     * drawing.
     */
    public final void draw(Graphics g, int state, int frame, int x, int y) {
        if (state >= this.frameCount) {
            System.out.println("oops, bad state "+state);
        }
        if (frame >= frames[state].length) {
            System.out.println("oops, bad frame "+frame+" in draw("+frame+", "+state+")");
        }
        if (frames[state][frame] != null) {
            g.drawImage(frames[state][frame], x, y, 0);
        }
    }

    // extract an image from "img" given a rectangle specified by the top left corner
    // (x0,y0) and the destination dimensions (dw x dh)
    private static Image extractImage(Image img, int x0, int y0, int dw, int dh) {
        Image ani = Image.createImage(dw, dh);
        if ((x0+dw) > img.getWidth() || (y0+dh) > img.getHeight()) {
            System.out.println("Warning: attempting extract using ("+x0+","+y0+","+dw+","+dh+") when image is (" + img.getWidth() + "," + img.getHeight() + ")");
        }
        Graphics g2 = ani.getGraphics();
        // Shifting the sheet by (-x0,-y0) puts the wanted cell at the new image's origin, and
        // anything outside dw by dh is clipped.
        g2.drawImage(img, -x0, -y0, 0);
        return ani;
    }
    public static final Image[] splitImages(Image img, int frameX, int frameY, int xFrames, int yFrames, int dw, int dh) {
        Image out[] = new Image[xFrames * yFrames];
        int i = 0;
        for (int yy=0; yy < yFrames; yy++) {
            for (int xx=0; xx < xFrames; xx++) {
                // Cells are taken row by row, left to right; with xFrames=3, yFrames=2 and
                // dw=dh=16 at frameX=frameY=0, out[4] is copied from (16,16).
                out[i++] = extractImage(img, (frameX + (xx*dw)), (frameY + (yy*dh)), dw, dh);
            }
        }
        return out;

    }
  }
