/*
 * Contract for objects that save and restore themselves through data streams.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Streamable 
{
    public void read(DataInputStream in) throws IOException;
    public void write(DataOutputStream out) throws IOException;
}
