import java.io.DataInputStream;
import java.io.IOException;

/*
 * SideTable — Loads and stores the side table read during level loading.
 *
 * Each record:
 *   byte  flags         — bit 0x80: upper texture present, 0x40: lower texture present,
 *                         0x20: offsets present
 *   byte  middleTexture — stored minus 1
 *   byte  upperTexture  — optional
 *   byte  lowerTexture  — optional
 *   byte  offsetX, offsetY — optional
 * followed by one unsigned face byte per record (255 = -1).
 */
abstract class SideTable {

	// Upper texture (-1 when absent)
	static byte[] upperTextures;

	// Lower texture (-1 when absent)
	static byte[] lowerTextures;

	// Middle textures
	static byte[] middleTextures;

	// X offsets
	static byte[] offsetX;

	// Y offsets
	static byte[] offsetY;

	// Face of each side (-1 when unset)
	static short[] faces;

	/**
	 * Loads a side table from a DataInputStream.
	 * Format: uint16 count, then count records, then count face bytes.
	 */
	public static final void loadFrom(DataInputStream stream) throws IOException {
		int count = stream.readUnsignedShort();

		upperTextures = new byte[count];
		lowerTextures = new byte[count];
		middleTextures = new byte[count];
		offsetX = new byte[count];
		offsetY = new byte[count];
		faces = new short[count];

		for (int i = 0; i < count; i++) {
			int flags = stream.readUnsignedByte();

			// A stream byte of 0 becomes -1, meaning no middle texture, and markUsed is skipped for
			// it.
			middleTextures[i] = (byte) (stream.readByte() - 1);

			// The optional bytes follow in a fixed order, upper, then lower, then the offset pair.
			// This order must match the flag bits 0x80, 0x40 and 0x20.
			upperTextures[i] = (flags & 0x80) != 0 ? stream.readByte() : (byte) -1;
			lowerTextures[i] = (flags & 0x40) != 0 ? stream.readByte() : (byte) -1;

			// Without flag 0x20 both offsets keep the zero of the freshly allocated array.
			if ((flags & 0x20) != 0) {
				offsetX[i] = stream.readByte();
				offsetY[i] = stream.readByte();
			}

			if (middleTextures[i] != -1)
				TextureTable.markUsed(middleTextures[i]);
			if (upperTextures[i] != -1)
				TextureTable.markUsed(upperTextures[i]);
			if (lowerTextures[i] != -1)
				TextureTable.markUsed(lowerTextures[i]);
		}

		// Face data (count unsigned bytes, 255 maps to -1)
		for (int i = 0; i < count; i++) {
			// Values 0..254 do not fit a signed byte, hence the short array. After the 255 mapping
			// the range is 0..254 or -1.
			faces[i] = (short) stream.readUnsignedByte();
			if (faces[i] == 255)
				faces[i] = -1;
		}
	}

	/** Releases all side table arrays. */
	public static final void clear() {
		upperTextures = null;
		lowerTextures = null;
		middleTextures = null;
		offsetX = null;
		offsetY = null;
		faces = null;
	}
}
