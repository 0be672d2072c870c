import javax.microedition.lcdui.Graphics;

/**
 * An animated element drawn with a drawer sprite — a frame index
 * plus the number of ticks spent on that frame so far
 */
public final class FrameAnimation {
	// fields
	public int ticks;
	/**
	 * Ticks count time spent on the current frame and are reset to zero whenever the frame
	 * changes.
	 */
	private int frame;

	// the animation drawer
	private SpriteAnimation drawer;

	/**
	 * Creates a new animated element with the specified
	 * animation drawer, frame and ticks
	 */
	public FrameAnimation(SpriteAnimation drawer, int frame,int ticks) {
		// set drawer
		this.drawer=drawer;

		// set animation variables
		setFrame(frame,true);
		this.ticks=ticks;
	}

	/**
	 * Sets a new frame and resets the ticks if necessary
	 */
	private void setFrame(int newFrame,boolean ignoreChange) {
		// Setting the same frame again keeps the tick count unless ignoreChange is true.
		if (frame!=newFrame||ignoreChange) {
			frame=newFrame;
			ticks=0;
		}
	}

	/**
	 * Draw the element at (x,y) using the object's drawer
	 * and current animation
	 */
	public final void draw(Graphics g, int x, int y) {
		// draw with a drawer
		drawer.draw(g,frame,ticks,x,y);
	}
}
