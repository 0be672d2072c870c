/*
 * Holds a table of string pairs and streams exactly fifteen rows, each two UTF strings, in row
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringTable implements Streamable 
{
    public String[][] rows;
    
    public StringTable() {
    }
    public StringTable(String[][] rows) {
        this.rows = rows;
    }
    public final void write(DataOutputStream out) throws IOException {
        // write and read use the same order, so one reads back what the other wrote.
        for (int i=0; i< 15; i++) {
            out.writeUTF(rows[i][0]);
            out.writeUTF(rows[i][1]);
        }
    }
    public final void read(DataInputStream in) throws IOException  {
        // Values go into the existing arrays, so rows must already hold fifteen rows of at least
        // two cells.
        for (int i=0; i< 15; i++) {
            rows[i][0] = in.readUTF();
            rows[i][1] = in.readUTF();
        }
    }
}
