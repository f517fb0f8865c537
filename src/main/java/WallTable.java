/*
 * Reads per-tile wall data from a stream into parallel static arrays, then answers queries about a
 * tile's sides, floor and ceiling heights, target face and passability. load must run before any
 * query. Each tile owns two entries in tileSides and tileVertices, at 2*tile and 2*tile+1. Side
 * entries lead through SideTable.faces to LevelData's height arrays, and the setters pack fields
 * into bits of tileShapes.
 */
import java.io.DataInputStream;
import java.io.IOException;

abstract class WallTable {
	
	public static byte[] tileFlags;
	public static short[] tileShapes;
	public static short[] tileSides;
	public static byte[] tileTypes;
	public static byte[] tileVariants;
	public static short[] tileVertices;
	/**
	 * One per tile, the EdgeTable.distance of the tile's two vertex entries, filled at the end of
	 * load.
	 */
	private static short[] tileLengths;

	/**
	 * Stream order: count, flags, 2*count side varints, shapes with type and variant bytes, then
	 * 2*count vertex varints. The reads must keep this order.
	 */
	public static final void load(DataInputStream stream) throws IOException {
		int count = stream.readUnsignedShort();
		WallTable.tileFlags = new byte[count];
		WallTable.tileShapes = new short[count];
		WallTable.tileSides = new short[count << 1];
		WallTable.tileTypes = new byte[count];
		WallTable.tileVariants = new byte[count];
		WallTable.tileVertices = new short[count << 1];
		stream.readFully(WallTable.tileFlags);
		for (int i = 0; i < WallTable.tileSides.length; i++) {
			// Stored plus one, so a stored 0 becomes -1, meaning no side.
			WallTable.tileSides[i] = (short) (MathUtil.readVarInt(stream) - 1);
		}
		for (int i = 0; i < count; i++) {
			WallTable.tileShapes[i] = stream.readShort();
			if (WallTable.tileShapes[i] != 0) {
				WallTable.tileTypes[i] = stream.readByte();
				WallTable.tileVariants[i] = stream.readByte();
			}
			// Top three bits of the flag byte; the shift keeps the sign, so a flag with bit 7 set
			// gives a negative group. For example flags 0x60 give group 3, kept under groupMask 1
			// (3 & 1 = 1) but cleared under groupMask 4.
			int group = WallTable.tileFlags[i] >> 5;
			// A groupMask of 0, or a tile in group 0, keeps the tile whatever its group.
			if (GameManager.groupMask != 0 && group != 0) {
				if ((group & GameManager.groupMask) == 0) {
					WallTable.tileShapes[i] = 0;
					WallTable.tileTypes[i] = 0;
					WallTable.tileVariants[i] = 0;
				}
			}
		}
		for (int i = 0; i < WallTable.tileVertices.length; i++) {
			WallTable.tileVertices[i] = (short) MathUtil.readVarInt(stream);
		}
		// Computed only after every vertex has been read, since each length needs both of the
		// tile's vertex entries.
		WallTable.tileLengths = new short[count];
		for (int i = 0; i < count; i++) {
			WallTable.tileLengths[i] = EdgeTable.distance(WallTable.tileVertices[i << 1], WallTable.tileVertices[(i << 1) + 1]);
		}
	}
	
	public static final void unload() {
		WallTable.tileFlags = null;
		WallTable.tileShapes = null;
		WallTable.tileSides = null;
		WallTable.tileTypes = null;
		WallTable.tileVertices = null;
	}
	
	/**
	 * side is 0 or 1; returns -1 when that side is absent, otherwise the face its side entry maps
	 * to.
	 */
	public static final int getSideFace(int tile, int side) {
		short sideId = WallTable.tileSides[(tile << 1) + side];
		if (sideId == -1) {
			return -1;
		}
		return SideTable.faces[sideId];
	}
	
	public static final int getTileTargetFace(int tile) {
		return WallTable.getTargetFace(tile, WallTable.tileTypes[tile]);
	}
	
	/**
	 * A nonzero type selects a face through LevelData.lastIndexOfGroup; type 0 falls back to the
	 * face on side 1, which may be -1.
	 */
	public static final int getTargetFace(int tile, int type) {
		if (type != 0) {
			return LevelData.lastIndexOfGroup(type);
		}
		return WallTable.getSideFace(tile, 1);
	}
	
	public static final int getHighestFloor(int tile) {
		// Stays Integer.MIN_VALUE when both sides are -1, and getLowestCeiling then stays
		// Integer.MAX_VALUE.
		int max = Integer.MIN_VALUE;
		if (WallTable.tileSides[tile << 1] != -1) {
			max = MathUtil.max(max, LevelData.floorHeights[SideTable.faces[WallTable.tileSides[tile << 1]]]);
		}
		if (WallTable.tileSides[(tile << 1) + 1] != -1) {
			max = MathUtil.max(max, LevelData.floorHeights[SideTable.faces[WallTable.tileSides[(tile << 1) + 1]]]);
		}
		return max;
	}
	
	public static final int getLowestCeiling(int tile) {
		int min = Integer.MAX_VALUE;
		if (WallTable.tileSides[tile << 1] != -1) {
			min = MathUtil.min(min, LevelData.ceilingHeights[SideTable.faces[WallTable.tileSides[tile << 1]]]);
		}
		if (WallTable.tileSides[(tile << 1) + 1] != -1) {
			min = MathUtil.min(min, LevelData.ceilingHeights[SideTable.faces[WallTable.tileSides[(tile << 1) + 1]]]);
		}
		return min;
	}
	
	public static final void setTileCommand(int tile, int command) {
		// The command occupies bits 2 to 9. It is not masked, so values above 255 spill into bits
		// 10 and up.
		WallTable.tileShapes[tile] = (short) (WallTable.tileShapes[tile] & ~0x3FC | command << 2);
	}

	public static final void setTileClass(int tile, int cls) {
		// The class fills bits 13 to 15, so cls 5 sets 0xA000; like the command it is not masked,
		// and the cast to short drops bits above 15.
		WallTable.tileShapes[tile] = (short) (WallTable.tileShapes[tile] & ~0xE000 | cls << 13);
	}

	public static final void setTileType(int tile, int type) {
		WallTable.tileTypes[tile] = (byte) type;
	}
	
	public static final void setTileFlag(int tile, int flag) {
		// The flag takes bit 12 alone, so only 0 or 1 leaves the other bits unchanged.
		WallTable.tileShapes[tile] = (short) (WallTable.tileShapes[tile] & ~0x1000 | flag << 12);
	}
	
	public static final boolean isOnFrontSide(int tile, int x, int z) {
		return Geometry.isInFrontOfLine(x, z, WallTable.tileVertices[tile << 1], WallTable.tileVertices[(tile << 1) + 1]);
	}
	
	/**
	 * Flag bit 0x2 blocks walking; isSwimmable follows the same rules but checks bit 0x4.
	 */
	public static final boolean isWalkable(int tile) {
		if ((WallTable.tileFlags[tile] & 0x2) != 0) {
			return false;
		}
		if (WallTable.tileSides[tile << 1] == -1) {
			return false;
		}
		if (WallTable.tileSides[(tile << 1) + 1] == -1) {
			return false;
		}
		// Walkable only with both sides present and the highest floor strictly below the lowest
		// ceiling.
		if (WallTable.getHighestFloor(tile) < WallTable.getLowestCeiling(tile)) {
			return true;
		}
		return false;
	}

	public static final boolean isSwimmable(int tile) {
		if ((WallTable.tileFlags[tile] & 0x4) != 0) {
			return false;
		}
		if (WallTable.tileSides[tile << 1] == -1) {
			return false;
		}
		if (WallTable.tileSides[(tile << 1) + 1] == -1) {
			return false;
		}
		if (WallTable.getHighestFloor(tile) < WallTable.getLowestCeiling(tile)) {
			return true;
		}
		return false;
	}

}
