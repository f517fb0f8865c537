import java.io.DataInputStream;
import java.io.IOException;

abstract class EntityTable {
    private static int count;

    public static byte[] flags;

    private static int[] handles;

    private static int[] resolved;

    public static int[] gridX;

    private static int[] widthUnits;

    public static int[] gridY;

    private static int[] heightUnits;

    static int[] kindA;

    static int[] kindB;

    static int[] groupA;

    static int[] groupB;

    static int[] hashes;

    static int[] extras;

    private static int[] screenX;

    private static int[] screenY;

    /**
     * Each record is 21 bytes: flags, handle, gridX as an int, width, gridY as an int, height,
     * kindA, kindB, groupA, groupB, hashes as an int, then extras. The count is a signed short.
     */
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        EntityTable.flags = new byte[EntityTable.count = dataInputStream.readShort()];
        EntityTable.handles = new int[EntityTable.count];
        EntityTable.resolved = new int[EntityTable.count];
        // -1 means no handle or no resolved table. Loaded handles are unsigned bytes, so only
        // allocated entries keep -1.
        ArrayUtils.fill(EntityTable.handles, -1);
        ArrayUtils.fill(EntityTable.resolved, -1);
        EntityTable.gridX = new int[EntityTable.count];
        EntityTable.widthUnits = new int[EntityTable.count];
        EntityTable.gridY = new int[EntityTable.count];
        EntityTable.heightUnits = new int[EntityTable.count];
        EntityTable.kindA = new int[EntityTable.count];
        EntityTable.kindB = new int[EntityTable.count];
        EntityTable.groupA = new int[EntityTable.count];
        EntityTable.groupB = new int[EntityTable.count];
        EntityTable.hashes = new int[EntityTable.count];
        EntityTable.extras = new int[EntityTable.count];
        for (int i = 0; i < EntityTable.count; i++) {
            EntityTable.flags[i] = dataInputStream.readByte();
            EntityTable.handles[i] = dataInputStream.readUnsignedByte();
            EntityTable.gridX[i] = dataInputStream.readInt();
            EntityTable.widthUnits[i] = dataInputStream.readUnsignedByte();
            EntityTable.gridY[i] = dataInputStream.readInt();
            EntityTable.heightUnits[i] = dataInputStream.readUnsignedByte();
            EntityTable.kindA[i] = dataInputStream.readUnsignedByte();
            EntityTable.kindB[i] = dataInputStream.readUnsignedByte();
            EntityTable.groupA[i] = dataInputStream.readUnsignedByte();
            EntityTable.groupB[i] = dataInputStream.readUnsignedByte();
            EntityTable.hashes[i] = dataInputStream.readInt();
            EntityTable.extras[i] = dataInputStream.readUnsignedByte();
        }
        EntityTable.screenX = new int[EntityTable.count];
        EntityTable.screenY = new int[EntityTable.count];
    }

    /**
     * Appends eight entries. indexFromEnd depends on these being the last eight and on this order.
     */
    public static final void addDefaults() {
        setKinds(allocate(), 12, 4);
        setKinds(allocate(), 15, 4);
        setKinds(allocate(), 17, 6);
        setKinds(allocate(), 1, 4);
        setKinds(allocate(), 1, 7);
        setKinds(allocate(), 1, 9);
        setKinds(allocate(), 1, 8);
        setKinds(allocate(), 0, 255);
    }

    /**
     * n runs from 0 to 7 over the eight default entries. Example: with 20 entries, indexFromEnd(0)
     * is 12.
     */
    public static final int indexFromEnd(final int n) {
        return EntityTable.count - 8 + n;
    }

    /**
     * Releases every held handle. After this, getHandle, getResolved and resolve cannot be used
     * until the next load.
     */
    public static final void release() {
        int length = EntityTable.flags.length;
        while (--length >= 0) {
            if (EntityTable.handles[length] != -1) {
                Angle.release(EntityTable.handles[length]);
            }
        }
        EntityTable.handles = null;
        EntityTable.resolved = null;
    }

    public static final int getHandle(final int n) {
        return EntityTable.handles[n];
    }

    public static final int getResolved(final int n) {
        return EntityTable.resolved[n];
    }

    /**
     * Compares only the kind, group and hash fields; position and size are ignored.
     */
    private static final boolean sameGroup(final int n, final int n2) {
        if (EntityTable.kindA[n] == EntityTable.kindA[n2] && EntityTable.kindB[n] == EntityTable.kindB[n2] && EntityTable.groupA[n] == EntityTable.groupA[n2] && EntityTable.groupB[n] == EntityTable.groupB[n2] && EntityTable.hashes[n] == EntityTable.hashes[n2]) {
            return true;
        }
        return false;
    }

    /**
     * Stores a table id for entry n. It reuses the id of another resolved entry with the same
     * group fields when IntTableCache finds the tables equal, so such entries share one table.
     */
    public static final void resolve(final int n) {
        Angle.prepare(EntityTable.handles[n], 65537);
        int tableId = Angle.getTableId(getHandle(n));
        int length = EntityTable.resolved.length;
        // reuse the table of an equal, already resolved entry
        while (--length >= 0) {
            if (EntityTable.handles[length] != -1 && EntityTable.resolved[length] != -1 && sameGroup(n, length) && IntTableCache.sameTable(tableId, EntityTable.resolved[length])) {
                tableId = EntityTable.resolved[length];
                break;
            }
        }
        EntityTable.resolved[n] = tableId;
    }

    public static final int getScreenX(final int n) {
        return EntityTable.screenX[n];
    }

    public static final int getScreenY(final int n) {
        return EntityTable.screenY[n];
    }

    public static final void updatePositions() {
        int j = EntityTable.count;
        while (--j >= 0) {
            if ((EntityTable.flags[j] & 0x8) != 0x0) {
                // The division runs before the multiply, so a gridX under 1000 in magnitude never
                // moves. Example: gridX 2500 and elapsedTime 7 give 14, which snaps down to 12
                // with widthUnits 4. A zero width or height unit throws ArithmeticException.
                final int n = EntityTable.gridX[j] / 1000 * GameScreen.elapsedTime;
                EntityTable.screenX[j] = n - n % EntityTable.widthUnits[j];
                final int n2 = EntityTable.gridY[j] / 1000 * GameScreen.elapsedTime;
                EntityTable.screenY[j] = n2 - n2 % EntityTable.heightUnits[j];
            }
        }
    }

    /**
     * Grows the per-entry arrays by one and returns the new index. The new handle and resolved
     * table are -1 and the other fields are 0. Each call copies every array.
     */
    public static final int allocate() {
        ++EntityTable.count;
        EntityTable.flags = ArrayUtils.copy(EntityTable.flags, EntityTable.count);
        (EntityTable.handles = ArrayUtils.copy(EntityTable.handles, EntityTable.count))[EntityTable.count - 1] = -1;
        (EntityTable.resolved = ArrayUtils.copy(EntityTable.resolved, EntityTable.count))[EntityTable.count - 1] = -1;
        EntityTable.gridX = ArrayUtils.copy(EntityTable.gridX, EntityTable.count);
        EntityTable.widthUnits = ArrayUtils.copy(EntityTable.widthUnits, EntityTable.count);
        EntityTable.gridY = ArrayUtils.copy(EntityTable.gridY, EntityTable.count);
        EntityTable.heightUnits = ArrayUtils.copy(EntityTable.heightUnits, EntityTable.count);
        EntityTable.kindA = ArrayUtils.copy(EntityTable.kindA, EntityTable.count);
        EntityTable.kindB = ArrayUtils.copy(EntityTable.kindB, EntityTable.count);
        EntityTable.groupA = ArrayUtils.copy(EntityTable.groupA, EntityTable.count);
        EntityTable.groupB = ArrayUtils.copy(EntityTable.groupB, EntityTable.count);
        EntityTable.hashes = ArrayUtils.copy(EntityTable.hashes, EntityTable.count);
        EntityTable.extras = ArrayUtils.copy(EntityTable.extras, EntityTable.count);
        EntityTable.screenX = ArrayUtils.copy(EntityTable.screenX, EntityTable.count);
        EntityTable.screenY = ArrayUtils.copy(EntityTable.screenY, EntityTable.count);
        return EntityTable.count - 1;
    }

    public static final void setKinds(final int n, final int n2, final int n3) {
        EntityTable.kindA[n] = n2;
        EntityTable.kindB[n] = n3;
    }

    /**
     * Bit 0x4 links entry n to n+1, which gets marked too, so such an entry must not be the last
     * one.
     */
    public static final void markVisible(final int n) {
        final byte[] flags = EntityTable.flags;
        final int n2 = n;
        flags[n2] |= 0x8;
        if ((EntityTable.flags[n] & 0x4) != 0x0) {
            final byte[] flags2 = EntityTable.flags;
            final int n3 = n + 1;
            flags2[n3] |= 0x8;
        }
    }
}
