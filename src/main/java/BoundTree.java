/*
 * Holds a binary partition tree over wall lines and answers side and visibility queries against
 * it. load reads each node's split line, flip flag and two child links, then builds a box for
 * every child by recursing from the last node, where the walk starts. Leaf boxes come from
 * FaceIndex.computeBounds, and node boxes come from merging that node's two child boxes. The split
 * and classify tests look up a node's line endpoints through WallTable and VertexTable, so those
 * tables have to be filled before these run. release drops all four arrays.
 */
import java.io.IOException;

abstract class BoundTree {

    public static int count;

    private static short[] splitLines;

    private static byte[] splitFlipped;

    /**
     * Two links per node, at 2*node and 2*node+1.
     */
    public static short[] children;

    /**
     * Eight shorts per node: two boxes of maxZ, minZ, minX, maxX. The first child's box is at
     * node*8 and the second's at node*8+4.
     */
    private static short[] bounds;

    public static final void load(java.io.DataInputStream dis) throws IOException {
        count = dis.readUnsignedShort();
        splitLines = new short[count];
        splitFlipped = new byte[count];
        children = new short[count << 1];
        for (int i = 0; i < count; i++) {
            int packed = dis.readUnsignedShort();
            // Low 12 bits give the line index. Bit 15 sets the flag that swaps the line's two
            // endpoints.
            splitLines[i] = (short) (packed & 0xFFF);
            splitFlipped[i] = (byte) ((packed & 0x8000) != 0 ? 1 : 0);
        }
        for (int i = 0; i < count; i++) {
            // Links are read as signed shorts, so a leaf link arrives negative; widening to int
            // keeps bit 15 set for the test in updateBounds.
            children[(i << 1)] = dis.readShort();
            children[(i << 1) + 1] = dis.readShort();
        }
        bounds = new short[count << 3];
        // Bounds are built only after every link is read, because the walk may follow a link to
        // any node. The file must hold at least one node, since the walk starts at index count-1.
        updateBounds(count - 1);

    }

    public static final void release() {
        splitLines = null;
        splitFlipped = null;
        children = null;
        bounds = null;
    }

    // a child with the high bit set is a leaf index, otherwise a node index
    public static final void updateBounds(int node) {
        // Example: a first link of 0x8003 fills bounds[node*8..node*8+3] from leaf 3. A first link
        // of 7 builds node 7's two boxes first, then merges them into this slot.
        if ((children[(node << 1)] & 0x8000) != 0) {
            FaceIndex.computeBounds(children[(node << 1)] & 0x7FFF, bounds, node << 3);
        } else {
            updateBounds(children[(node << 1)]);
            mergeChildBounds(children[(node << 1)], bounds, node << 3);
        }
        if ((children[(node << 1) + 1] & 0x8000) != 0) {
            FaceIndex.computeBounds(children[(node << 1) + 1] & 0x7FFF, bounds, (node << 3) + 4);
        } else {
            updateBounds(children[(node << 1) + 1]);
            mergeChildBounds(children[(node << 1) + 1], bounds, (node << 3) + 4);
        }
    }

    /**
     * Merges the two child boxes of node from into one box at buf[off], keeping the larger maxZ
     * and maxX and the smaller minZ and minX. It always reads from the bounds array, whatever buf
     * is passed.
     */
    public static final void mergeChildBounds(int from, short[] buf, int off) {
        short maxZ = MathUtil.maxShort(bounds[(from << 3)], bounds[(from << 3) + 4]);
        short minZ = MathUtil.minShort(bounds[(from << 3) + 1], bounds[(from << 3) + 1 + 4]);
        short minX = MathUtil.minShort(bounds[(from << 3) + 2], bounds[(from << 3) + 2 + 4]);
        short maxX = MathUtil.maxShort(bounds[(from << 3) + 3], bounds[(from << 3) + 3 + 4]);
        buf[off] = maxZ;
        buf[off + 1] = minZ;
        buf[off + 2] = minX;
        buf[off + 3] = maxX;
    }

    public static final boolean isChildInView(int node, int child) {
        // child 0 or 1 selects the node's first or second child box.
        int base = (node << 3) + (child << 2);
        // Box values are whole units; shifting left by 12 brings them to the fixed-point scale
        // that ClipCheck takes.
        int maxZ = bounds[base] << 12;
        int minZ = bounds[base + 1] << 12;
        // The child counts as in view unless ClipCheck.allOnSameSide returns true for the corners,
        // passed as minX, minZ, maxX, maxZ.
        if (!ClipCheck.allOnSameSide(bounds[base + 2] << 12, minZ, bounds[base + 3] << 12, maxZ)) {
            return true;
        }
        return false;
    }

    public static final boolean isInFrontOfSplit(int node, int x, int z) {
        // Flag 0 takes endpoint 2*line as A and 2*line+1 as B; flag 1 swaps them, so the test gets
        // the two endpoints in reverse order.
        int vertexA = WallTable.tileVertices[(splitLines[node] << 1) + (splitFlipped[node])];
        int vertexB = WallTable.tileVertices[(splitLines[node] << 1) + (1 - splitFlipped[node])];
        return Geometry.isInFrontOfLine(x, z, vertexA, vertexB);
    }

    /**
     * Returns 2 when Geometry.pointInSlab puts the point within radius of the split line. It
     * returns 0 when the point, cut to whole units, passes isLeftOfEdge against A with the terms
     * bZ-aZ and aX-bX, and 1 otherwise.
     */
    public static final int classifyPoint(int node, int x, int z, int radius) {
        int segA = WallTable.tileVertices[(splitLines[node] << 1) + (splitFlipped[node])] << 1;
        int segB = WallTable.tileVertices[(splitLines[node] << 1) + (1 - splitFlipped[node])] << 1;
        short aX = VertexTable.data[segA];
        short aZ = VertexTable.data[segA + 1];
        short bX = VertexTable.data[segB];
        short bZ = VertexTable.data[segB + 1];
        // The vertices are whole units and are shifted up to meet the fixed-point point and
        // radius. For the side test below, x and z are shifted down instead.
        if (Geometry.pointInSlab(x, z, radius, aX << 12, aZ << 12, bX << 12, bZ << 12)) {
            return 2;
        }
        if (Geometry.isLeftOfEdge(x >> 12, z >> 12, aX, aZ, bZ - aZ, aX - bX)) {
            return 0;
        }
        return 1;
    }

    /**
     * Gives the same three results as classifyPoint, but for the area from (ax, az) to (bx, bz).
     * It returns 2 when areaContainsSegment finds the split line in it at this radius; otherwise
     * the side comes from the first corner alone.
     */
    public static final int classifyArea(int node, int ax, int az, int bx, int bz, int radius) {
        int segA = WallTable.tileVertices[(splitLines[node] << 1) + (splitFlipped[node])] << 1;
        int segB = WallTable.tileVertices[(splitLines[node] << 1) + (1 - splitFlipped[node])] << 1;
        short aX = VertexTable.data[segA];
        short aZ = VertexTable.data[segA + 1];
        short bX = VertexTable.data[segB];
        short bZ = VertexTable.data[segB + 1];
        if (Geometry.areaContainsSegment(aX << 12, aZ << 12, bX << 12, bZ << 12, ax, az, bx, bz, radius)) {
            return 2;
        }
        if (Geometry.isLeftOfEdge(ax >> 12, az >> 12, aX, aZ, bZ - aZ, aX - bX)) {
            return 0;
        }
        return 1;
    }
}
