/**
 * Reads a string table from a resource as a one-byte count followed by that many UTF strings.
 * getString indexes the loaded table.
 */
abstract class StringTable {

	private static String[] strings = null;

	public static final void loadStrings(int resId) {
		try {
			java.io.DataInputStream is = new java.io.DataInputStream(
					Resources.openResource(resId));
			// Reads the count as one unsigned byte, so the table holds at most 255 strings.
			strings = new String[is.readUnsignedByte()];
			for (int i = 0; i < strings.length; i++)
				strings[i] = is.readUTF();
			is.close();
			System.gc();
		} catch (Exception e) {
		}
	}

	public static final String getString(int id) {
		// Throws NullPointerException if no table has been loaded.
		return strings[id];
	}
}
