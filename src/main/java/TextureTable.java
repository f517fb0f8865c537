import java.io.DataInputStream;
import java.io.IOException;

abstract class TextureTable {
    private static int count;

    public static byte[] flags;

    private static int[] handles;

    private static int[] paletteIds;

    public static int[] scrollSpeedX;

    private static int[] scrollStepX;

    public static int[] scrollSpeedY;

    private static int[] scrollStepY;

    static int[] unshadedStart;

    static int[] unshadedLength;

    static int[] cycleStart;

    static int[] cycleLength;

    static int[] cycleSpeed;

    static int[] cycleStep;

    private static int[] scrollX;

    private static int[] scrollY;

    /**
     * Each record is 21 bytes: flags, handle, gridX as an int, width, gridY as an int, height,
     * kindA, kindB, groupA, groupB, hashes as an int, then extras. The count is a signed short.
     */
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        TextureTable.flags = new byte[TextureTable.count = dataInputStream.readShort()];
        TextureTable.handles = new int[TextureTable.count];
        TextureTable.paletteIds = new int[TextureTable.count];
        // -1 means no handle or no resolved table. Loaded handles are unsigned bytes, so only
        // allocated entries keep -1.
        ArrayUtils.fill(TextureTable.handles, -1);
        ArrayUtils.fill(TextureTable.paletteIds, -1);
        TextureTable.scrollSpeedX = new int[TextureTable.count];
        TextureTable.scrollStepX = new int[TextureTable.count];
        TextureTable.scrollSpeedY = new int[TextureTable.count];
        TextureTable.scrollStepY = new int[TextureTable.count];
        TextureTable.unshadedStart = new int[TextureTable.count];
        TextureTable.unshadedLength = new int[TextureTable.count];
        TextureTable.cycleStart = new int[TextureTable.count];
        TextureTable.cycleLength = new int[TextureTable.count];
        TextureTable.cycleSpeed = new int[TextureTable.count];
        TextureTable.cycleStep = new int[TextureTable.count];
        for (int i = 0; i < TextureTable.count; i++) {
            TextureTable.flags[i] = dataInputStream.readByte();
            TextureTable.handles[i] = dataInputStream.readUnsignedByte();
            TextureTable.scrollSpeedX[i] = dataInputStream.readInt();
            TextureTable.scrollStepX[i] = dataInputStream.readUnsignedByte();
            TextureTable.scrollSpeedY[i] = dataInputStream.readInt();
            TextureTable.scrollStepY[i] = dataInputStream.readUnsignedByte();
            TextureTable.unshadedStart[i] = dataInputStream.readUnsignedByte();
            TextureTable.unshadedLength[i] = dataInputStream.readUnsignedByte();
            TextureTable.cycleStart[i] = dataInputStream.readUnsignedByte();
            TextureTable.cycleLength[i] = dataInputStream.readUnsignedByte();
            TextureTable.cycleSpeed[i] = dataInputStream.readInt();
            TextureTable.cycleStep[i] = dataInputStream.readUnsignedByte();
        }
        TextureTable.scrollX = new int[TextureTable.count];
        TextureTable.scrollY = new int[TextureTable.count];
    }

    /**
     * Appends eight entries. indexFromEnd depends on these being the last eight and on this order.
     */
    public static final void addDefaults() {
        setUnshadedRange(allocate(), 12, 4);
        setUnshadedRange(allocate(), 15, 4);
        setUnshadedRange(allocate(), 17, 6);
        setUnshadedRange(allocate(), 1, 4);
        setUnshadedRange(allocate(), 1, 7);
        setUnshadedRange(allocate(), 1, 9);
        setUnshadedRange(allocate(), 1, 8);
        setUnshadedRange(allocate(), 0, 255);
    }

    /**
     * n runs from 0 to 7 over the eight default entries. Example: with 20 entries, indexFromEnd(0)
     * is 12.
     */
    public static final int indexFromEnd(final int n) {
        return TextureTable.count - 8 + n;
    }

    /**
     * Releases every held handle. After this, getHandle, getResolved and resolve cannot be used
     * until the next load.
     */
    public static final void release() {
        int length = TextureTable.flags.length;
        while (--length >= 0) {
            if (TextureTable.handles[length] != -1) {
                TextureStore.release(TextureTable.handles[length]);
            }
        }
        TextureTable.handles = null;
        TextureTable.paletteIds = null;
    }

    public static final int getHandle(final int n) {
        return TextureTable.handles[n];
    }

    public static final int getPaletteId(final int n) {
        return TextureTable.paletteIds[n];
    }

    /**
     * Compares only the kind, group and hash fields; position and size are ignored.
     */
    private static final boolean samePaletteParams(final int n, final int n2) {
        if (TextureTable.unshadedStart[n] == TextureTable.unshadedStart[n2] && TextureTable.unshadedLength[n] == TextureTable.unshadedLength[n2] && TextureTable.cycleStart[n] == TextureTable.cycleStart[n2] && TextureTable.cycleLength[n] == TextureTable.cycleLength[n2] && TextureTable.cycleSpeed[n] == TextureTable.cycleSpeed[n2]) {
            return true;
        }
        return false;
    }

    /**
     * Stores a table id for entry n. It reuses the id of another resolved entry with the same
     * group fields when IntTableCache finds the tables equal, so such entries share one table.
     */
    public static final void resolvePalette(final int n) {
        TextureStore.prepare(TextureTable.handles[n], 65537);
        int tableId = TextureStore.getPaletteId(getHandle(n));
        int length = TextureTable.paletteIds.length;
        // reuse the table of an equal, already resolved entry
        while (--length >= 0) {
            if (TextureTable.handles[length] != -1 && TextureTable.paletteIds[length] != -1 && samePaletteParams(n, length) && IntTableCache.sameTable(tableId, TextureTable.paletteIds[length])) {
                tableId = TextureTable.paletteIds[length];
                break;
            }
        }
        TextureTable.paletteIds[n] = tableId;
    }

    public static final int getScrollX(final int n) {
        return TextureTable.scrollX[n];
    }

    public static final int getScrollY(final int n) {
        return TextureTable.scrollY[n];
    }

    public static final void updateScroll() {
        int j = TextureTable.count;
        while (--j >= 0) {
            if ((TextureTable.flags[j] & 0x8) != 0x0) {
                // The division runs before the multiply, so a gridX under 1000 in magnitude never
                // moves. Example: gridX 2500 and elapsedTime 7 give 14, which snaps down to 12
                // with widthUnits 4. A zero width or height unit throws ArithmeticException.
                final int n = TextureTable.scrollSpeedX[j] / 1000 * GameScreen.elapsedTime;
                TextureTable.scrollX[j] = n - n % TextureTable.scrollStepX[j];
                final int n2 = TextureTable.scrollSpeedY[j] / 1000 * GameScreen.elapsedTime;
                TextureTable.scrollY[j] = n2 - n2 % TextureTable.scrollStepY[j];
            }
        }
    }

    /**
     * Grows the per-entry arrays by one and returns the new index. The new handle and resolved
     * table are -1 and the other fields are 0. Each call copies every array.
     */
    public static final int allocate() {
        ++TextureTable.count;
        TextureTable.flags = ArrayUtils.copy(TextureTable.flags, TextureTable.count);
        (TextureTable.handles = ArrayUtils.copy(TextureTable.handles, TextureTable.count))[TextureTable.count - 1] = -1;
        (TextureTable.paletteIds = ArrayUtils.copy(TextureTable.paletteIds, TextureTable.count))[TextureTable.count - 1] = -1;
        TextureTable.scrollSpeedX = ArrayUtils.copy(TextureTable.scrollSpeedX, TextureTable.count);
        TextureTable.scrollStepX = ArrayUtils.copy(TextureTable.scrollStepX, TextureTable.count);
        TextureTable.scrollSpeedY = ArrayUtils.copy(TextureTable.scrollSpeedY, TextureTable.count);
        TextureTable.scrollStepY = ArrayUtils.copy(TextureTable.scrollStepY, TextureTable.count);
        TextureTable.unshadedStart = ArrayUtils.copy(TextureTable.unshadedStart, TextureTable.count);
        TextureTable.unshadedLength = ArrayUtils.copy(TextureTable.unshadedLength, TextureTable.count);
        TextureTable.cycleStart = ArrayUtils.copy(TextureTable.cycleStart, TextureTable.count);
        TextureTable.cycleLength = ArrayUtils.copy(TextureTable.cycleLength, TextureTable.count);
        TextureTable.cycleSpeed = ArrayUtils.copy(TextureTable.cycleSpeed, TextureTable.count);
        TextureTable.cycleStep = ArrayUtils.copy(TextureTable.cycleStep, TextureTable.count);
        TextureTable.scrollX = ArrayUtils.copy(TextureTable.scrollX, TextureTable.count);
        TextureTable.scrollY = ArrayUtils.copy(TextureTable.scrollY, TextureTable.count);
        return TextureTable.count - 1;
    }

    public static final void setUnshadedRange(final int n, final int n2, final int n3) {
        TextureTable.unshadedStart[n] = n2;
        TextureTable.unshadedLength[n] = n3;
    }

    /**
     * Bit 0x4 links entry n to n+1, which gets marked too, so such an entry must not be the last
     * one.
     */
    public static final void markUsed(final int n) {
        final byte[] flags = TextureTable.flags;
        final int n2 = n;
        flags[n2] |= 0x8;
        if ((TextureTable.flags[n] & 0x4) != 0x0) {
            final byte[] flags2 = TextureTable.flags;
            final int n3 = n + 1;
            flags2[n3] |= 0x8;
        }
    }
}
