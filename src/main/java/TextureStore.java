/**
 * Texture store: palette-index pixels (column by column, index = x * height + y, 0 transparent),
 * size and IntTableCache palette slot per handle. Handles 0..255 are level textures, named by the
 * texture table; sprite frames get handles from 256 up.
 */
abstract class TextureStore {

	private static byte[][] pixels = new byte[256][];

	private static int[] widths = new int[256];

	private static int[] heights = new int[256];

	private static int[] paletteIds = new int[256];

	/**
	 * The next sprite handle.
	 */
	private static int nextHandle = 256;

	/**
	 * Level textures have no pixel file. Each is 64 by 64 texels of index 1, shared by all, and
	 * its palette {0, colour} gives it one plain colour of its own.
	 */
	private static byte[] flat;

	/**
	 * Colours of handles 0..7; others are built from the handle's bits in colourOf.
	 */
	private static final int[] COLOURS = {
		0xFF9C8A6E, 0xFF5E7F3C, 0xFF6C86B0, 0xFFA8513C, 0xFF8C8C8C, 0xFFC8A24A, 0xFF7A5A96, 0xFF3C8C8C
	};

	public static final int getWidth(int handle) {
		return widths[handle];
	}

	public static final int getHeight(int handle) {
		return heights[handle];
	}

	public static final byte[] getPixels(int handle) {
		return pixels[handle];
	}

	public static final int getPaletteId(int handle) {
		return paletteIds[handle];
	}

	/**
	 * Registers a sprite frame of w * h palette indices, kept as given, and returns its handle.
	 */
	public static final int addSprite(int w, int h, byte[] data, int paletteTableId) {
		if (nextHandle == pixels.length) {
			pixels = ArrayUtils.copy(pixels, nextHandle << 1);
			widths = ArrayUtils.copy(widths, nextHandle << 1);
			heights = ArrayUtils.copy(heights, nextHandle << 1);
			paletteIds = ArrayUtils.copy(paletteIds, nextHandle << 1);
		}
		pixels[nextHandle] = data;
		widths[nextHandle] = w;
		heights[nextHandle] = h;
		paletteIds[nextHandle] = paletteTableId;
		return nextHandle++;
	}

	/**
	 * Makes level texture handle ready; a prepared handle is left as it is. The second argument
	 * (always 65537) is not used.
	 */
	public static final void prepare(int handle, int unused) {
		if (pixels[handle] == null) {
			if (flat == null) {
				flat = new byte[4096];
				for (int i = 4096; --i >= 0;) {
					flat[i] = 1;
				}
			}
			pixels[handle] = flat;
			widths[handle] = 64;
			heights[handle] = 64;
			paletteIds[handle] = IntTableCache.addTable(new int[] { 0, colourOf(handle) });
		}
	}

	/**
	 * Frees a level texture and its palette slot. Handles never prepared or already released are
	 * ignored.
	 */
	public static final void release(int handle) {
		if (pixels[handle] != null) {
			IntTableCache.clearTable(paletteIds[handle]);
			pixels[handle] = null;
		}
	}

	/**
	 * Handles from 8 up take red from bits 5-7, green from bits 2-4 and blue from bits 0-1, so
	 * every handle 0..255 has a different colour.
	 */
	private static final int colourOf(int handle) {
		if (handle < 8) {
			return COLOURS[handle];
		}
		return 0xFF000000 | 64 + (handle >> 5 & 7) * 24 << 16 | 64 + (handle >> 2 & 7) * 24 << 8 | 64 + (handle & 3) * 56;
	}
}
