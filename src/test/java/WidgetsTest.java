import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** SelectionArea's wrap-around and ScrollArea's scroll bounds. */
public class WidgetsTest extends EmulatorTestBase {
	@Test
	public void theSelectionWrapsBothWays() throws Exception {
		Object area = make("SelectionArea");
		for (String item : new String[] {"Easy", "Normal", "Difficult"}) call(area, "addItem", item);
		call(area, "selectPrevious");
		assertEquals(2, get(area, "selected"));
		call(area, "selectNext");
		assertEquals(0, get(area, "selected"));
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
		int bottom = -(30 - 140 / lineHeight) * lineHeight;

		call(area, "update", 1000L);
		call(area, "update", 2900L);
		assertEquals("no scroll before the delay", 0, get(area, "scrollY"));
		call(area, "update", 3100L);
		assertEquals(-2, get(area, "scrollY"));
		assertTrue((Boolean) call(area, "canScrollUp"));

		long time = 3100;
		for (int i = 0; i < 1000; i++) call(area, "update", time += 300);
		assertEquals(bottom, get(area, "scrollY"));
		assertFalse((Boolean) call(area, "canScrollDown"));

		call(area, "scrollDown"); // back towards the top, fast
		for (int i = 0; i < 1000; i++) call(area, "update", time += 300);
		assertEquals(0, get(area, "scrollY"));
		assertFalse((Boolean) call(area, "canScrollUp"));
	}
}
