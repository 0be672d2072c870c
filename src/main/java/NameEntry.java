import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Name entry on the phone's keypad: keys 2 to 9 type their letters, pressing the same key again
 * steps through them, # ends the letter and the right soft key clears the last one
 */
public final class NameEntry {
	/**
	 * Indexed by key - '2', so the entries must stay in keypad order from 2 to 9.
	 */
	private static final String[] keyLetters = {
		"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"
	};

	// private fields
	private int width;
	private int y;
	private int maxLength;
	private Font font;
	private boolean shadowed;
	private int shadowColor;
	private int textColor;
	private StringBuffer name = new StringBuffer();
	// the key whose letter is still being stepped through, or -1 once that letter has ended
	private int letterKey = -1;
	/**
	 * Position within the current key's letters; it only has meaning while letterKey is not -1.
	 */
	private int letterIndex;

	// constructors
	public NameEntry(int width, int y, int maxLength, Font font, boolean shadow) {
		this.width = width;
		this.y = y;
		this.maxLength = maxLength;
		this.font = font;
		shadowed = shadow;
	}

	// public methods
	public final void setColors(int shadowColor, int textColor) {
		this.shadowColor = shadowColor;
		this.textColor = textColor;
	}

	/**
	 * Ending the letter matters here: otherwise the next press of the same key would try to
	 * replace a character in an empty name.
	 */
	public final void reset() {
		name.setLength(0);
		letterKey = -1;
	}

	/**
	 * While letterKey is not -1, the name is never empty and its last character came from that
	 * key. Every branch keeps this true.
	 */
	public final void handleKey(int key) {
		// -7 is the right soft key. Clearing also ends the letter, so pressing the old key again
		// appends rather than stepping.
		if (key == -7) { // Clear
			if (name.length() > 0) name.setLength(name.length() - 1);
			letterKey = -1;
		}
		else if (key == '#') {
			letterKey = -1;
		}
		else if (key >= '2' && key <= '9') {
			String letters = keyLetters[key - '2'];
			// Stepping replaces the last character, so it still works when the name has reached
			// maxLength.
			if (key == letterKey) {
				// For example, PQRS has 4 letters: index 3 wraps to 0, so a fifth press of 7 gives
				// P again.
				letterIndex = (letterIndex + 1) % letters.length();
				name.setCharAt(name.length() - 1, letters.charAt(letterIndex));
			}
			else if (name.length() < maxLength) {
				letterKey = key;
				letterIndex = 0;
				name.append(letters.charAt(0));
			}
		}
	}

	public final String getName() {return name.toString();}

	public final void draw(Graphics g) {
		// a trailing underscore marks where the next letter goes while there is room for one
		String text = (name.length() < maxLength) ? name + "_" : name.toString();
		g.setFont(font);
		if (shadowed) {
			g.setColor(shadowColor);
			// The shadow is drawn first, one pixel right and down, so the text is painted over it.
			g.drawString(text, width / 2 + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(textColor);
		g.drawString(text, width / 2, y, Graphics.TOP | Graphics.HCENTER);
	}
}
