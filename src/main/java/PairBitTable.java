import java.io.DataInputStream;
import java.io.IOException;

/**
 * One bit per unordered pair of leaves in a triangular layout; a clear bit means the two leaves
 * cannot see each other.
 */
abstract class PairBitTable {

	private static byte[] bitFlags;

	public static final void load( DataInputStream in ) throws IOException {
		int size = in.readUnsignedShort();
		// A size of 0 leaves no table, and then no pair counts as hidden.
		if( size > 0 ) {
			bitFlags = new byte[ size ];
			in.readFully( bitFlags );
		} else
			bitFlags = null;
	}

	public static final void clear() {
		bitFlags = null;
	}

	public static final boolean isPairHidden( int leafA, int leafB ) {
		if( bitFlags == null )
			return false;
		// Triangular index of the unordered pair
		int idx;
		// For example, leafA=3, leafB=1 gives 3*4/2+1 = 7, which is bit 7 of byte 0.
		if( leafA > leafB )
			idx = leafA * ( leafA + 1 ) / 2 + leafB;
		else
			idx = leafB * ( leafB + 1 ) / 2 + leafA;
		if( ( bitFlags[ idx >> 3 ] & 1 << ( idx & 7 ) ) == 0 )
			return true;
		return false;
	}

}
