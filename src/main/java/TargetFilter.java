/**
 * Holds static filter settings used to test actors and map edges. configure sets the tile mode and
 * actor kind and clears the excluded actor. isTargetable matches actors against kind. isBlocked
 * decides from tileMode and the edge's tile shape whether an edge stops movement. In mode 4
 * isBlocked reads movingActor, so that field must be set first.
 */
abstract class TargetFilter
{
	static int kind;
	private static Actor excluded;
	static Actor movingActor;
	static int tileMode;

	public static final void configure(int newTileMode, int newKind) {
		tileMode = newTileMode;
		kind = newKind;
		excluded = null;
	}

	public static final void setExcluded(Actor actor) {
		excluded = actor;
	}

	public static final boolean isTargetable(Actor actor) {
		if (actor == excluded) {
			return false;
		} else if ((actor.flags & 32) != 0) {
			return false;
		} else if (kind == 0) {
			return false;
		} else if (kind == 2) {
			return actor.category == 2;
		} else if (kind == 3) {
			return actor.category == 2 && actor.subtype != 0;
		} else if (kind == 1) {
			return actor.category == 3;
		} else if (kind == 4) {
			return actor.category == 2;
		} else {
			// Every other kind casts to Villager. The && means the cast only happens for actors
			// with category 2.
			return actor.category == 2 && !((Villager) actor).isAiControlled();
		}
	}

	public static boolean isBlocked(int edge) {
		short tile = EdgeTable.edgeLine[edge];
		// An edge with no tile never blocks.
		if (tile == -1) {
			return false;
		} else if (tileMode == 0) {
			return false;
		} else if (tileMode == 7) {
			return true;
		} else if (tileMode == 1) {
			// Ignoring bit 4096, any shape bit blocks, but only when bits 8192 and 32768 are both
			// clear or only 32768 is set.
			return (WallTable.tileShapes[tile] & -4097) != 0 && ((WallTable.tileShapes[tile] & 40960) == 0 || (WallTable.tileShapes[tile] & 40960) == 32768);
		} else if (tileMode == 2) {
			// Blocks any nonzero shape with exactly one of bits 8192 or 32768.
			return WallTable.tileShapes[tile] != 0 && ((WallTable.tileShapes[tile] & 40960) == 8192 || (WallTable.tileShapes[tile] & 40960) == 32768);
		} else if (tileMode == 4) {
			return !movingActor.canStep(tile, EdgeTable.edgeFlipped[edge]);
		} else if (tileMode == 5) {
			return !WallTable.isWalkable(tile);
		} else if (tileMode == 6) {
			return !WallTable.isSwimmable(tile);
		} else if (WallTable.getHighestFloor(tile) >= WallTable.getLowestCeiling(tile)) {
			return true;
		} else {
			return (WallTable.tileFlags[tile] & 1) != 0;
		}
	}
}
