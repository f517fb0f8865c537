import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class IntTableCache {

	/**
	 * Slots 0..3 are filled by explicit index (readTable, ensureTable). findFreeSlot never hands
	 * them out.
	 */
	static int[][] tables = new int[4][];

	/*
	 * readTable — Reads an int array from a DataInputStream and
	 * stores it in the cache at the given index.
	 */
	public static final void readTable(int index, DataInputStream stream) throws IOException {
		tables[index] = ClipMath.readIntArray(stream);
	}

	/*
	 * readTableSafe — Invokes readTable, ignoring any exceptions.
	 */
	public static final void readTableSafe(int index, DataInputStream stream) {
		try {
			readTable(index, stream);
		} catch (Exception e) {
		}
	}

	/*
	 * findFreeSlot — Returns the first null slot at index 4 or above; if there
	 * is none, doubles the tables array and returns the first new slot.
	 */
	private static final int findFreeSlot() {
		int index;
		for (index = 4; index < tables.length && tables[index] != null; index++) {
		}

		if (index < tables.length) {
			return index;
		}

		// Example: a full table of length 8 grows to 16 and slot 8 is returned. The max(…, 1)
		// keeps a zero length from staying zero.
		tables = ArrayUtils.copy(tables, MathUtil.max(tables.length << 1, 1));
		return tables.length / 2;
	}

	/*
	 * addTable — Inserts a pre-built table into the cache, finding a free slot.
	 */
	public static final int addTable(int[] table) {
		int index = findFreeSlot();
		tables[index] = table;
		return index;
	}

	/*
	 * loadTable — Reads a table from an InputStream and returns its slot index.
	 */
	public static final int loadTable(InputStream stream) {
		int index = findFreeSlot();
		// The slot is returned even if reading fails. It then stays null and the next findFreeSlot
		// may hand it out again.
		readTableSafe(index, new DataInputStream(stream));
		return index;
	}

	/*
	 * getTable — Returns the int[] table at the given index.
	 */
	public static final int[] getTable(int index) {
		return tables[index];
	}

	/*
	 * clearTable — Sets the table at the given index to null.
	 */
	public static final void clearTable(int index) {
		tables[index] = null;
	}

	/*
	 * ensureTable — Ensures a table is loaded for the given resource ID.
	 * If not already cached, opens the resource and loads it into the slot (resId - 20).
	 * Returns the slot index.
	 */
	public static final int ensureTable(int resId) {
		// resId 20 maps to slot 0, resId 23 to slot 3.
		int slot = resId - 20;
		// Only a non-null slot counts as cached, so a failed load is retried on the next call.
		if (tables[slot] == null) {
			try {
				DataInputStream stream = new DataInputStream(Resources.openResource(resId));
				readTableSafe(slot, stream);
				stream.close();
			} catch (Exception e) {
			}
		}

		return slot;
	}

	/*
	 * sameTable — Returns true if two cached table slots contain identical
	 * arrays (same reference or element-wise equal).
	 */
	public static final boolean sameTable(int index1, int index2) {
		if (tables[index1] != null && tables[index2] != null) {
			if (tables[index1].length != tables[index2].length) {
				return false;
			} else {
				int i = tables[index1].length;

				while (--i >= 0) {
					if (tables[index1][i] != tables[index2][i]) {
						return false;
					}
				}

				return true;
			}
		} else {
			// When one table is null, the tables are equal only if both are null.
			return tables[index1] == tables[index2];
		}
	}
}
