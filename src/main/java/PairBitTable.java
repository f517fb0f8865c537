import java.io.DataInputStream;
import java.io.IOException;

/**
 * One bit per unordered pair (a, b) in a triangular layout; a clear bit means the pair is free.
 */
abstract class PairBitTable {

	private static byte[] bitFlags;

	public static final void load( DataInputStream in ) throws IOException {
		int size;
		// A size of 0 leaves no table, and then no pair counts as free.
		if( ( size = in.readUnsignedShort() ) > 0 )
			in.readFully( bitFlags = new byte[ size ] );
		else
			bitFlags = null;
	}

	public static final void clear() {
		bitFlags = null;
	}

	public static final boolean isPairHidden( int a, int b ) {
		if( bitFlags == null )
			return false;
		// Triangular index of the unordered pair
		int idx;
		// For example, a=3, b=1 gives 3*4/2+1 = 7, which is bit 7 of byte 0.
		if( a > b )
			idx = a * ( a + 1 ) / 2 + b;
		else
			idx = b * ( b + 1 ) / 2 + a;
		if( ( bitFlags[ idx >> 3 ] & 1 << ( idx & 7 ) ) == 0 )
			return true;
		return false;
	}

}
