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
     * Each record is 21 bytes: flags, handle, scrollSpeedX as an int, scrollStepX, scrollSpeedY as
     * an int, scrollStepY, unshadedStart, unshadedLength, cycleStart, cycleLength, cycleSpeed as an
     * int, then cycleStep. The count is a signed short.
     */
    public static final void load(final DataInputStream in) throws IOException {
        TextureTable.count = in.readShort();
        TextureTable.flags = new byte[TextureTable.count];
        TextureTable.handles = new int[TextureTable.count];
        TextureTable.paletteIds = new int[TextureTable.count];
        // -1 means no handle or no palette id. Loaded handles are unsigned bytes, so only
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
            TextureTable.flags[i] = in.readByte();
            TextureTable.handles[i] = in.readUnsignedByte();
            TextureTable.scrollSpeedX[i] = in.readInt();
            TextureTable.scrollStepX[i] = in.readUnsignedByte();
            TextureTable.scrollSpeedY[i] = in.readInt();
            TextureTable.scrollStepY[i] = in.readUnsignedByte();
            TextureTable.unshadedStart[i] = in.readUnsignedByte();
            TextureTable.unshadedLength[i] = in.readUnsignedByte();
            TextureTable.cycleStart[i] = in.readUnsignedByte();
            TextureTable.cycleLength[i] = in.readUnsignedByte();
            TextureTable.cycleSpeed[i] = in.readInt();
            TextureTable.cycleStep[i] = in.readUnsignedByte();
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
     * offset runs from 0 to 7 over the eight default entries. Example: with 20 entries,
     * indexFromEnd(0) is 12.
     */
    public static final int indexFromEnd(final int offset) {
        return TextureTable.count - 8 + offset;
    }

    /**
     * Releases every held handle. After this, getHandle, getPaletteId and resolvePalette cannot be
     * used until the next load.
     */
    public static final void release() {
        int i = TextureTable.flags.length;
        while (--i >= 0) {
            if (TextureTable.handles[i] != -1) {
                TextureStore.release(TextureTable.handles[i]);
            }
        }
        TextureTable.handles = null;
        TextureTable.paletteIds = null;
    }

    public static final int getHandle(final int index) {
        return TextureTable.handles[index];
    }

    public static final int getPaletteId(final int index) {
        return TextureTable.paletteIds[index];
    }

    /**
     * Compares only the unshaded range and the cycle start, length and speed; the scroll fields are
     * ignored.
     */
    private static final boolean samePaletteParams(final int index, final int other) {
        if (TextureTable.unshadedStart[index] == TextureTable.unshadedStart[other] && TextureTable.unshadedLength[index] == TextureTable.unshadedLength[other] && TextureTable.cycleStart[index] == TextureTable.cycleStart[other] && TextureTable.cycleLength[index] == TextureTable.cycleLength[other] && TextureTable.cycleSpeed[index] == TextureTable.cycleSpeed[other]) {
            return true;
        }
        return false;
    }

    /**
     * Stores a table id for entry index. It reuses the id of another resolved entry with the same
     * palette fields when IntTableCache finds the tables equal, so such entries share one table.
     */
    public static final void resolvePalette(final int index) {
        TextureStore.prepare(TextureTable.handles[index], 65537);
        int tableId = TextureStore.getPaletteId(getHandle(index));
        int i = TextureTable.paletteIds.length;
        // reuse the table of an equal, already resolved entry
        while (--i >= 0) {
            if (TextureTable.handles[i] != -1 && TextureTable.paletteIds[i] != -1 && samePaletteParams(index, i) && IntTableCache.sameTable(tableId, TextureTable.paletteIds[i])) {
                tableId = TextureTable.paletteIds[i];
                break;
            }
        }
        TextureTable.paletteIds[index] = tableId;
    }

    public static final int getScrollX(final int index) {
        return TextureTable.scrollX[index];
    }

    public static final int getScrollY(final int index) {
        return TextureTable.scrollY[index];
    }

    public static final void updateScroll() {
        int j = TextureTable.count;
        while (--j >= 0) {
            if ((TextureTable.flags[j] & 0x8) != 0x0) {
                // The division runs before the multiply, so a scrollSpeedX under 1000 in magnitude
                // never moves. Example: scrollSpeedX 2500 and elapsedTime 7 give 14, which snaps
                // down to 12 with scrollStepX 4. A zero scroll step throws ArithmeticException.
                final int rawX = TextureTable.scrollSpeedX[j] / 1000 * GameScreen.elapsedTime;
                TextureTable.scrollX[j] = rawX - rawX % TextureTable.scrollStepX[j];
                final int rawY = TextureTable.scrollSpeedY[j] / 1000 * GameScreen.elapsedTime;
                TextureTable.scrollY[j] = rawY - rawY % TextureTable.scrollStepY[j];
            }
        }
    }

    /**
     * Grows the per-entry arrays by one and returns the new index. The new handle and palette id
     * are -1 and the other fields are 0. Each call copies every array.
     */
    public static final int allocate() {
        ++TextureTable.count;
        TextureTable.flags = ArrayUtils.copy(TextureTable.flags, TextureTable.count);
        TextureTable.handles = ArrayUtils.copy(TextureTable.handles, TextureTable.count);
        TextureTable.handles[TextureTable.count - 1] = -1;
        TextureTable.paletteIds = ArrayUtils.copy(TextureTable.paletteIds, TextureTable.count);
        TextureTable.paletteIds[TextureTable.count - 1] = -1;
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

    public static final void setUnshadedRange(final int index, final int start, final int length) {
        TextureTable.unshadedStart[index] = start;
        TextureTable.unshadedLength[index] = length;
    }

    /**
     * Bit 0x4 links entry index to index + 1, which gets marked too, so such an entry must not be
     * the last one.
     */
    public static final void markUsed(final int index) {
        TextureTable.flags[index] |= 0x8;
        if ((TextureTable.flags[index] & 0x4) != 0x0) {
            TextureTable.flags[index + 1] |= 0x8;
        }
    }
}
