import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollArea
{
	// private variables
	private int width = 0, height = 0, scrollY = 0;
	/**
	 * Negative scrollY moves the text up, so -1 advances through the text.
	 */
	private int scrollDirection = -1; // -1, 1 (up, down)
	private int scrollSpeed = 2; // 2, 8
	private int minScrollY = 0;
	private String text;
	private java.util.Vector lines = new java.util.Vector();
	private int visibleLines = 0, contentHeight = 0;
	private Font font;
	public boolean scrollable = false;
	/**
	 * The anchor and x offset must agree; setAlignment keeps them together.
	 */
	private int anchor = Graphics.TOP | Graphics.LEFT, x = 0;
	public long initialDelay = 2000, scrollDelay = 200, lastScrollTime = -1;
	private int textColor;
	private boolean shadow = false, scrollStarted = false;
	
	public final void setTextColor(final int color, final boolean setShadow)
	{
		textColor = color;
		shadow = setShadow;
	}
	
	public ScrollArea(final int newWidth, final int newHeight)
	{
		height = newHeight;
		width = newWidth;
		// set default font
		setFont(Font.getDefaultFont());
	}
	
	public final void setAlignment(final int newAnchor)
	{
		// check if this might be a horizontal alignment
		anchor = newAnchor;
		if((newAnchor & Graphics.LEFT) == Graphics.LEFT) 
		{
			x = 0;
		}
		else if((newAnchor & Graphics.HCENTER) == Graphics.HCENTER) 
		{
			// x depends on the width at call time; width is fixed by the constructor, so this
			// never goes stale.
			x = width / 2;
		}
		else if((newAnchor & Graphics.RIGHT) == Graphics.RIGHT) 
		{
			x = width;
		}
	}
	
	public final void setText(final String newText)
	{
		// store string for line breaking if font changes to reuse it again
		text = newText;
		// wrap text to the width of the area
		lines = ResourceManager.wrapText(newText, font, width);
		contentHeight = lines.size() * font.getHeight();
		// set maximum visible lines and scrolling depending on the stuff
		if(contentHeight > height)
		{
			scrollable = true;
			// the number of visible lines is rounded down
			visibleLines = height / font.getHeight();
			// Example: 10 lines, font height 12 and area height 50 give 4 visible lines and
			// minScrollY = -72, leaving the last line at the bottom.
			minScrollY = -(lines.size() - visibleLines) * font.getHeight();
		}
		else
		{
			visibleLines = lines.size();
			scrollable = false;
			minScrollY = 0;
		}
		// reset scrolling
		scrollY = 0;
		lastScrollTime = -1;
		scrollStarted = false;
	}
	
	public final void setFont(final Font newFont)
	{
		if(newFont == null) throw new NullPointerException("Font of ScrollArea cannot be null");
		font = newFont;
		// recalculate line breaking (otherwise the font will not fit)
		if(text != null)
		{
			// Rewraps stored text because line breaks depend on font metrics.
			setText(text);
		}
	}
	
	public final void update(final long currentTime)
	{
		// call update methods here
		if(scrollable)
		{
			// The first update only records a start time; scrolling begins after initialDelay has
			// passed.
			if(lastScrollTime == -1) lastScrollTime = currentTime;
			else
			{
				if((currentTime - lastScrollTime) > initialDelay)
				{
					scrollStarted = true;
				}
			}
			// check when the last scroll action took place
			if(scrollStarted && (currentTime - lastScrollTime) > scrollDelay)
			{
				// scroll `scrollSpeed` pixels in the given direction
				scrollY += scrollDirection * scrollSpeed;
				// don't move if line already displayed properly
				if(scrollY > 0) scrollY = 0;
				// Clamping keeps scrollY within [minScrollY, 0], so the text never scrolls past
				// either end.
				if(scrollY < minScrollY)
				{
					scrollY = minScrollY;
				}
				// reset last scroll time so we have a break
				lastScrollTime = currentTime;
			}
		}
	}
	
	public final void paint(final Graphics g)
	{
		// store previous clipping here since this is only a rectangular area
		final int clipX = g.getClipX(), clipY = g.getClipY();
		final int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		// prepare drawing settings
		g.setFont(font);
		g.setClip(0, 0, width, height);
		// here we have to daw only those lines which have to be seen on the screen
		int y = 0;
		final int fontHeight = font.getHeight();
		if(!scrollable)
		{
			final int n = lines.size();
			for(int i = 0; i < n; i++)
			{
				final String line = (String)lines.elementAt(i);
				// check if we want to draw a shadow
				if(shadow)
				{
					g.setColor(0);
					g.drawString(line, x + 2, y + 2, anchor);
				}
				g.setColor(textColor);
				g.drawString(line, x, y, anchor);
				y += fontHeight;
			}
		}
		else
		{
			int yPos = scrollY;
			final int n = lines.size();
			for(int i = 0; i < n; i++)
			{
				// Only lines that are at least partly inside the area are drawn; the loop stops
				// once a line starts below the bottom.
				if(yPos + fontHeight >= 0)
				{
					if(yPos > height) break;
					final String line = (String)lines.elementAt(i);
					// check if we want to draw a shadow
					if(shadow)
					{
						g.setColor(0);
						g.drawString(line, x + 2, yPos + 2, anchor);
					}
					g.setColor(textColor);
					g.drawString(line, x, yPos, anchor);
				}
				yPos += fontHeight;
			}
		}
		// restore clipping
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public final void scrollUp()
	{
		if(scrollable)
		{
			// set parameters for fast scrolling
			scrollDirection = -1;
			scrollSpeed = 8;
			scrollDelay = 100;
			// With initialDelay 0 fast scrolling starts on the next update once a start time is
			// recorded.
			initialDelay = 0;
		}
	}
	
	public final void scrollDown()
	{
		if(scrollable)
		{
			// set parameters for fast scrolling
			scrollDirection = 1;
			scrollSpeed = 8;
			scrollDelay = 100;
			initialDelay = 0;
		}
	}
	
	public final void useNormalSpeed()
	{
		if(scrollable)
		{
			// set parameters for normal scrolling
			scrollDirection = -1;
			scrollSpeed = 2;
			scrollDelay = 200;
		}
	}
	
	public final boolean canScrollDown()
	{
		// check if we allow to scroll down
		if(scrollY > minScrollY) return true;
		else return false;
	}
	
	public final boolean canScrollUp()
	{
		// check if we allow to scroll up
		if(scrollY < 0) return true;
		else return false;
	}
}
