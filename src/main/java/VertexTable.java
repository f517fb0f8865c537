/*
 * Reads an unsigned 16-bit count n, then fills data with 2n signed shorts from the stream, and
 * clear drops the array.
 */
import java.io.DataInputStream;
import java.io.IOException;

abstract class VertexTable {
    
    public static short[] data;
    
    public static final void load(DataInputStream stream) throws IOException {
        data = new short[stream.readUnsignedShort() << 1];
        for (int i = 0; i < data.length; i++) 
            data[i] = stream.readShort();
    }
    
    public static final void clear() {
        data = null;
    }
}
