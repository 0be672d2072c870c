/*
 * Writes a PuzzleBoard's tile grid and a name to a data stream and reads them back. The format is
 * columns, rows, each tile row by row, then the name as UTF. read resizes an existing board before
 * it fills the tiles, so board must be set first. read does not update the board's empty-cell
 * position; locateEmpty recomputes it from the tiles.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BoardState implements Streamable {
    public PuzzleBoard board;
    public String name;

    public BoardState() {
    }

    public BoardState(PuzzleBoard board, String name) {
        this.board = board;
        this.name = name;
    }

    public final void set(PuzzleBoard board, String name) {
        this.board = board;
        this.name = name;
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.board.columns);
        dataOutputStream.writeInt(this.board.rows);

        for(int i = 0; i < this.board.rows; ++i) {
            for(int j = 0; j < this.board.columns; ++j) {
                dataOutputStream.writeInt(this.board.tiles[j][i]);
            }
        }

        dataOutputStream.writeUTF(this.name);
    }

    public final void read(DataInputStream dataInputStream) throws IOException {
        // Java evaluates arguments left to right, so the first int is read as columns and the
        // second as rows, which matches write.
        this.board.resize(dataInputStream.readInt(), dataInputStream.readInt());

        for(int i = 0; i < this.board.rows; ++i) {
            for(int j = 0; j < this.board.columns; ++j) {
                this.board.tiles[j][i] = dataInputStream.readInt();
            }
        }

        this.name = dataInputStream.readUTF();
    }
}
