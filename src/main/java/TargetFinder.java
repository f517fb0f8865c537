/*
 * TargetFinder — Descends the BoundTree to find the first entity or face hit
 * by a segment, and searches the game objects for entities near a point.
 *
 * The result of findTarget is stored in foundId / foundEntity.
 */
abstract class TargetFinder {

	static int foundEdge;
	static Actor  foundEntity;

	/**
	 * Searches the segment (px,pz)-(fx,fz) for an entity or face.
	 * Stores the result in foundEntity or foundId and returns whether one was found.
	 */
	public static final boolean findTarget(int px, int pz, int fx, int fz) {
		foundEdge = -1;
		foundEntity = null;
		return findTargetNode(BoundTree.count - 1, px, pz, fx, fz);
	}

	/**
	 * Recursively walks the bound tree looking for an entity/face match
	 * on (px,pz)-(fx,fz).  At leaves, checks nearby objects and faces.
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

			// No entity found at this leaf; check for crossing face
			foundEdge = FaceIndex.findCrossingEdge(nodeIndex & 0x7fff, px, pz, fx, fz);
			if (foundEdge != -1) {
				return true;
			}
			return false;
		}

		// Determine which child(ren) to visit
		boolean gt1 = !BoundTree.isInFrontOfSplit(nodeIndex, px, pz);
		boolean gt2 = !BoundTree.isInFrontOfSplit(nodeIndex, fx, fz);

		boolean found = findTargetNode(BoundTree.children[(nodeIndex << 1) + (gt1 ? 1 : 0)], px, pz, fx, fz);
		if (found) {
			return found;
		}

		if (gt2 != gt1) {
			found = findTargetNode(BoundTree.children[(nodeIndex << 1) + (gt2 ? 1 : 0)], px, pz, fx, fz);
			if (found) {
				return found;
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

		Actor[] staticObjs = ObjectIndex.buckets[leafIndex];
		int staticCount = ObjectIndex.bucketCounts[leafIndex];

		int dist;
		while (--staticCount >= 0) {
			Actor entity;
			if (!TargetFilter.isTargetable((entity = staticObjs[staticCount]))) {
				continue;
			}

			int ex = entity.position[0];
			int ez = entity.position[2];
			if (!Geometry.pointNearSegment(ex, ez, entity.radius, px, pz, fx, fz)
					|| (dist = FixedMath.fixedSquare(ex - px) + FixedMath.fixedSquare(ez - pz)) >= bestDist) {
				continue;
			}

			bestDist = dist;
			best = entity;
		}

		return best;
	}

	/**
	 * Linear search through all active objects; returns the first one within
	 * its range plus the search radius of (x,z).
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
			Actor entity;
			if (!TargetFilter.isTargetable((entity = objects[count]))) {
				continue;
			}

			int ex = entity.position[0];
			int ez = entity.position[2];
			int obbRange = entity.radius;
			int dx = ex - x;
			int dz = ez - z;
			// The cheap per-axis box test runs before the circle test on the squares.
			if (MathUtil.abs(dx) <= obbRange + radius
					&& MathUtil.abs(dz) <= obbRange + radius
					&& FixedMath.fixedSquare(dx) + FixedMath.fixedSquare(dz) < FixedMath.fixedSquare(radius + obbRange)) {
				return entity;
			}
		}

		return null;
	}

	/*
	 * findAllNear — Collect all entities within their range plus level of (px, pz).
	 * Calls {@link TargetFilter#isTargetable} before the range test so filtered
	 * entities are skipped.
	 */
	public static final Actor[] findAllNear(int px, int pz, int level) {
		if (TargetFilter.kind == 0) {
			// With kind 0 this returns null rather than an empty array, so callers must check for
			// null.
			return null;
		}

		Actor[] result = new Actor[0];
		Actor[] objects = GameObjects.objects;
		int count = GameObjects.objectCount;

		while (--count >= 0) {
			Actor entity;
			if (!TargetFilter.isTargetable((entity = objects[count]))) {
				continue;
			}

			int ex = entity.position[0];
			int ez = entity.position[2];
			int obbRange = entity.radius;
			int dx = ex - px;
			int dz = ez - pz;
			if (MathUtil.abs(dx) <= obbRange + level
					&& MathUtil.abs(dz) <= obbRange + level
					&& FixedMath.fixedSquare(dx) + FixedMath.fixedSquare(dz) < FixedMath.fixedSquare(level + obbRange)) {
				// The array grows by one per hit, copying each time.
				result = MathUtil.resizeObjectArray(result, result.length + 1);
				result[result.length - 1] = entity;
			}
		}

		return result;
	}
}
