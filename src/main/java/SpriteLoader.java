/*
 * Loads up to nine sprite sheets into fixed slots and serves their frame textures and anchors.
 * ensureLoaded maps a resource id to slot id - 32 and loads it on first use. The stream holds a
 * leading int that marks the slot as loaded, the sheet's width and height, and a palette
 * registered with IntTableCache. Next come per-frame size and anchor shorts, then each frame's
 * pixels, which TextureStore.addSprite turns into a texture handle. The getters read these arrays
 * back by slot and frame.
 */
import java.io.IOException;

abstract class SpriteLoader {

    /**
     * Four blocks of 9, indexed by slot: the leading int at slot, the width at slot+9 and the
     * height at slot+18.
     */
    private static final int[] dimensions = new int[36];

    private static final short[][] quadData = new short[9][];

    private static final int[][] textures = new int[9][];

    public static final int[] palettes = new int[9];

    private static final void loadEntry(int slot, java.io.InputStream stream) throws IOException {
        java.io.DataInputStream dis = new java.io.DataInputStream(stream);
        int count = dis.readUnsignedShort();
        dimensions[slot + 9] = dis.readUnsignedShort();
        dimensions[slot + 18] = dis.readUnsignedShort();
        // Four shorts per frame: width, height, anchor x, anchor y.
        quadData[slot] = new short[count << 2];
        int[] skipped = new int[count];
        palettes[slot] = IntTableCache.addTable(ClipMath.readIntArray(dis));
        for (int i = 0; i < quadData[slot].length; i++) {
            quadData[slot][i] = dis.readShort();
        }
        for (int i = 0; i < count; i++) {
            skipped[i] = dis.readInt();
        }
        dis.readInt();
        textures[slot] = new int[count];
        for (int i = 0; i < count; i++) {
            short w = quadData[slot][(i << 2)];
            short h = quadData[slot][(i << 2) + 1];
            // Each frame holds w*h bytes, one per pixel, read in frame order.
            byte[] pixels = new byte[w * h];
            dis.readFully(pixels);
            // The handles are stored by frame, so getTexture(slot, frame) returns them.
            textures[slot][i] = TextureStore.addSprite(w, h, pixels, palettes[slot]);
        }
    }

    public static final int getAnchorX(int slot, int frame) {
        return quadData[slot][(frame << 2) + 2];
    }

    public static final int getAnchorY(int slot, int frame) {
        return quadData[slot][(frame << 2) + 3];
    }

    public static final int getWidth(int slot) {
        return dimensions[slot + 9];
    }

    public static final int getHeight(int slot) {
        return dimensions[slot + 18];
    }

    private static final void loadResource(int slot, int resId) {
        try {
            java.io.InputStream stream = Resources.openResource(resId);
            dimensions[slot + 0] = ClipMath.readInt(stream);
            loadEntry(slot, stream);
            stream.close();
        } catch (Exception ex) {
            return;
        }
    }

    public static final int getTexture(int slot, int frame) {
        return textures[slot][frame];
    }

    public static final int getPalette(int slot) {
        return palettes[slot];
    }

    public static final int ensureLoaded(int resId) {
        // Ids 32 to 40 map to slots 0 to 8; a slot is reloaded on every call while its leading int
        // is 0.
        int slot = resId - 32;
        if (dimensions[slot + 0] == 0) {
            loadResource(slot, resId);
        }
        return slot;
    }

    public static final void release(int slot) {
    }
}
