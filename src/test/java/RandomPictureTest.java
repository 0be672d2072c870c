import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: the last cell of Select Picture picks one of the seven pictures at random. */
public class RandomPictureTest extends EmulatorTestBase {
	@Test
	public void theLastCellPicksAPictureAtRandom() throws Exception {
		press(FIRE, FIRE);
		waitForScreen("GameCanvas", SELECT_PICTURE);
		// The grid is 4 by 2. LEFT wraps to column 3 and UP to row 1, which is the eighth cell,
		// after the seven pictures.
		press(LEFT, UP); // both wrap, to the last cell
		waitForField(menu(), "selectedRow", 1);
		press(FIRE);
		waitForScreen("PuzzleCanvas", 0);
		// Any of the seven pictures, 01b to 07b.
		assertTrue(((String) get(game(), "pictureName")).matches("0[1-7]b"));
	}
}
