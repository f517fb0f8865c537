/**
 * 2D (x, z) tests for the bound tree, collision, picking and the view edges. A line through A
 * with normal n has D(P) = (Px - Ax) * nx + (Pz - Az) * nz; callers pass n = (Bz - Az, Ax - Bx)
 * for a line A to B, and D > 0 is its front (side 0, the side its wall is seen from, child 0 of
 * a tree node). Products are taken in long, since fixed-point coordinates overflow int.
 */
abstract class Geometry {

	/**
	 * True when P lies on the front of the line, D > 0.
	 */
	public static final boolean isLeftOfEdge(int px, int pz, int ax, int az, int nx, int nz) {
		return (long) (px - ax) * nx + (long) (pz - az) * nz > 0;
	}

	/**
	 * The sign of D: 1 in front, -1 behind, 0 on the line.
	 */
	public static final int sideOfLine(int px, int pz, int ax, int az, int nx, int nz) {
		long d = (long) (px - ax) * nx + (long) (pz - az) * nz;
		return d > 0 ? 1 : d < 0 ? -1 : 0;
	}

	/**
	 * Front test of the fixed-point point (x, z) against the line through vertices vA to vB, in
	 * whole units like CameraTransform.isOnRightSide.
	 */
	public static final boolean isInFrontOfLine(int x, int z, int vA, int vB) {
		short aX = VertexTable.data[vA << 1];
		short aZ = VertexTable.data[(vA << 1) + 1];
		short bX = VertexTable.data[vB << 1];
		short bZ = VertexTable.data[(vB << 1) + 1];
		return isLeftOfEdge(x >> 12, z >> 12, aX, aZ, bZ - aZ, aX - bX);
	}

	/**
	 * Half-plane test through (ox, oz) with a 16.16 normal: (x - ox) * nx + (z - oz) * nz > 0.
	 */
	public static final boolean isOnPositiveSide(int x, int z, int ox, int oz, int nx, int nz) {
		return (long) (x - ox) * nx + (long) (z - oz) * nz > 0;
	}

	/**
	 * True when the disc of radius r at (x, z) reaches the infinite line AB.
	 */
	public static final boolean pointInSlab(int x, int z, int r, int ax, int az, int bx, int bz) {
		long reach = (long) r * AngleMath.vectorLength(bx - ax, bz - az);
		long d = cross(x, z, ax, az, bx, bz);
		return d < reach && -d < reach;
	}

	/**
	 * True when the move P to F, widened by r, reaches the infinite line AB: the ends lie on
	 * different sides, or either end is nearer than r. The line's distance along the move is
	 * linear, so the ends bound it.
	 */
	public static final boolean areaContainsSegment(int ax, int az, int bx, int bz, int px, int pz, int fx, int fz, int r) {
		long reach = (long) r * AngleMath.vectorLength(bx - ax, bz - az);
		long dP = cross(px, pz, ax, az, bx, bz);
		long dF = cross(fx, fz, ax, az, bx, bz);
		return (dP > 0) != (dF > 0) || (dP < reach && -dP < reach) || (dF < reach && -dF < reach);
	}

	/**
	 * True when (x, z) is nearer than r to the segment AB (ends included).
	 */
	public static final boolean pointNearSegment(int x, int z, int r, int ax, int az, int bx, int bz) {
		long dx = bx - ax;
		long dz = bz - az;
		long t = (x - ax) * dx + (z - az) * dz;
		long length2 = dx * dx + dz * dz;
		// Past either end the nearest point is that end.
		if (t <= 0) {
			return near(x - ax, z - az, r);
		}
		if (t >= length2) {
			return near(x - bx, z - bz, r);
		}
		long reach = (long) r * AngleMath.vectorLength(bx - ax, bz - az);
		long d = cross(x, z, ax, az, bx, bz);
		return d < reach && -d < reach;
	}

	/**
	 * True when the move P to F, widened by r, touches the segment AB: the two cross, or an end
	 * of either is nearer than r to the other.
	 */
	public static final boolean segmentHitsArea(int ax, int az, int bx, int bz, int px, int pz, int fx, int fz, int r) {
		long dP = cross(px, pz, ax, az, bx, bz);
		long dF = cross(fx, fz, ax, az, bx, bz);
		long dA = cross(ax, az, px, pz, fx, fz);
		long dB = cross(bx, bz, px, pz, fx, fz);
		if ((dP > 0 && dF < 0 || dP < 0 && dF > 0) && (dA > 0 && dB < 0 || dA < 0 && dB > 0)) {
			return true;
		}
		return pointNearSegment(px, pz, r, ax, az, bx, bz) || pointNearSegment(fx, fz, r, ax, az, bx, bz)
				|| pointNearSegment(ax, az, r, px, pz, fx, fz) || pointNearSegment(bx, bz, r, px, pz, fx, fz);
	}

	/**
	 * D(P) for the line A to B, which is the distance of P times the length of AB.
	 */
	private static final long cross(int px, int pz, int ax, int az, int bx, int bz) {
		return (long) (px - ax) * (bz - az) + (long) (pz - az) * (ax - bx);
	}

	private static final boolean near(long dx, long dz, int r) {
		return dx * dx + dz * dz < (long) r * r;
	}
}
