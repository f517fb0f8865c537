/*
 * Caches the frame grids of five sprite sheets in one flat array. ensureLoaded maps a resource id
 * to a slot and loads that slot once. The getters and drawFrame then read the grid to cut out
 * single frames.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

abstract class SpriteCache {

	private static int[] rowCounts = {1, 1, 1, 1, 1};
	private static int[] columnCounts = {6, 2, 3, 4, 3};
	/**
	 * Five slots per field: slot+0 holds the header int (zero means not loaded), +5 columns, +10
	 * rows, +15 frame width, +20 frame height, +25 bank handle.
	 */
	private static final int[] spriteCache = new int[30];

	private static final void storeSpriteInfo(int index, int bankHandle, int columns, int rows) {
		spriteCache[index + 25] = bankHandle;
		spriteCache[index + 5] = columns;
		spriteCache[index + 10] = rows;
		// A 120-pixel-wide sheet with 6 columns gives 20-pixel frames.
		spriteCache[index + 15] = SpriteBank.getWidth(bankHandle) / columns;
		spriteCache[index + 20] = SpriteBank.getHeight(bankHandle) / rows;
	}

	private static final void loadSprite(int index, int resId) {
		try {
			InputStream clipStream = Resources.openResource(resId);
			spriteCache[index + 0] = ClipMath.readInt(clipStream);
			clipStream.close();
			storeSpriteInfo(index, SpriteBank.load(resId), columnCounts[index], rowCounts[index]);
		} catch (Exception e) {
		}
	}

	public static final int getWidth(int index) {
		return spriteCache[index + 15];
	}

	public static final int getHeight(int index) {
		return spriteCache[index + 20];
	}

	public static final void drawFrame(int index, Graphics gfx, int frame, int x, int y) {
		// Frames are row-major. With 6 columns, frame 7 is column 1, row 1.
		int srcX = frame % spriteCache[index + 5] * spriteCache[index + 15];
		int srcY = frame / spriteCache[index + 5] * spriteCache[index + 20];
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the frame's top-left corner.
		SpriteBank.drawSized(spriteCache[index + 25], gfx, srcX, srcY, spriteCache[index + 15], spriteCache[index + 20], x, y, 20);
	}

	public static final int ensureLoaded(int resId) {
		// Resource ids 15 to 19 map to slots 0 to 4.
		int slot = resId - 15;
		if (spriteCache[slot + 0] == 0) {
			loadSprite(slot, resId);
		}

		return slot;
	}
}
