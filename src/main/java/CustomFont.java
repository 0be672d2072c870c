/*
 * Rejects a null font image, negative maxChars, or startChar or charsPerRow below -1 when
 * constructed; -1 itself passes.
 */
import javax.microedition.lcdui.Image;

public final class CustomFont {
	
	public CustomFont(final Image fontImage, final int startChar, final int charsPerRow, final int maxChars)
	{
		// do some checks for the parameters
		if(fontImage == null || startChar < -1 || charsPerRow < -1 || maxChars < 0)
		{
			throw new IllegalArgumentException("Invalid font parameter");
		}
	}

}
