abstract class SpanRenderer
{
	/**
	 * For each slot and each of the 320 columns, the pending rows run from top up to but not
	 * including bottom. The empty state is top 120 and bottom -1.
	 */
	private static int[][] tops;
	private static int[][] bottoms;
	private static int[] lastHeight = new int[2];
	/**
	 * A tile of -1 means nothing is pending, and drawColumns then does nothing.
	 */
	private static int[] lastTile = new int[2];
	private static int[] lastBrightness = new int[2];
	private static int[] firstRow = new int[2];
	private static int[] endRow = new int[2];

	/**
	 * Must run before reset or recordSpans, which index these arrays.
	 */
	public static final void init() {
		tops = new int[2][320];
		bottoms = new int[2][320];
		ArrayUtils.fill(lastTile, -1);
	}

	static void setPlane(int slot, int x, int tile, int y) {
		// Flush pending spans whenever the surface being recorded changes
		if (x != lastHeight[slot] || y != lastBrightness[slot] || tile != lastTile[slot]) {
			drawSpans(slot);
			lastHeight[slot] = x;
			lastBrightness[slot] = y;
			lastTile[slot] = tile;
			ArrayUtils.fill(tops[slot], 120);
			ArrayUtils.fill(bottoms[slot], -1);
			// A start of 320 and an end of 0 is an empty column range, so the first min and max
			// replace it.
			firstRow[slot] = 320;
			endRow[slot] = 0;
		}
	}

	static void recordSpans(int slot, int value, int from, int to) {
		int[] topRow = tops[slot];
		int[] bottomRow = bottoms[slot];
		firstRow[slot] = MathUtil.min(firstRow[slot], from);
		endRow[slot] = MathUtil.max(endRow[slot], to);
		int col = from;
		int remaining = to - from;
		while (--remaining >= 0) {
			// A row touching the pending span's bottom or top extends it. Any other row starts a
			// new span.
			if (value == bottomRow[col]) {
				bottomRow[col]++;
			} else if (value == topRow[col] - 1 && bottomRow[col] > topRow[col]) {
				topRow[col]--;
			} else {
				// Only a real span (bottom > top) forces a flush. The 120/-1 empty state never
				// does.
				if (bottomRow[col] > topRow[col]) {
					// Columns before col were just drawn and cleared, so the range restarts at
					// col.
					drawSpans(slot);
					firstRow[slot] = col;
					endRow[slot] = to;
				}
				topRow[col] = value;
				bottomRow[col] = value + 1;
			}
			col++;
		}
	}

	static void resetAll() {
		// Both slots are flushed and marked empty, so the next reset draws nothing stale.
		drawSpans(0);
		lastTile[0] = -1;
		drawSpans(1);
		lastTile[1] = -1;
	}

	static void drawSpans(int slot) {
		if (lastTile[slot] != -1) {
			int dx = lastHeight[slot] - CameraTransform.position[1];
			int y = lastBrightness[slot];
			int tile = lastTile[slot];
			byte flags = TextureTable.flags[tile];
			int handle;
			byte[] data = TextureStore.getPixels(handle = TextureTable.getHandle(tile));
			int resolved = TextureTable.getPaletteId(tile);
			int width = TextureStore.getWidth(handle);
			int log2Height = MathUtil.log2(TextureStore.getHeight(handle));
			int cosYaw = FixedMath.cos(CameraTransform.yaw) >> 8;
			int sinYaw = FixedMath.sin(CameraTransform.yaw) >> 8;
			int col = firstRow[slot];
			int count = endRow[slot] - firstRow[slot];
			while (--count >= 0) {
				int top = tops[slot][col];
				int bottom = bottoms[slot][col];
				// Each column is cleared as it is read, leaving the slot empty afterwards.
				tops[slot][col] = 120;
				bottoms[slot][col] = -1;
				int span;
				int dz;
				if ((span = bottom - top) > 0 && (dz = (col - 160) * -383 - CameraTransform.pitch) != 0) {
					int scale = FixedMath.divide(dx, dz) >> 8;
					int rel;
					int worldX = (rel = (top - 60) * scale / 85) * cosYaw + scale * sinYaw + CameraTransform.inverseViewMatrix[9];
					int worldZ = rel * -sinYaw + scale * cosYaw + CameraTransform.inverseViewMatrix[11];
					int screenX = worldX * 16 - TextureTable.getScrollX(tile);
					int screenY = worldZ * -16 - TextureTable.getScrollY(tile);
					int stepX = cosYaw * 16 * scale / 85;
					int stepY = sinYaw * 16 * scale / 85;
					int[] mip = PaletteShades.getShadedPalette(resolved, SceneRenderer.brightnessAt(scale << 8, y));
					// Flag bits 0 and 1 pick the blended drawer. A 64-wide texture with height 2^6
					// uses the fixed-size drawer, and anything else uses the shift-based one.
					if ((flags & 3) != 0) {
						PixelSpanDrawer.blendTexturedSpan(col * 240 + (top << 1), span, screenX, screenY, stepX, stepY, data, mip, width, log2Height);
					} else if (width == 64 && log2Height == 6) {
						PixelSpanDrawer.drawTexturedSpan(col * 240 + (top << 1), span, screenX, screenY, stepX, stepY, data, mip);
					} else {
						PixelSpanDrawer.drawTexturedSpanShift(col * 240 + (top << 1), span, screenX, screenY, stepX, stepY, data, mip, width, log2Height);
					}
				}
				col++;
			}
		}
	}
}
