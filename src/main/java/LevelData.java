import java.io.DataInputStream;
import java.io.IOException;

abstract class LevelData {
    public static short[] floorHeights;

    public static short[] ceilingHeights;

    public static byte[] floorTextures;

    public static byte[] ceilingTextures;

    public static byte[] lightLevels;

    public static byte[] groups;

    public static byte[] effectTypes;

    public static byte[] taskSlots;

    /**
     * Reads one level from the stream. EntityTable.load must have run first, because the last loop
     * sets bits in EntityTable.flags by tile kind.
     */
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        final int tiles;
        // The count is unsigned, so there can be 0 to 65535 tiles, and every per-tile array gets
        // this length.
        LevelData.floorHeights = new short[tiles = dataInputStream.readUnsignedShort()];
        LevelData.ceilingHeights = new short[tiles];
        LevelData.floorTextures = new byte[tiles];
        LevelData.ceilingTextures = new byte[tiles];
        LevelData.lightLevels = new byte[tiles];
        LevelData.groups = new byte[tiles];
        LevelData.effectTypes = new byte[tiles];
        // Heights and slopes are interleaved per tile in the stream, as two signed shorts each.
        for (int i = 0; i < tiles; i++) {
            LevelData.floorHeights[i] = dataInputStream.readShort();
            LevelData.ceilingHeights[i] = dataInputStream.readShort();
        }
        // The byte blocks follow in the stream as kinds, tileTypes, tileLevels, tileFlags, groups,
        // which differs from the allocation order above. Keep this order so it matches the data.
        dataInputStream.readFully(LevelData.floorTextures);
        dataInputStream.readFully(LevelData.ceilingTextures);
        dataInputStream.readFully(LevelData.lightLevels);
        dataInputStream.readFully(LevelData.effectTypes);
        dataInputStream.readFully(LevelData.groups);
        // marks is not in the stream, and every tile starts at -1.
        LevelData.taskSlots = new byte[tiles];
        int n = tiles;
        while (--n >= 0) {
            LevelData.taskSlots[n] = -1;
        }
        // Any kind or tile type other than -1 is used as an EntityTable index and gets bit 0x8,
        // the bit updatePositions looks for.
        for (int j = 0; j < tiles; j++) {
            if (LevelData.floorTextures[j] != -1) {
                final byte[] flags = TextureTable.flags;
                final byte kind = LevelData.floorTextures[j];
                flags[kind] |= 0x8;
            }
            if (LevelData.ceilingTextures[j] != -1) {
                final byte[] flags2 = TextureTable.flags;
                final byte tileType = LevelData.ceilingTextures[j];
                flags2[tileType] |= 0x8;
            }
        }
    }

    public static final void unload() {
        LevelData.floorHeights = null;
        LevelData.ceilingHeights = null;
        LevelData.floorTextures = null;
        LevelData.ceilingTextures = null;
        LevelData.lightLevels = null;
        LevelData.effectTypes = null;
        LevelData.taskSlots = null;
        LevelData.groups = null;
    }

    /**
     * Returns the lowest neighbour height that is strictly above tile n, or n's own height when no
     * neighbour is higher. Neighbours come in pairs at 2k and 2k+1 in TileMap.tileNeighbours and
     * are mapped through FrameTable.sequence. A pair with -1 on either side is skipped.
     */
    public static final short getNextHigherFloor(final int n) {
        short minShort = 32767;
        int n4 = WallTable.tileFlags.length;
        while (--n4 >= 0) {
            if (WallTable.tileSides[n4 << 1] != -1 && WallTable.tileSides[(n4 << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[n4 << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(n4 << 1) + 1]];
                if (first == n && LevelData.floorHeights[second] > LevelData.floorHeights[n]) {
                    minShort = MathUtil.minShort(minShort, LevelData.floorHeights[second]);
                }
                if (second == n && LevelData.floorHeights[first] > LevelData.floorHeights[n]) {
                    minShort = MathUtil.minShort(minShort, LevelData.floorHeights[first]);
                }
            }
        }
        if (minShort != 32767) {
            return minShort;
        }
        return LevelData.floorHeights[n];
    }

    /**
     * Returns the highest height among n's neighbours, or -32768 when no complete pair contains n.
     */
    public static final short getHighestNeighbourFloor(final int n) {
        short maxShort = -32768;
        int n4 = WallTable.tileFlags.length;
        while (--n4 >= 0) {
            if (WallTable.tileSides[n4 << 1] != -1 && WallTable.tileSides[(n4 << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[n4 << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(n4 << 1) + 1]];
                if (first == n) {
                    maxShort = MathUtil.maxShort(maxShort, LevelData.floorHeights[second]);
                }
                if (second == n) {
                    maxShort = MathUtil.maxShort(maxShort, LevelData.floorHeights[first]);
                }
            }
        }
        return maxShort;
    }

    /**
     * Returns the lowest height among n's neighbours, or 32767 when no complete pair contains n.
     */
    public static final short getLowestNeighbourFloor(final int n) {
        short minShort = 32767;
        int n4 = WallTable.tileFlags.length;
        while (--n4 >= 0) {
            if (WallTable.tileSides[n4 << 1] != -1 && WallTable.tileSides[(n4 << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[n4 << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(n4 << 1) + 1]];
                if (first == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.floorHeights[second]);
                }
                if (second == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.floorHeights[first]);
                }
            }
        }
        return minShort;
    }

    /**
     * Runs the same scan as getMaxBound over slopes, and returns 32767 when n has no neighbour.
     */
    public static final short getLowestNeighbourCeiling(final int n) {
        short minShort = 32767;
        int n4 = WallTable.tileFlags.length;
        while (--n4 >= 0) {
            if (WallTable.tileSides[n4 << 1] != -1 && WallTable.tileSides[(n4 << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[n4 << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(n4 << 1) + 1]];
                if (first == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.ceilingHeights[second]);
                }
                if (second == n) {
                    minShort = MathUtil.minShort(minShort, LevelData.ceilingHeights[first]);
                }
            }
        }
        return minShort;
    }

    /**
     * The height is cut to a short. This always returns false.
     */
    public static final boolean setFloorHeight(final int n, final int n2) {
        LevelData.floorHeights[n] = (short)n2;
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
                    if ((actor = ObjectIndex.buckets[n3][n4]).category != 5 && n2 <= LevelData.floorHeights[n] + (actor.bodyHeight >> 12)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static final boolean setCeilingHeight(final int n, final int n2) {
        LevelData.ceilingHeights[n] = (short)n2;
        return false;
    }

    /**
     * Returns the tile level, 0 to 255, shifted left by 8. Flag 1 adds an offset of -20 to 20
     * seeded per tile and per 100 units of elapsedTime, so tiles differ. Flag 2 leaves the tile
     * out of the seed, so all such tiles change together. Flag 4 halves the level: 200 gives 100
     * << 8 = 25600.
     */
    public static final int getBrightness(final int n) {
        if (LevelData.effectTypes[n] == 1) {
            return MathUtil.clamp((LevelData.lightLevels[n] & 0xFF) + MathUtil.randomRangeSeeded(GameScreen.elapsedTime / 100 + n, -20, 20), 0, 255) << 8;
        }
        if (LevelData.effectTypes[n] == 2) {
            return MathUtil.clamp((LevelData.lightLevels[n] & 0xFF) + MathUtil.randomRangeSeeded(GameScreen.elapsedTime / 100, -20, 20), 0, 255) << 8;
        }
        if (LevelData.effectTypes[n] == 4) {
            return 50 * (LevelData.lightLevels[n] & 0xFF) / 100 << 8;
        }
        return (LevelData.lightLevels[n] & 0xFF) << 8;
    }

    /**
     * Returns the highest tile index whose unsigned group equals n, or -1.
     */
    public static final int lastIndexOfGroup(final int n) {
        int length = LevelData.groups.length;
        while (--length >= 0) {
            if ((LevelData.groups[length] & 0xFF) == n) {
                return length;
            }
        }
        return -1;
    }
}
