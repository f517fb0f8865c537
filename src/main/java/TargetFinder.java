/*
 * TargetFinder — Descends the BoundTree to find the first entity or edge hit
 * by a segment, and searches the game objects for entities near a point.
 *
 * The result of findTarget is stored in foundEdge / foundEntity.
 */
abstract class TargetFinder {

	static int foundEdge;
	static Actor  foundEntity;

	/**
	 * Searches the segment (px,pz)-(fx,fz) for an entity or edge.
	 * Stores the result in foundEntity or foundEdge and returns whether one was found.
	 */
	public static final boolean findTarget(int px, int pz, int fx, int fz) {
		foundEdge = -1;
		foundEntity = null;
		return findTargetNode(BoundTree.count - 1, px, pz, fx, fz);
	}

	/**
	 * Recursively walks the bound tree looking for an entity/edge match
	 * on (px,pz)-(fx,fz).  At leaves, checks nearby objects and edges.
	 */
	private static final boolean findTargetNode(int nodeIndex, int px, int pz, int fx, int fz) {
		// This check must come before the leaf test: -1 has bit 15 set and would otherwise be read
		// as leaf 0x7fff.
		if (nodeIndex == -1) {
			return false;
		}
		if ((nodeIndex & 0x8000) != 0) {
			// Leaf: find best entity at this position
			foundEntity = findClosestInLeaf(nodeIndex & 0x7fff, px, pz, fx, fz);
			if (foundEntity != null) {
				return true;
			}

			// No entity found at this leaf; check for crossing edge
			foundEdge = FaceIndex.findCrossingEdge(nodeIndex & 0x7fff, px, pz, fx, fz);
			if (foundEdge != -1) {
				return true;
			}
			return false;
		}

		// Determine which child(ren) to visit
		boolean startBehind = !BoundTree.isInFrontOfSplit(nodeIndex, px, pz);
		boolean endBehind = !BoundTree.isInFrontOfSplit(nodeIndex, fx, fz);

		if (findTargetNode(BoundTree.children[(nodeIndex << 1) + (startBehind ? 1 : 0)], px, pz, fx, fz)) {
			return true;
		}

		if (endBehind != startBehind) {
			if (findTargetNode(BoundTree.children[(nodeIndex << 1) + (endBehind ? 1 : 0)], px, pz, fx, fz)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Iterates the entity bucket at leafIndex and returns the closest entity
	 * satisfying {@link TargetFilter#isTargetable} that overlaps the segment.
	 */
	private static final Actor findClosestInLeaf(int leafIndex, int px, int pz, int fx, int fz) {
		// Kind 0 disables every search in this class.
		if (TargetFilter.kind == 0) {
			return null;
		}

		int bestDist = Integer.MAX_VALUE;
		Actor best = null;

		Actor[] bucket = ObjectIndex.buckets[leafIndex];
		int bucketCount = ObjectIndex.bucketCounts[leafIndex];

		while (--bucketCount >= 0) {
			Actor entity = bucket[bucketCount];
			if (!TargetFilter.isTargetable(entity)) {
				continue;
			}

			int ex = entity.position[0];
			int ez = entity.position[2];
			if (!Geometry.pointNearSegment(ex, ez, entity.radius, px, pz, fx, fz)) {
				continue;
			}
			int dist = FixedMath.fixedSquare(ex - px) + FixedMath.fixedSquare(ez - pz);
			if (dist >= bestDist) {
				continue;
			}

			bestDist = dist;
			best = entity;
		}

		return best;
	}

	/**
	 * Linear search through all active objects; returns the first one within
	 * its radius plus the search radius of (x,z).
	 */
	public static final Actor findFirstNear(int x, int z, int radius) {
		if (TargetFilter.kind == 0) {
			return null;
		}

		Actor[] objects = GameObjects.objects;
		int count = GameObjects.objectCount;

		// Returns the first match scanning from the highest index down; distances are not
		// compared.
		while (--count >= 0) {
			Actor entity = objects[count];
			if (!TargetFilter.isTargetable(entity)) {
				continue;
			}

			int ex = entity.position[0];
			int ez = entity.position[2];
			int entityRadius = entity.radius;
			int dx = ex - x;
			int dz = ez - z;
			// The cheap per-axis box test runs before the circle test on the squares.
			if (MathUtil.abs(dx) <= entityRadius + radius
					&& MathUtil.abs(dz) <= entityRadius + radius
					&& FixedMath.fixedSquare(dx) + FixedMath.fixedSquare(dz) < FixedMath.fixedSquare(radius + entityRadius)) {
				return entity;
			}
		}

		return null;
	}

	/*
	 * findAllNear — Collect all entities within their radius plus the search radius of (px, pz).
	 * Calls {@link TargetFilter#isTargetable} before the range test so filtered
	 * entities are skipped.
	 */
	public static final Actor[] findAllNear(int px, int pz, int radius) {
		if (TargetFilter.kind == 0) {
			// With kind 0 this returns null rather than an empty array, so callers must check for
			// null.
			return null;
		}

		Actor[] result = new Actor[0];
		Actor[] objects = GameObjects.objects;
		int count = GameObjects.objectCount;

		while (--count >= 0) {
			Actor entity = objects[count];
			if (!TargetFilter.isTargetable(entity)) {
				continue;
			}

			int ex = entity.position[0];
			int ez = entity.position[2];
			int entityRadius = entity.radius;
			int dx = ex - px;
			int dz = ez - pz;
			if (MathUtil.abs(dx) <= entityRadius + radius
					&& MathUtil.abs(dz) <= entityRadius + radius
					&& FixedMath.fixedSquare(dx) + FixedMath.fixedSquare(dz) < FixedMath.fixedSquare(radius + entityRadius)) {
				// The array grows by one per hit, copying each time.
				result = MathUtil.resizeObjectArray(result, result.length + 1);
				result[result.length - 1] = entity;
			}
		}

		return result;
	}
}
