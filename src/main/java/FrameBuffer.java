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

    public static final void blit(final Graphics graphics, final int n, final int n2, final boolean b) {
        graphics.drawRGB(FrameBuffer.pixels, 0, 240, n, n2, 240, 320, b);
    }

    // sprite data is stored column by column; b mirrors it horizontally
    public static final void drawSprite(final int n, final int n2, final int frame, final int n3, final int n4, final boolean b) {
        final int[] pixels = FrameBuffer.pixels;
        final byte[] spritePixels = TextureStore.getPixels(frame);
        final int width;
        int n5 = width = TextureStore.getWidth(frame);
        final int height = TextureStore.getHeight(frame);
        // Mirrored drawing starts at the last column and steps one column back each time.
        int n6 = b ? ((width - 1) * height) : 0;
        int n7 = n;
        if (n < 0) {
            n5 = width + n;
            // A negative n skips the first -n columns, or the last ones when mirrored.
            n6 = (b ? ((width + n - 1) * height) : (-n * height));
            n7 = 0;
        }
        if (n7 + n5 > 240) {
            n5 = 240 - n7;
        }
        int n8 = height;
        if (n2 + height > 320) {
            n8 = 320 - n2;
        }
        int n9 = height;
        if (b) {
            n9 = -height;
        }
        final int[] mip = PaletteShades.getShadedPalette(n3, n4);
        int n10 = n7 + n2 * 240;
        int i = n5;
        while (--i >= 0) {
            int j = n8;
            while (--j >= 0) {
                final byte colorIndex;
                // Colour index 0 is transparent, and the others map through the mip palette.
                if ((colorIndex = spritePixels[n6++]) != 0) {
                    pixels[n10] = mip[colorIndex];
                }
                n10 += 240;
            }
            // The inner loop advanced by n8, so this moves to the start of the next column, or the
            // previous one when mirrored. Example: height 16 with 10 rows drawn adds 6, or
            // subtracts 26 when mirrored.
            n6 += n9 - n8;
            // This goes back to the top row, one pixel to the right.
            n10 += 1 - n8 * 240;
        }
    }
}
