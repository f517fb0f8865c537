import java.io.DataInputStream;
import java.io.IOException;

abstract class LevelData {
    public static short[] heights;

    public static short[] slopes;

    public static byte[] kinds;

    public static byte[] tileTypes;

    public static byte[] tileLevels;

    public static byte[] groups;

    public static byte[] tileFlags;

    public static byte[] marks;

    /**
     * Reads one level from the stream. EntityTable.load must have run first, because the last loop
     * sets bits in EntityTable.flags by tile kind.
     */
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        final int tiles;
        // The count is unsigned, so there can be 0 to 65535 tiles, and every per-tile array gets
        // this length.
        LevelData.heights = new short[tiles = dataInputStream.readUnsignedShort()];
        LevelData.slopes = new short[tiles];
        LevelData.kinds = new byte[tiles];
        LevelData.tileTypes = new byte[tiles];
        LevelData.tileLevels = new byte[tiles];
        LevelData.groups = new byte[tiles];
        LevelData.tileFlags = new byte[tiles];
        // Heights and slopes are interleaved per tile in the stream, as two signed shorts each.
        for (int i = 0; i < tiles; i++) {
            LevelData.heights[i] = dataInputStream.readShort();
            LevelData.slopes[i] = dataInputStream.readShort();
        }
        // The byte blocks follow in the stream as kinds, tileTypes, tileLevels, tileFlags, groups,
        // which differs from the allocation order above. Keep this order so it matches the data.
        dataInputStream.readFully(LevelData.kinds);
        dataInputStream.readFully(LevelData.tileTypes);
        dataInputStream.readFully(LevelData.tileLevels);
        dataInputStream.readFully(LevelData.tileFlags);
        dataInputStream.readFully(LevelData.groups);
        // marks is not in the stream, and every tile starts at -1.
        LevelData.marks = new byte[tiles];
        int n = tiles;
        while (--n >= 0) {
            LevelData.marks[n] = -1;
        }
        // Any kind or tile type other than -1 is used as an EntityTable index and gets bit 0x8,
        // the bit updatePositions looks for.
        for (int j = 0; j < tiles; j++) {
            if (LevelData.kinds[j] != -1) {
                final byte[] flags = TextureTable.flags;
                final byte kind = LevelData.kinds[j];
                flags[kind] |= 0x8;
            }
            if (LevelData.tileTypes[j] != -1) {
                final byte[] flags2 = TextureTable.flags;
                final byte tileType = LevelData.tileTypes[j];
                flags2[tileType] |= 0x8;
            }
        }
    }

    public static final void unload() {
        LevelData.heights = null;
        LevelData.slopes = null;
        LevelData.kinds = null;
        LevelData.tileTypes = null;
        LevelData.tileLevels = null;
        LevelData.tileFlags = null;
        LevelData.marks = null;
        LevelData.groups = null;
    }

    /**
     * Returns the lowest neighbour height that is strictly above tile n, or n's own height when no
     * neighbour is higher. Neighbours come in pairs at 2k and 2k+1 in TileMap.tileNeighbours and
     * are mapped through FrameTable.sequence. A pair with -1 on either side is skipped.
     */
    public static final short resolveHeight(final int n) {
        short minShort = 32767;
        int n4 = TileMap.tileFlags.length;
        while (--n4 >= 0) {
            if (TileMap.tileNeighbours[n4 << 1] != -1 && TileMap.tileNeighbours[(n4 << 1) + 1] != -1) {
                final short first = FrameTable.sequence[TileMap.tileNeighbours[n4 << 1]];
                final short second = FrameTable.sequence[TileMap.tileNeighbours[(n4 << 1) + 1]];
                if (first == n && LevelData.heights[second] > LevelData.heights[n]) {
                    minShort = MathUtil.minShort(minShort, LevelData.heights[second]);
                }
                if (second == n && LevelData.heights[first] > LevelData.heights[n]) {
                    minShort = MathUtil.minShort(minShort, LevelData.heights[first]);
                }
            }
        }
        if (minShort != 32767) {
            return minShort;
        }
        return LevelData.heights[n];
    }

    /**
     * Returns the highest height among n's neighbours, or -32768 when no complete pair contains n.
     */
    public static final short getMinBound(final int n) {
        short maxShort = -32768;
        int n4 = TileMap.tileFlags.length;
        while (--n4 >= 0) {
            if (TileMap.tileNeighbours[n4 << 1] != -1 && TileMap.tileNeighbours[(n4 << 1) + 1] != -1) {
                final short first = FrameTable.sequence[TileMap.tileNeighbours[n4 << 1]];
                final short second = FrameTable.sequence[TileMap.tileNeighbours[(n4 << 1) + 1]];
                if (first == n) {
                    maxShort = MathUtil.maxShort(maxShort, LevelData.heights[second]);
                }
                if (second == n) {
                    maxShort = MathUtil.maxShort(maxShort, LevelData.heights[first]);
                }
            }
        }
        return maxShort;
    }

    /**
     * Returns the lowest height among n's neighbours, or 32767 when no complete pair contains n.
     */
    public static final short getMaxBound(final int n) {
        short minShort = 32767;
        int n4 = TileMap.tileFlags.length;
        while (--n4 >= 0) {
            if (TileMap.tileNeighbours[n4 << 1] != -1 && TileMap.tileNeighbours[(n4 << 1) + 1] != -1) {
                final short first = FrameTable.sequence[TileMap.tileNeighbours[n4 << 1]];
                final short second = FrameTable.sequence[TileMap.tileNeighbours[(n4 << 1) + 1]];
                if (first == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.heights[second]);
                }
                if (second == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.heights[first]);
                }
            }
        }
        return minShort;
    }

    /**
     * Runs the same scan as getMaxBound over slopes, and returns 32767 when n has no neighbour.
     */
    public static final short getSlopeBound(final int n) {
        short minShort = 32767;
        int n4 = TileMap.tileFlags.length;
        while (--n4 >= 0) {
            if (TileMap.tileNeighbours[n4 << 1] != -1 && TileMap.tileNeighbours[(n4 << 1) + 1] != -1) {
                final short first = FrameTable.sequence[TileMap.tileNeighbours[n4 << 1]];
                final short second = FrameTable.sequence[TileMap.tileNeighbours[(n4 << 1) + 1]];
                if (first == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.slopes[second]);
                }
                if (second == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.slopes[first]);
                }
            }
        }
        return minShort;
    }

    /**
     * The height is cut to a short. This always returns false.
     */
    public static final boolean setHeight(final int n, final int n2) {
        LevelData.heights[n] = (short)n2;
        GameObjects.updateHeightsOnFace(n);
        return false;
    }

    /**
     * Returns false when any object in a bucket whose first face is n has n2 at or below
     * heights[n] plus stepSize >> 12. Objects with gridX 5 are skipped. Example: height 100 and
     * stepSize 20480 give 105, so n2 must be 106 or more.
     */
    public static final boolean isFreeAbove(final int n, final int n2) {
        int n3 = FaceIndex.count;
        while (--n3 >= 0) {
            if (FaceIndex.getSector(n3) == n) {
                int n4 = ObjectIndex.bucketCounts[n3];
                while (--n4 >= 0) {
                    final Actor actor;
                    if ((actor = ObjectIndex.buckets[n3][n4]).category != 5 && n2 <= LevelData.heights[n] + (actor.bodyHeight >> 12)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static final boolean setSlope(final int n, final int n2) {
        LevelData.slopes[n] = (short)n2;
        return false;
    }

    /**
     * Returns the tile level, 0 to 255, shifted left by 8. Flag 1 adds an offset of -20 to 20
     * seeded per tile and per 100 units of elapsedTime, so tiles differ. Flag 2 leaves the tile
     * out of the seed, so all such tiles change together. Flag 4 halves the level: 200 gives 100
     * << 8 = 25600.
     */
    public static final int getBrightness(final int n) {
        if (LevelData.tileFlags[n] == 1) {
            return MathUtil.clamp((LevelData.tileLevels[n] & 0xFF) + MathUtil.randomRangeSeeded(GameScreen.elapsedTime / 100 + n, -20, 20), 0, 255) << 8;
        }
        if (LevelData.tileFlags[n] == 2) {
            return MathUtil.clamp((LevelData.tileLevels[n] & 0xFF) + MathUtil.randomRangeSeeded(GameScreen.elapsedTime / 100, -20, 20), 0, 255) << 8;
        }
        if (LevelData.tileFlags[n] == 4) {
            return 50 * (LevelData.tileLevels[n] & 0xFF) / 100 << 8;
        }
        return (LevelData.tileLevels[n] & 0xFF) << 8;
    }

    /**
     * Returns the highest tile index whose unsigned group equals n, or -1.
     */
    public static final int indexOfTile(final int n) {
        int length = LevelData.groups.length;
        while (--length >= 0) {
            if ((LevelData.groups[length] & 0xFF) == n) {
                return length;
            }
        }
        return -1;
    }
}
