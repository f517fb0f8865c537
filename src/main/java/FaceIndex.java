/*
 * Maps each leaf to a contiguous run of edges in EdgeTable and runs per-leaf searches over that
 * run. load reads one count byte per leaf and turns the counts into start indices by a running
 * sum. Each search walks counts[leaf] edges from startIndices[leaf] and returns the first matching
 * edge index, or -1. The three collision searches test only edges that TargetFilter.isBlocked
 * accepts, and they return -1 at once when TargetFilter.tileMode is 0. computeBounds gives
 * BoundTree a leaf's box in the four-short layout that BoundTree uses.
 */
import java.io.IOException;

abstract class FaceIndex {

    public static int count;

    public static short[] startIndices;

    public static byte[] counts;

    public static final void load(java.io.DataInputStream dis) throws IOException {
        count = dis.readUnsignedShort();
        startIndices = new short[count];
        counts = new byte[count];
        dis.readFully(counts);
        short idx = 0;
        // Example: counts 3, 2, 4 give start indices 0, 3, 5. The starts are shorts, so the
        // running total has to stay within short range.
        for (int i = 0; i < count; i++) {
            startIndices[i] = idx;
            idx += counts[i];
        }
    }

    public static final void release() {
        startIndices = null;
        counts = null;
    }

    /**
     * Returns the SideTable.faces entry for the first edge in the leaf that has both a line and a
     * side, or -1.
     */
    public static final int getSector(int leaf) {
        int s = startIndices[leaf];
        int n = counts[leaf];
        while (--n >= 0) {
            // edgeFlipped picks which of the line's two side slots is read, 2*line or 2*line+1.
            short line = EdgeTable.edgeLine[s];
            if (line != -1) {
                short side = WallTable.tileSides[(line << 1) + EdgeTable.edgeFlipped[s]];
                if (side != -1) {
                    return SideTable.faces[side];
                }
            }
            s++;
        }
        return -1;
    }

    public static final int findEdgeNearPoint(int leaf, int x, int z, int radius) {
        if (TargetFilter.tileMode == 0) {
            return -1;
        }
        int s = startIndices[leaf];
        int n = counts[leaf];
        // The while (--n >= 0) form runs exactly counts[leaf] times, and not at all for an empty
        // leaf.
        while (--n >= 0) {
            if (TargetFilter.isBlocked(s)) {
                short vA = EdgeTable.edgePoints[(s << 1)];
                short vB = EdgeTable.edgePoints[(s << 1) + 1];
                // Vertex coordinates are whole units and are shifted left by 12 to match the
                // fixed-point point and radius.
                if (Geometry.pointNearSegment(x, z, radius, VertexTable.data[(vA << 1)] << 12, VertexTable.data[(vA << 1) + 1] << 12, VertexTable.data[(vB << 1)] << 12, VertexTable.data[(vB << 1) + 1] << 12)) {
                    return s;
                }
            }
            s++;
        }
        return -1;
    }

    public static final int findCrossingEdge(int leaf, int fx1, int fz1, int fx2, int fz2) {
        if (TargetFilter.tileMode == 0) {
            return -1;
        }
        // Shifting right by 12 brings the fixed-point endpoints to the whole-unit scale of the
        // vertex table and drops the fraction.
        int segX1 = fx1 >> 12, segZ1 = fz1 >> 12, segX2 = fx2 >> 12, segZ2 = fz2 >> 12;
        int s = startIndices[leaf];
        int n = counts[leaf];
        while (--n >= 0) {
            if (TargetFilter.isBlocked(s)) {
                short vA = EdgeTable.edgePoints[(s << 1)];
                short vB = EdgeTable.edgePoints[(s << 1) + 1];
                short aX = VertexTable.data[(vA << 1)];
                short aZ = VertexTable.data[(vA << 1) + 1];
                short bX = VertexTable.data[(vB << 1)];
                short bZ = VertexTable.data[(vB << 1) + 1];
                int sa1 = Geometry.sideOfLine(segX1, segZ1, aX, aZ, bZ - aZ, aX - bX);
                int sa2 = Geometry.sideOfLine(segX2, segZ2, aX, aZ, bZ - aZ, aX - bX);
                int sb1 = Geometry.sideOfLine(aX, aZ, segX1, segZ1, segZ2 - segZ1, segX1 - segX2);
                int sb2 = Geometry.sideOfLine(bX, bZ, segX1, segZ1, segZ2 - segZ1, segX1 - segX2);
                // The two segments count as crossing only when each one's endpoints fall on
                // different sides of the other's line, as sideOfLine reports them.
                if (sa1 != sa2 && sb1 != sb2) {
                    return s;
                }
            }
            s++;
        }
        return -1;
    }

    public static final int findEdgeInArea(int leaf, int ax, int az, int bx, int bz, int thickness) {
        if (TargetFilter.tileMode == 0) {
            return -1;
        }
        int s = startIndices[leaf];
        int n = counts[leaf];
        while (--n >= 0) {
            if (TargetFilter.isBlocked(s)) {
                short vA = EdgeTable.edgePoints[(s << 1)];
                short vB = EdgeTable.edgePoints[(s << 1) + 1];
                // thickness takes the place of a radius here; the vertices are scaled up by 12 as
                // in findEdgeNearPoint.
                if (Geometry.segmentHitsArea(VertexTable.data[(vA << 1)] << 12, VertexTable.data[(vA << 1) + 1] << 12, VertexTable.data[(vB << 1)] << 12, VertexTable.data[(vB << 1) + 1] << 12, ax, az, bx, bz, thickness)) {
                    return s;
                }
            }
            s++;
        }
        return -1;
    }

    public static final void computeBounds(int leaf, short[] buf, int off) {
        // The casts start maxZ and maxX at -32768 and minZ and minX at 32767, so the first vertex
        // replaces them. An empty leaf keeps these values, which gives a box whose maxima lie
        // below its minima.
        short maxZ = (short) 32768;
        short minZ = (short) 32767;
        short minX = (short) 32767;
        short maxX = (short) 32768;
        int s = startIndices[leaf];
        int n = counts[leaf];
        while (--n >= 0) {
            short vA = EdgeTable.edgePoints[(s << 1)];
            short vB = EdgeTable.edgePoints[(s << 1) + 1];
            // Both endpoints of every edge are folded in, so a vertex shared by two edges is
            // simply seen twice.
            maxZ = MathUtil.maxShort3(maxZ, VertexTable.data[(vA << 1) + 1], VertexTable.data[(vB << 1) + 1]);
            minZ = MathUtil.minShort3(minZ, VertexTable.data[(vA << 1) + 1], VertexTable.data[(vB << 1) + 1]);
            minX = MathUtil.minShort3(minX, VertexTable.data[(vA << 1)], VertexTable.data[(vB << 1)]);
            maxX = MathUtil.maxShort3(maxX, VertexTable.data[(vA << 1)], VertexTable.data[(vB << 1)]);
            s++;
        }
        // The order maxZ, minZ, minX, maxX matches what BoundTree.mergeChildBounds and
        // isChildInView read.
        buf[off] = maxZ;
        buf[off + 1] = minZ;
        buf[off + 2] = minX;
        buf[off + 3] = maxX;
    }
}
