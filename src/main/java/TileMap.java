import java.io.DataInputStream;
import java.io.IOException;

abstract class TileMap {
	
	public static byte[] tileFlags;
	public static short[] tileShapes;
	public static short[] tileNeighbours;
	public static byte[] tileTypes;
	public static byte[] tileVariants;
	public static short[] tileLinks;
	private static short[] tileLookup;

	/**
	 * Stream order: count, flags, 2*count neighbour varints, shapes with type and variant bytes,
	 * then 2*count link varints. The reads must keep this order.
	 */
	public static final void load(DataInputStream stream) throws IOException {
		int count;
		TileMap.tileFlags = new byte[count = stream.readUnsignedShort()];
		TileMap.tileShapes = new short[count];
		TileMap.tileNeighbours = new short[count << 1];
		TileMap.tileTypes = new byte[count];
		TileMap.tileVariants = new byte[count];
		TileMap.tileLinks = new short[count << 1];
		stream.readFully(TileMap.tileFlags);
		for (int i = 0; i < TileMap.tileNeighbours.length; i++) {
			// Stored plus one, so a stored 0 becomes -1, meaning no neighbour.
			TileMap.tileNeighbours[i] = (short) (MathUtil.readVarInt(stream) - 1);
		}
		for (int i = 0; i < count; i++) {
			TileMap.tileShapes[i] = stream.readShort();
			// Type and variant bytes are present only for non-zero shapes. Otherwise they stay 0.
			if (TileMap.tileShapes[i] != 0) {
				TileMap.tileTypes[i] = stream.readByte();
				TileMap.tileVariants[i] = stream.readByte();
			}
			// tileFlags is a signed byte, so a set top bit gives a negative group. Group 0 tiles
			// are never filtered out.
			int group = TileMap.tileFlags[i] >> 5;
			if (GameManager.groupMask != 0 && group != 0) {
				if ((group & GameManager.groupMask) == 0) {
					TileMap.tileShapes[i] = 0;
					TileMap.tileVariants[i] = TileMap.tileTypes[i] = 0;
				}
			}
		}
		for (int i = 0; i < TileMap.tileLinks.length; i++) {
			TileMap.tileLinks[i] = (short) MathUtil.readVarInt(stream);
		}
		TileMap.tileLookup = new short[count];
		for (int i = 0; i < count; i++) {
			TileMap.tileLookup[i] = EdgeTable.distance(TileMap.tileLinks[i << 1], TileMap.tileLinks[(i << 1) + 1]);
		}
	}
	
	public static final void unload() {
		TileMap.tileFlags = null;
		TileMap.tileShapes = null;
		TileMap.tileNeighbours = null;
		TileMap.tileTypes = null;
		TileMap.tileLinks = null;
	}
	
	public static final int getLinkedTile(int tile, int dir) {
		short link;
		if ((link = TileMap.tileNeighbours[(tile << 1) + dir]) == -1) {
			return -1;
		}
		return FrameTable.sequence[link];
	}
	
	public static final int getTileValue(int tile) {
		return TileMap.getTileWeight(tile, TileMap.tileTypes[tile]);
	}
	
	public static final int getTileWeight(int tile, int type) {
		if (type != 0) {
			return LevelData.indexOfTile(type);
		}
		return TileMap.getLinkedTile(tile, 1);
	}
	
	public static final int getMaxTileCost(int tile) {
		// Stays Integer.MIN_VALUE when both neighbours are -1, and getMinTileCost then stays
		// Integer.MAX_VALUE.
		int max = Integer.MIN_VALUE;
		if (TileMap.tileNeighbours[tile << 1] != -1) {
			max = MathUtil.max(max, LevelData.heights[FrameTable.sequence[TileMap.tileNeighbours[tile << 1]]]);
		}
		if (TileMap.tileNeighbours[(tile << 1) + 1] != -1) {
			max = MathUtil.max(max, LevelData.heights[FrameTable.sequence[TileMap.tileNeighbours[(tile << 1) + 1]]]);
		}
		return max;
	}
	
	public static final int getMinTileCost(int tile) {
		int min = Integer.MAX_VALUE;
		if (TileMap.tileNeighbours[tile << 1] != -1) {
			min = MathUtil.min(min, LevelData.slopes[FrameTable.sequence[TileMap.tileNeighbours[tile << 1]]]);
		}
		if (TileMap.tileNeighbours[(tile << 1) + 1] != -1) {
			min = MathUtil.min(min, LevelData.slopes[FrameTable.sequence[TileMap.tileNeighbours[(tile << 1) + 1]]]);
		}
		return min;
	}
	
	public static final void setTileVariant(int tile, int variant) {
		// Variant occupies bits 2 to 9. It is not masked, so values above 255 spill into bits 10
		// and up.
		TileMap.tileShapes[tile] = (short) (TileMap.tileShapes[tile] & ~0x3FC | variant << 2);
	}

	public static final void setTileClass(int tile, int cls) {
		// Class occupies bits 13 to 15. tryInteract tests 0x2000 and 0x8000 within it.
		TileMap.tileShapes[tile] = (short) (TileMap.tileShapes[tile] & ~0xE000 | cls << 13);
	}

	public static final void setTileType(int tile, int type) {
		TileMap.tileTypes[tile] = (byte) type;
	}
	
	public static final void setTileFlag(int tile, int flag) {
		TileMap.tileShapes[tile] = (short) (TileMap.tileShapes[tile] & ~0x1000 | flag << 12);
	}
	
	public static final boolean checkVisibility(int tile, int x, int z) {
		return Geometry.isInFrontOfLine(x, z, TileMap.tileLinks[tile << 1], TileMap.tileLinks[(tile << 1) + 1]);
	}
	
	public static final boolean isWalkable(int tile) {
		if ((TileMap.tileFlags[tile] & 0x2) != 0) {
			return false;
		}
		if (TileMap.tileNeighbours[tile << 1] == -1) {
			return false;
		}
		if (TileMap.tileNeighbours[(tile << 1) + 1] == -1) {
			return false;
		}
		// Walkable only with both neighbours present and the highest neighbour height strictly
		// below the lowest slope.
		if (TileMap.getMaxTileCost(tile) < TileMap.getMinTileCost(tile)) {
			return true;
		}
		return false;
	}

	public static final boolean isSwimmable(int tile) {
		if ((TileMap.tileFlags[tile] & 0x4) != 0) {
			return false;
		}
		if (TileMap.tileNeighbours[tile << 1] == -1) {
			return false;
		}
		if (TileMap.tileNeighbours[(tile << 1) + 1] == -1) {
			return false;
		}
		if (TileMap.getMaxTileCost(tile) < TileMap.getMinTileCost(tile)) {
			return true;
		}
		return false;
	}

}
