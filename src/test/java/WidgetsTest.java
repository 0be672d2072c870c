/*
 * Builds SelectionArea, SpriteAnimation and ScrollArea directly with make, drives them with call
 * and reads their fields with get, without going through a screen. ScrollArea is given explicit
 * times, so its scroll timing is tested without waiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** SelectionArea's wrap-around and bounds, ScrollArea's scroll bounds, SpriteAnimation's slots. */
public class WidgetsTest extends EmulatorTestBase {
	@Test
	public void theSelectionWrapsBothWaysAndStaysInRange() throws Exception {
		Object area = make("SelectionArea");
		for (String item : new String[] {"Easy", "Normal", "Difficult"}) call(area, "addItem", item);
		// Stepping back from the first of three items wraps to index 2, and stepping on from 2
		// wraps back to 0.
		call(area, "selectPrevious");
		assertEquals(2, get(area, "selected"));
		call(area, "selectNext");
		assertEquals(0, get(area, "selected"));

		try {
			// With three items, index 3 is one past the end, and the selection must still be 0
			// after the refusal.
			call(area, "setSelected", 3);
			fail("one past the last item is refused");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(0, get(area, "selected"));
	}

	/**
	 * Each frame is a single color, so one pixel is enough to tell which animation drew.
	 */
	static Image[] frameOf(int color) {
		Image frame = Image.createImage(4, 4);
		Graphics g = frame.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 4, 4);
		return new Image[] {frame};
	}

	@Test
	public void aSecondAnimationIsDrawnByTheNextState() throws Exception {
		Object animation = make("SpriteAnimation", 2);
		call(animation, "addFrames", frameOf(0xFF0000), 200);
		call(animation, "addFrames", frameOf(0x00FF00), 200);
		Image target = Image.createImage(4, 4);
		// State 1 should draw the second set of frames added, so the pixel must be green and not
		// red.
		call(animation, "draw", target.getGraphics(), 1, 0, 0, 0);
		int[] pixel = new int[1];
		target.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The mask drops the alpha byte that getRGB includes.
		assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void scrollingStartsAfterTheDelayAndStopsAtBothEnds() throws Exception {
		Object area = make("ScrollArea", 140, 140);
		call(area, "setText", "a short text");
		assertFalse((Boolean) get(area, "scrollable"));

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 30; i++) text.append("line ").append(i).append('\n');
		call(area, "setText", text.toString());
		assertTrue((Boolean) get(area, "scrollable"));
		int lineHeight = Font.getDefaultFont().getHeight();
		// The lowest scrollY shows the last full screen of lines. With 14 pixel lines, for
		// example, 10 lines fit in 140, so bottom is -(30 - 10) * 14 = -280.
		int bottom = -(30 - 140 / lineHeight) * lineHeight;

		call(area, "update", 1000L);
		call(area, "update", 2900L);
		// Nothing moves by 2900, 1900 ms after the first update, but by 3100 the text has moved 2
		// pixels, so the delay ends between these times.
		assertEquals("no scroll before the delay", 0, get(area, "scrollY"));
		call(area, "update", 3100L);
		assertEquals(-2, get(area, "scrollY"));
		assertTrue((Boolean) call(area, "canScrollUp"));

		long time = 3100;
		// A thousand 300 ms steps go well past the bottom, so scrolling has to stop there rather
		// than overshoot.
		for (int i = 0; i < 1000; i++) call(area, "update", time += 300);
		assertEquals(bottom, get(area, "scrollY"));
		assertFalse((Boolean) call(area, "canScrollDown"));

		call(area, "scrollDown"); // back towards the top, fast
		for (int i = 0; i < 1000; i++) call(area, "update", time += 300);
		assertEquals(0, get(area, "scrollY"));
		assertFalse((Boolean) call(area, "canScrollUp"));
	}
}
