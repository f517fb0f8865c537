abstract class PaletteShades {
    
    private static boolean filtering;
    
    // Texture levels: textureMips[type][level][pixel]
    private static int[][][] shadeLevels;
    // Computed texture cache: textureCache[type][level][pixel]
    private static int[][][] shadeCache;

    // Animation entry per texture type (-1 for none)
    private static int[] textureParam;

    public static final void allocate() {
        shadeLevels = new int[IntTableCache.tables.length][][];
        shadeCache = new int[IntTableCache.tables.length][][];
        textureParam = new int[IntTableCache.tables.length];
    }

    public static void release() {
        if (shadeLevels != null) {
            for(int i = shadeLevels.length; --i >= 0; ) {
                if (shadeLevels[i] != null) {
                    for(int j = 63; --j >= 0; ) shadeLevels[i][j] = null;
                    shadeLevels[i] = null;
                }
            }
            shadeLevels = null;
        }
        shadeCache = null;
    }

    // Clear all cached computed textures
    public static final void clearCache(){
        if(shadeCache != null)
            for(int i = shadeCache.length; --i >= 0; )
                for(int j = 64; --j >= 0; )
                    if(shadeCache[i] != null && shadeCache[i][j] != null)
                        shadeCache[i][j] = null;
    }

    // Get texture, apply effects and animation
    public static final int[] getShadedPalette(int type, int level){
        // Check computed cache
        if(shadeCache[type][level>>10] != null) return shadeCache[type][level>>10];
        int[] t = shadeLevels[type][level>>10];
        
        // Tint effect
        if ((GameScreen.effectFlags & 4) != 0) {
            // Copying before each effect keeps the mip arrays, and the shared source table in slot
            // 63, unmodified.
            t = ArrayUtils.copy(t);
            recolor(t,t.length,(GameScreen.effectFlags & 2) != 0 ? 0xFFFFFFFF : 0xFFFF0000);
        }
        
        int params = textureParam[type];
        
        // Apply pulsing brightness effect
        if ((GameScreen.effectFlags & 1) != 0 && !filtering) {
            t = ArrayUtils.copy(t);
            // The shade runs from 50 to 100 percent over each second. For example, elapsed time
            // 250 gives 50 + 250 * 50 / 500 = 75.
            shadeTexture(t,t.length,params,50+Math.abs(GameScreen.elapsedTime % 1000 - 500)*(100-50)/500);
        }
        
        // Texture animation (cycling a range of entries)
        int animSize = params == -1 ? 0 : TextureTable.cycleLength[params];
        if (animSize != 0) {
            int animOffset = TextureTable.cycleStart[params];
            int frameIndex = FixedMath.multiply(GameScreen.elapsedTime,TextureTable.cycleSpeed[params]);
            frameIndex /= 1000;
            frameIndex %= animSize;
            // frameIndex is rounded down to a multiple of extras. With size 8 and extras 2, index
            // 5 becomes 4. The entries are then rotated within [animOffset, animOffset +
            // animSize).
            frameIndex -= frameIndex % TextureTable.cycleStep[params];
            int[] t2 = t;
            t = ArrayUtils.copy(t);
            for(int i = 0; i < animSize; i++)
                t[animOffset+i] = t2[animOffset+(i+frameIndex)%animSize];
        }
        return shadeCache[type][level>>10] = t;
    }

    // Load texture type (no params)
    public static final void loadPalette(int type) { setPalette(type, -1); }

    // Set animation params for a texture type and build mip levels
    public static final void setPalette(int type, int params) {
        if(type != -1){
            if(type >= shadeLevels.length){
                // The arrays grow to exactly type + 1 entries so the new index fits.
                shadeLevels = ArrayUtils.copy(shadeLevels, (type + 1));
                shadeCache = ArrayUtils.copy(shadeCache, (type + 1));
                textureParam = ArrayUtils.copy(textureParam, (type + 1));
            }
            textureParam[type] = params;
            buildShades(type, params);
        }
    }

    // Generate brightness mip levels for a texture type
    private static void buildShades(int type, int params){
        int animHeight = params != -1 ? TextureTable.unshadedLength[params] : 0;
        int animOffset = params != -1 ? TextureTable.unshadedStart[params] : -1;
        if (IntTableCache.tables[type] != null) {
            shadeLevels[type] = new int[64][];
            shadeCache[type] = new int[64][];
            // Slot 63 is the source table itself. Slots 0 to 62 are copies blended with weight
            // 65536 - i * 65536 / 63, so slot 0 uses 65536 and slot 62 uses 1041.
            shadeLevels[type][63] = IntTableCache.getTable(type);
            for (int i = 63; --i >= 0; ) {
                int[] t = ArrayUtils.copy(IntTableCache.getTable(type));
                mapColors(t,0,65536 - (i<<16)/63);
                if (animHeight != 0) {
                    int[] t2 = IntTableCache.getTable(type);
                    // The animated range is copied back from the source unblended, clamped to both
                    // array lengths.
                    System.arraycopy(t2,animOffset,t,animOffset,MathUtil.min3(animHeight,t2.length-animOffset,t.length-animOffset));
                }
                shadeLevels[type][i] = t;
            }
        }
    }

    // Blend every pixel and clear the ones left without alpha
    private static void mapColors(int[] t, int a, int b) {
        for (int i = t.length; --i >= 0; ) {
            int c = ColorUtil.blend(t[i], a, b);
            // Pixels whose alpha byte is zero after blending become 0.
            t[i] = (c & 0xFF000000) != 0 ? c : 0x000000;
        }
    }

    // Apply brightness shading to pixels (preserving animation region)
    private static final void shadeTexture(int[] t, int length, int params, int shade) {
        int animHeight = params != -1 ? TextureTable.unshadedLength[params] : 0;
        int animOffset = params != -1 ? TextureTable.unshadedStart[params] : -1;
        for(int i = length; --i >= 0; )
            if(i < animOffset || i >= animOffset + animHeight)
                t[i] = ((t[i] >> 16 & 0xFF) * shade / 100 << 16) | 0xFF000000;
    }

    // Blend pixels halfway toward the given color
    private static final void recolor(int[] t, int length, int mode) {
        for(int i = length; --i >= 0; )
            t[i] = ColorUtil.blend(t[i], mode, 0x8000);
    }
    
    public static final void setFiltering(boolean filtering){
        // Runs only on a change. Pulsing shade depends on filtering, so cached textures must be
        // cleared.
        if(filtering != PaletteShades.filtering){
            SpanRenderer.resetAll();
            PaletteShades.filtering = filtering;
            clearCache();
        }
    }

}
