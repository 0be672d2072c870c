/*
 * Holds a list of String or Image items and draws only the selected one at the Graphics origin,
 * with text optionally shadowed one pixel down and right. Selection wraps in both directions.
 * centerX holds half the width of the selected item and is recomputed when the selection changes,
 * on the first add, and when the selected slot is replaced.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multiple-choice text-selection component
 */
public final class SelectionArea {
	// private fields
	private int textColor;
	private Font font;
	private int shadowColor;
	private boolean shadowed;
	private Vector items;
	private int anchor;
	public int selected;
	private int centerX;
	
	// constructors
	public SelectionArea() {
		textColor=0xFFFFFF;
		font=Font.getDefaultFont();
		shadowColor=0;
		shadowed=false;
		items=new Vector();
		anchor=Graphics.TOP|Graphics.HCENTER;
		selected=0;
		centerX=0;
	}
	
	// public methods
	public final void setTextStyle(int color,boolean shadow) {
		textColor=color;
		shadowed=shadow;
	}
	
	/**
	 * Any index outside 0 to size minus 1 throws IllegalArgumentException.
	 */
	public final void setSelected(int index) {
		if (index >= 0 && index < items.size()) {
			this.selected = index;
			updateCenterX();
			return;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * With 3 items, index 2 wraps to 0; on an empty list the modulo divides by zero and throws
	 * ArithmeticException.
	 */
	public final void selectNext() {
		selected=(selected+1)%items.size();
		updateCenterX();
	}
	
	public final void selectPrevious() {
		// Adding size minus one keeps the operand non-negative: index 0 of 3 gives (0+2)%3 = 2.
		selected=(selected+items.size()-1)%items.size();
		updateCenterX();
	}
	
	/**
	 * Measures with the current font, so a later setFont does not update centerX; items of other
	 * types leave it unchanged.
	 */
	private void updateCenterX() {
		Object selectedItem=getSelectedItem();
		
		// find X position relative to anchor
		if (selectedItem instanceof String) centerX=font.stringWidth((String)selectedItem)/2;
		else if (selectedItem instanceof Image) centerX=((Image)selectedItem).getWidth()/2;
	}
	
	public final void addItem(Object newItem) {
		items.addElement(newItem);
		if (items.size() == 1) updateCenterX();
	}
	
	public final void setItem(int index, Object newItem) {
		items.setElementAt(newItem,index);
		if (index == selected) updateCenterX();
	}
	
	/**
	 * centerX keeps its old value.
	 */
	public final void clearItems() {
		items=new Vector();
		selected=0;
	}
	
	private Object getSelectedItem() {return items.elementAt(selected);}
	
	public final void setFont(Font newFont) {
		if (newFont == null) throw new NullPointerException("Font of SelectionArea cannot be null");
		font=newFont;
	}
	
	public final void drawSelection(Graphics g) {
		int x = g.getClipX();
		int y = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();

		// set text style
		g.setFont(font);
		
		// draw the selected item
		if (items.size() > 0) drawItem(g,items.elementAt(selected),0,0,anchor);

		// restore graphics
		g.setClip(x,y,w,h);
	}
	
	/**
	 * The shadow is drawn first so the text lands on top; images ignore the shadow setting.
	 */
	private void drawItem(Graphics g, Object item, int x, int y, int anchor) {
		if (item instanceof String) {
			if (shadowed) {
				g.setColor(shadowColor);
				g.drawString((String)item,x+1,y+1,anchor);
			}
			g.setColor(textColor);
			g.drawString((String)item,x,y,anchor);
		}
		else if (item instanceof Image) {
			g.drawImage((Image)item,x,y,anchor);
		}
	}
}
