import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Item pictures, resources 27..31 in slots 0..4. Each file holds one upright picture:
 * s32 marker (non-zero), u16 width, u16 height, a palette as ClipMath.readIntArray, then
 * width * height palette indices column by column (0 transparent). The picture is drawn as a
 * billboard standing on its position, one unit per texel.
 */
abstract class ItemPictures {

	/**
	 * Loaded marker per slot; 0 means not loaded.
	 */
	private static final int[] markers = new int[5];

	private static final int[] widths = new int[5];

	private static final int[] heights = new int[5];

	/**
	 * Texture store handle per slot.
	 */
	private static final int[] handles = new int[5];

	/**
	 * IntTableCache slot of the palette, -1 while not loaded.
	 */
	private static final int[] palettes = { -1, -1, -1, -1, -1 };

	/**
	 * Loads resource resId on first use and returns its slot. A failed load leaves the slot
	 * unloaded, and the next call tries again.
	 */
	public static final int ensureLoaded(int resId) {
		int slot = resId - 27;
		if (markers[slot] == 0) {
			try {
				InputStream stream = Resources.openResource(resId);
				int marker = ClipMath.readInt(stream);
				DataInputStream dis = new DataInputStream(stream);
				int w = dis.readUnsignedShort();
				int h = dis.readUnsignedShort();
				int palette = IntTableCache.addTable(ClipMath.readIntArray(dis));
				byte[] pixels = new byte[w * h];
				dis.readFully(pixels);
				stream.close();
				widths[slot] = w;
				heights[slot] = h;
				palettes[slot] = palette;
				handles[slot] = TextureStore.addSprite(w, h, pixels, palette);
				markers[slot] = marker;
			} catch (Exception e) {
			}
		}
		return slot;
	}

	/**
	 * The palette's IntTableCache slot, or -1 when the slot is not loaded.
	 */
	public static final int getPalette(int slot) {
		return palettes[slot];
	}

	public static final int getWidth(int slot) {
		return widths[slot];
	}

	public static final int getHeight(int slot) {
		return heights[slot];
	}

	/**
	 * Draws slot's picture centred on the camera-space position pos, its bottom edge at pos,
	 * projected the way RenderQueue projects billboards.
	 */
	public static final void drawPicture(int slot, int[] pos, int shade) {
		int w = widths[slot] << 12;
		int h = heights[slot] << 12;
		int z = pos[2];
		int sx = (FixedMath.divide(171 * (pos[0] - w / 2), z) >> 16) + 120;
		int sy = (FixedMath.divide(-171 * (pos[1] + h), z) + CameraTransform.pitch * -171 >> 16) + 160;
		int sw = FixedMath.divide(w * 171, z) >> 16;
		int sh = -FixedMath.divide(h * -171, z) >> 16;
		SceneRenderer.drawMappedQuad(sx, sy, sx + sw, sy + sh, z, 0, 0, 0x10000, 0x10000, handles[slot],
				PaletteShades.getShadedPalette(palettes[slot], shade));
	}
}
