import java.io.DataInputStream;
import java.io.IOException;

/*
 * FrameTable — Loads and stores the frame table read during level loading.
 *
 * Each record:
 *   byte  flags       — bit 0x80: altIdA present, 0x40: altIdB present,
 *                       0x20: offsets present
 *   byte  primaryId   — stored minus 1
 *   byte  altIdA      — optional
 *   byte  altIdB      — optional
 *   byte  offsetX, offsetY — optional
 * followed by one unsigned sequence byte per record (255 = -1).
 */
abstract class FrameTable {

	// Alternate ID A (-1 when absent)
	static byte[] altIdsA;

	// Alternate ID B (-1 when absent)
	static byte[] altIdsB;

	// Primary IDs
	static byte[] primaryIds;

	// X offsets
	static byte[] offsetX;

	// Y offsets
	static byte[] offsetY;

	// Sequence values (-1 when unset)
	static short[] sequence;

	/**
	 * Loads a frame table from a DataInputStream.
	 * Format: uint16 count, then count records, then count sequence bytes.
	 */
	public static final void loadFrom(DataInputStream stream) throws IOException {
		int count = stream.readUnsignedShort();

		altIdsA = new byte[count];
		altIdsB = new byte[count];
		primaryIds = new byte[count];
		offsetX = new byte[count];
		offsetY = new byte[count];
		sequence = new short[count];

		for (int i = 0; i < count; i++) {
			int flags = stream.readUnsignedByte();

			// A stream byte of 0 becomes -1, meaning no primary ID, and markVisible is skipped for
			// it.
			primaryIds[i] = (byte) (stream.readByte() - 1);

			// The optional bytes follow in a fixed order, A, then B, then the offset pair. This
			// order must match the flag bits 0x80, 0x40 and 0x20.
			altIdsA[i] = (flags & 0x80) != 0 ? stream.readByte() : (byte) -1;
			altIdsB[i] = (flags & 0x40) != 0 ? stream.readByte() : (byte) -1;

			// Without flag 0x20 both offsets keep the zero of the freshly allocated array.
			if ((flags & 0x20) != 0) {
				offsetX[i] = stream.readByte();
				offsetY[i] = stream.readByte();
			}

			if (primaryIds[i] != -1)
				TextureTable.markUsed(primaryIds[i]);
			if (altIdsA[i] != -1)
				TextureTable.markUsed(altIdsA[i]);
			if (altIdsB[i] != -1)
				TextureTable.markUsed(altIdsB[i]);
		}

		// Sequence data (count unsigned bytes, 255 maps to -1)
		for (int i = 0; i < count; i++) {
			// Values 0..254 do not fit a signed byte, hence the short array. After the 255 mapping
			// the range is 0..254 or -1.
			sequence[i] = (short) stream.readUnsignedByte();
			if (sequence[i] == 255)
				sequence[i] = -1;
		}
	}

	/** Releases all frame table arrays. */
	public static final void clear() {
		altIdsA = null;
		altIdsB = null;
		primaryIds = null;
		offsetX = null;
		offsetY = null;
		sequence = null;
	}
}
