import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Job 6: solving the board ranks the result, asks for a name and opens High Scores. */
public class FinishTest extends EmulatorTestBase {
	@Test
	public void aRankingResultAsksForANameAndStoresIt() throws Exception {
		// a saved 4x4 board one move from solved, written as BoardState writes it
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(4);
		out.writeInt(4);
		// This writes 1, 0, 2, 3 … 15, with tiles 0 and 1 swapped. The empty cell is in column 1,
		// and sliding its left neighbour solves the board.
		for (int tile = 0; tile < 16; tile++) out.writeInt(tile < 2 ? 1 - tile : tile);
		out.writeUTF("02b");
		Class<?> resources = type("ResourceManager");
		call(resources, "saveRecord", "RecordsMatrix", bytes.toByteArray());
		// 12 moves stored; the finishing move makes 13.
		call(resources, "saveRecord", "moves", "12".getBytes());
		call(resources, "saveRecord", "hasContinue", "1".getBytes());

		press(FIRE, RIGHT_SOFT); // New Game, then Back rebuilds the main menu
		waitFor("Continue", () -> "Continue".equals(menuItem()));
		press(FIRE);
		waitForScreen("PuzzleCanvas", 0);
		press(LEFT, FIRE);
		waitForField(game(), "resultShown", true);
		assertEquals(true, get(game(), "newHighScore"));
		assertEquals(13, get(game(), "moves"));

		// '5' gives J. '3' is a different key, so it starts a new letter, D.
		press('5', '3', FIRE); // 5 and 3 type letters, FIRE confirms
		waitForScreen("GameCanvas", HIGH_SCORES);
		String[][] records = (String[][]) get(game(), "records");
		// Rows 10 to 14 are the 4-column (Easy) table. 13 takes its top row, and the previous
		// leader shifts to row 11.
		assertEquals("JD", records[10][0]);
		assertEquals("13", records[10][1]);
		assertEquals("Teng", records[11][0]);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(readStore("Records")));
		// Records holds a name and a move count per row, so 20 strings cover rows 0 to 9.
		for (int i = 0; i < 20; i++) in.readUTF();
		assertEquals("JD", in.readUTF());
		assertEquals("13", in.readUTF());
		// Storing a score drops the saved game.
		assertEquals("0", string("hasContinue"));
	}
}
