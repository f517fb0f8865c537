import javax.microedition.lcdui.Graphics;

abstract class FrameBuffer {
    public static int[] pixels;

    public static final void allocate() {
        // 240 by 320 pixels, one int each, with rows 240 apart.
        FrameBuffer.pixels = new int[76800];
    }

    public static final void release() {
        FrameBuffer.pixels = null;
    }

    public static final void blit(final Graphics graphics, final int x, final int y, final boolean processAlpha) {
        graphics.drawRGB(FrameBuffer.pixels, 0, 240, x, y, 240, 320, processAlpha);
    }

    // sprite data is stored column by column; mirrored flips it horizontally
    public static final void drawSprite(final int x, final int y, final int frame, final int paletteId, final int lightLevel, final boolean mirrored) {
        final int[] pixels = FrameBuffer.pixels;
        final byte[] spritePixels = TextureStore.getPixels(frame);
        final int width = TextureStore.getWidth(frame);
        int columns = width;
        final int height = TextureStore.getHeight(frame);
        // Mirrored drawing starts at the last column and steps one column back each time.
        int src = mirrored ? ((width - 1) * height) : 0;
        int left = x;
        if (x < 0) {
            columns = width + x;
            // A negative x skips the first -x columns, or the last ones when mirrored.
            src = (mirrored ? ((width + x - 1) * height) : (-x * height));
            left = 0;
        }
        if (left + columns > 240) {
            columns = 240 - left;
        }
        int rows = height;
        if (y + height > 320) {
            rows = 320 - y;
        }
        int columnStep = height;
        if (mirrored) {
            columnStep = -height;
        }
        final int[] palette = PaletteShades.getShadedPalette(paletteId, lightLevel);
        int dst = left + y * 240;
        int i = columns;
        while (--i >= 0) {
            int j = rows;
            while (--j >= 0) {
                // Colour index 0 is transparent, and the others map through the shaded palette.
                final byte colorIndex = spritePixels[src++];
                if (colorIndex != 0) {
                    pixels[dst] = palette[colorIndex];
                }
                dst += 240;
            }
            // The inner loop advanced by rows, so this moves to the start of the next column, or the
            // previous one when mirrored. Example: height 16 with 10 rows drawn adds 6, or
            // subtracts 26 when mirrored.
            src += columnStep - rows;
            // This goes back to the top row, one pixel to the right.
            dst += 1 - rows * 240;
        }
    }
}
