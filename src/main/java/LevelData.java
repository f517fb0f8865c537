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
     * Reads one level from the stream. TextureTable.load must have run first, because the last loop
     * sets bits in TextureTable.flags by floor and ceiling texture.
     */
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        final int count = dataInputStream.readUnsignedShort();
        // The count is unsigned, so there can be 0 to 65535 faces, and every per-face array gets
        // this length.
        LevelData.floorHeights = new short[count];
        LevelData.ceilingHeights = new short[count];
        LevelData.floorTextures = new byte[count];
        LevelData.ceilingTextures = new byte[count];
        LevelData.lightLevels = new byte[count];
        LevelData.groups = new byte[count];
        LevelData.effectTypes = new byte[count];
        // Floor and ceiling heights are interleaved per face in the stream, two signed shorts each.
        for (int i = 0; i < count; i++) {
            LevelData.floorHeights[i] = dataInputStream.readShort();
            LevelData.ceilingHeights[i] = dataInputStream.readShort();
        }
        // The byte blocks follow in the stream as floorTextures, ceilingTextures, lightLevels,
        // effectTypes, groups, which differs from the allocation order above. Keep this order so it
        // matches the data.
        dataInputStream.readFully(LevelData.floorTextures);
        dataInputStream.readFully(LevelData.ceilingTextures);
        dataInputStream.readFully(LevelData.lightLevels);
        dataInputStream.readFully(LevelData.effectTypes);
        dataInputStream.readFully(LevelData.groups);
        // taskSlots is not in the stream, and every face starts at -1.
        LevelData.taskSlots = new byte[count];
        int n = count;
        while (--n >= 0) {
            LevelData.taskSlots[n] = -1;
        }
        // Any floor or ceiling texture other than -1 is used as a TextureTable index and gets bit
        // 0x8, the bit updateScroll looks for.
        for (int j = 0; j < count; j++) {
            if (LevelData.floorTextures[j] != -1) {
                TextureTable.flags[LevelData.floorTextures[j]] |= 0x8;
            }
            if (LevelData.ceilingTextures[j] != -1) {
                TextureTable.flags[LevelData.ceilingTextures[j]] |= 0x8;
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
     * Returns the lowest neighbour height that is strictly above face, or its own height when no
     * neighbour is higher. Neighbours come in pairs at 2k and 2k+1 in WallTable.tileSides and are
     * mapped through SideTable.faces. A pair with -1 on either side is skipped.
     */
    public static final short getNextHigherFloor(final int face) {
        short nextHigher = Short.MAX_VALUE;
        int wall = WallTable.tileFlags.length;
        while (--wall >= 0) {
            if (WallTable.tileSides[wall << 1] != -1 && WallTable.tileSides[(wall << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[wall << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(wall << 1) + 1]];
                if (first == face && LevelData.floorHeights[second] > LevelData.floorHeights[face]) {
                    nextHigher = MathUtil.minShort(nextHigher, LevelData.floorHeights[second]);
                }
                if (second == face && LevelData.floorHeights[first] > LevelData.floorHeights[face]) {
                    nextHigher = MathUtil.minShort(nextHigher, LevelData.floorHeights[first]);
                }
            }
        }
        if (nextHigher != Short.MAX_VALUE) {
            return nextHigher;
        }
        return LevelData.floorHeights[face];
    }

    /**
     * Returns the highest height among face's neighbours, or -32768 when no complete pair contains
     * face.
     */
    public static final short getHighestNeighbourFloor(final int face) {
        short highest = Short.MIN_VALUE;
        int wall = WallTable.tileFlags.length;
        while (--wall >= 0) {
            if (WallTable.tileSides[wall << 1] != -1 && WallTable.tileSides[(wall << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[wall << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(wall << 1) + 1]];
                if (first == face) {
                    highest = MathUtil.maxShort(highest, LevelData.floorHeights[second]);
                }
                if (second == face) {
                    highest = MathUtil.maxShort(highest, LevelData.floorHeights[first]);
                }
            }
        }
        return highest;
    }

    /**
     * Returns the lowest height among face's neighbours, or 32767 when no complete pair contains
     * face.
     */
    public static final short getLowestNeighbourFloor(final int face) {
        short lowest = Short.MAX_VALUE;
        int wall = WallTable.tileFlags.length;
        while (--wall >= 0) {
            if (WallTable.tileSides[wall << 1] != -1 && WallTable.tileSides[(wall << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[wall << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(wall << 1) + 1]];
                if (first == face) {
                    lowest = MathUtil.minShort(lowest, LevelData.floorHeights[second]);
                }
                if (second == face) {
                    lowest = MathUtil.minShort(lowest, LevelData.floorHeights[first]);
                }
            }
        }
        return lowest;
    }

    /**
     * Runs the same scan as getLowestNeighbourFloor over ceilingHeights, and returns 32767 when
     * face has no neighbour.
     */
    public static final short getLowestNeighbourCeiling(final int face) {
        short lowest = Short.MAX_VALUE;
        int wall = WallTable.tileFlags.length;
        while (--wall >= 0) {
            if (WallTable.tileSides[wall << 1] != -1 && WallTable.tileSides[(wall << 1) + 1] != -1) {
                final short first = SideTable.faces[WallTable.tileSides[wall << 1]];
                final short second = SideTable.faces[WallTable.tileSides[(wall << 1) + 1]];
                if (first == face) {
                    lowest = MathUtil.minShort(lowest, LevelData.ceilingHeights[second]);
                }
                if (second == face) {
                    lowest = MathUtil.minShort(lowest, LevelData.ceilingHeights[first]);
                }
            }
        }
        return lowest;
    }

    /**
     * The height is cut to a short. This always returns false.
     */
    public static final boolean setFloorHeight(final int face, final int height) {
        LevelData.floorHeights[face] = (short)height;
        GameObjects.updateHeightsOnFace(face);
        return false;
    }

    /**
     * Returns false when any object in a leaf whose sector is face has ceiling at or below
     * floorHeights[face] plus bodyHeight >> 12. Objects with category 5 are skipped. Example:
     * height 100 and bodyHeight 20480 give 105, so ceiling must be 106 or more.
     */
    public static final boolean isFreeAbove(final int face, final int ceiling) {
        int leaf = FaceIndex.count;
        while (--leaf >= 0) {
            if (FaceIndex.getSector(leaf) == face) {
                int i = ObjectIndex.bucketCounts[leaf];
                while (--i >= 0) {
                    final Actor actor = ObjectIndex.buckets[leaf][i];
                    if (actor.category != 5 && ceiling <= LevelData.floorHeights[face] + (actor.bodyHeight >> 12)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static final boolean setCeilingHeight(final int face, final int height) {
        LevelData.ceilingHeights[face] = (short)height;
        return false;
    }

    /**
     * Returns the light level, 0 to 255, shifted left by 8. Effect type 1 adds an offset of -20 to
     * 20 seeded per face and per 100 units of elapsedTime, so faces differ. Type 2 leaves the face
     * out of the seed, so all such faces change together. Type 4 halves the level: 200 gives 100
     * << 8 = 25600.
     */
    public static final int getBrightness(final int face) {
        if (LevelData.effectTypes[face] == 1) {
            return MathUtil.clamp((LevelData.lightLevels[face] & 0xFF) + MathUtil.randomRangeSeeded(GameScreen.elapsedTime / 100 + face, -20, 20), 0, 255) << 8;
        }
        if (LevelData.effectTypes[face] == 2) {
            return MathUtil.clamp((LevelData.lightLevels[face] & 0xFF) + MathUtil.randomRangeSeeded(GameScreen.elapsedTime / 100, -20, 20), 0, 255) << 8;
        }
        if (LevelData.effectTypes[face] == 4) {
            return 50 * (LevelData.lightLevels[face] & 0xFF) / 100 << 8;
        }
        return (LevelData.lightLevels[face] & 0xFF) << 8;
    }

    /**
     * Returns the highest face index whose unsigned group equals group, or -1.
     */
    public static final int lastIndexOfGroup(final int group) {
        int i = LevelData.groups.length;
        while (--i >= 0) {
            if ((LevelData.groups[i] & 0xFF) == group) {
                return i;
            }
        }
        return -1;
    }
}
