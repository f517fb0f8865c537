abstract class PaletteShades {
    
    private static boolean filtering;
    
    // Shade levels: shadeLevels[palette][level][colour]
    private static int[][][] shadeLevels;
    // Shaded palettes with effects applied: shadeCache[palette][level][colour]
    private static int[][][] shadeCache;

    // TextureTable entry with the cycled and unshaded ranges per palette (-1 for none)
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

    // Clear all cached shaded palettes
    public static final void clearCache(){
        if(shadeCache != null)
            for(int i = shadeCache.length; --i >= 0; )
                for(int j = 64; --j >= 0; )
                    if(shadeCache[i] != null && shadeCache[i][j] != null)
                        shadeCache[i][j] = null;
    }

    // Get the shaded palette, apply effects and colour cycling
    public static final int[] getShadedPalette(int palette, int brightness){
        // Check computed cache
        if(shadeCache[palette][brightness>>10] != null) return shadeCache[palette][brightness>>10];
        int[] colors = shadeLevels[palette][brightness>>10];
        
        // Tint effect
        if ((GameScreen.effectFlags & 4) != 0) {
            // Copying before each effect keeps the shade arrays, and the shared source table in
            // slot 63, unmodified.
            colors = ArrayUtils.copy(colors);
            recolor(colors,colors.length,(GameScreen.effectFlags & 2) != 0 ? 0xFFFFFFFF : 0xFFFF0000);
        }
        
        int params = textureParam[palette];
        
        // Apply pulsing brightness effect
        if ((GameScreen.effectFlags & 1) != 0 && !filtering) {
            colors = ArrayUtils.copy(colors);
            // The shade runs from 50 to 100 percent over each second. For example, elapsed time
            // 250 gives 50 + 250 * 50 / 500 = 75.
            shadeTexture(colors,colors.length,params,50+Math.abs(GameScreen.elapsedTime % 1000 - 500)*(100-50)/500);
        }
        
        // Colour cycling (rotating a range of entries)
        int animSize = params == -1 ? 0 : TextureTable.cycleLength[params];
        if (animSize != 0) {
            int animOffset = TextureTable.cycleStart[params];
            int frameIndex = FixedMath.multiply(GameScreen.elapsedTime,TextureTable.cycleSpeed[params]);
            frameIndex /= 1000;
            frameIndex %= animSize;
            // frameIndex is rounded down to a multiple of cycleStep. With size 8 and step 2, index
            // 5 becomes 4. The entries are then rotated within [animOffset, animOffset +
            // animSize).
            frameIndex -= frameIndex % TextureTable.cycleStep[params];
            int[] source = colors;
            colors = ArrayUtils.copy(colors);
            for(int i = 0; i < animSize; i++)
                colors[animOffset+i] = source[animOffset+(i+frameIndex)%animSize];
        }
        shadeCache[palette][brightness>>10] = colors;
        return colors;
    }

    // Load palette (no params)
    public static final void loadPalette(int palette) { setPalette(palette, -1); }

    // Set the TextureTable params for a palette and build its shade levels
    public static final void setPalette(int palette, int params) {
        if(palette != -1){
            if(palette >= shadeLevels.length){
                // The arrays grow to exactly palette + 1 entries so the new index fits.
                shadeLevels = ArrayUtils.copy(shadeLevels, (palette + 1));
                shadeCache = ArrayUtils.copy(shadeCache, (palette + 1));
                textureParam = ArrayUtils.copy(textureParam, (palette + 1));
            }
            textureParam[palette] = params;
            buildShades(palette, params);
        }
    }

    // Generate the brightness shade levels of a palette
    private static void buildShades(int palette, int params){
        int unshadedLength = params != -1 ? TextureTable.unshadedLength[params] : 0;
        int unshadedStart = params != -1 ? TextureTable.unshadedStart[params] : -1;
        if (IntTableCache.tables[palette] != null) {
            shadeLevels[palette] = new int[64][];
            shadeCache[palette] = new int[64][];
            // Slot 63 is the source table itself. Slots 0 to 62 are copies blended with weight
            // 65536 - i * 65536 / 63, so slot 0 uses 65536 and slot 62 uses 1041.
            shadeLevels[palette][63] = IntTableCache.getTable(palette);
            for (int i = 63; --i >= 0; ) {
                int[] colors = ArrayUtils.copy(IntTableCache.getTable(palette));
                mapColors(colors,0,65536 - (i<<16)/63);
                if (unshadedLength != 0) {
                    int[] source = IntTableCache.getTable(palette);
                    // The unshaded range is copied back from the source unblended, clamped to both
                    // array lengths.
                    System.arraycopy(source,unshadedStart,colors,unshadedStart,MathUtil.min3(unshadedLength,source.length-unshadedStart,colors.length-unshadedStart));
                }
                shadeLevels[palette][i] = colors;
            }
        }
    }

    // Blend every colour and clear the ones left without alpha
    private static void mapColors(int[] colors, int color, int weight) {
        for (int i = colors.length; --i >= 0; ) {
            int c = ColorUtil.blend(colors[i], color, weight);
            // Colours whose alpha byte is zero after blending become 0.
            colors[i] = (c & 0xFF000000) != 0 ? c : 0x000000;
        }
    }

    // Apply brightness shading to the colours (preserving the unshaded range)
    private static final void shadeTexture(int[] colors, int length, int params, int shade) {
        int unshadedLength = params != -1 ? TextureTable.unshadedLength[params] : 0;
        int unshadedStart = params != -1 ? TextureTable.unshadedStart[params] : -1;
        for(int i = length; --i >= 0; )
            if(i < unshadedStart || i >= unshadedStart + unshadedLength)
                colors[i] = ((colors[i] >> 16 & 0xFF) * shade / 100 << 16) | 0xFF000000;
    }

    // Blend colours halfway toward the given colour
    private static final void recolor(int[] colors, int length, int color) {
        for(int i = length; --i >= 0; )
            colors[i] = ColorUtil.blend(colors[i], color, 0x8000);
    }
    
    public static final void setFiltering(boolean filtering){
        // Runs only on a change. Pulsing shade depends on filtering, so cached palettes must be
        // cleared.
        if(filtering != PaletteShades.filtering){
            SpanRenderer.resetAll();
            PaletteShades.filtering = filtering;
            clearCache();
        }
    }

}
