abstract class SpanRenderer
{
	/**
	 * For each slot and each of the 320 rows, the pending half-resolution columns run from top up
	 * to but not including bottom. The empty state is top 120 and bottom -1.
	 */
	private static int[][] tops;
	private static int[][] bottoms;
	private static int[] lastHeight = new int[2];
	/**
	 * A tile of -1 means nothing is pending, and drawSpans then does nothing.
	 */
	private static int[] lastTile = new int[2];
	private static int[] lastBrightness = new int[2];
	private static int[] firstRow = new int[2];
	private static int[] endRow = new int[2];

	/**
	 * Must run before setPlane or recordSpans, which index these arrays.
	 */
	public static final void init() {
		tops = new int[2][320];
		bottoms = new int[2][320];
		ArrayUtils.fill(lastTile, -1);
	}

	static void setPlane(int slot, int height, int tile, int brightness) {
		// Flush pending spans whenever the surface being recorded changes
		if (height != lastHeight[slot] || brightness != lastBrightness[slot] || tile != lastTile[slot]) {
			drawSpans(slot);
			lastHeight[slot] = height;
			lastBrightness[slot] = brightness;
			lastTile[slot] = tile;
			ArrayUtils.fill(tops[slot], 120);
			ArrayUtils.fill(bottoms[slot], -1);
			// A start of 320 and an end of 0 is an empty row range, so the first min and max
			// replace it.
			firstRow[slot] = 320;
			endRow[slot] = 0;
		}
	}

	static void recordSpans(int slot, int column, int from, int to) {
		int[] slotTops = tops[slot];
		int[] slotBottoms = bottoms[slot];
		firstRow[slot] = MathUtil.min(firstRow[slot], from);
		endRow[slot] = MathUtil.max(endRow[slot], to);
		int row = from;
		int remaining = to - from;
		while (--remaining >= 0) {
			// A column touching the pending span's bottom or top extends it. Any other column
			// starts a new span.
			if (column == slotBottoms[row]) {
				slotBottoms[row]++;
			} else if (column == slotTops[row] - 1 && slotBottoms[row] > slotTops[row]) {
				slotTops[row]--;
			} else {
				// Only a real span (bottom > top) forces a flush. The 120/-1 empty state never
				// does.
				if (slotBottoms[row] > slotTops[row]) {
					// Rows before row were just drawn and cleared, so the range restarts at
					// row.
					drawSpans(slot);
					firstRow[slot] = row;
					endRow[slot] = to;
				}
				slotTops[row] = column;
				slotBottoms[row] = column + 1;
			}
			row++;
		}
	}

	static void resetAll() {
		// Both slots are flushed and marked empty, so the next setPlane draws nothing stale.
		drawSpans(0);
		lastTile[0] = -1;
		drawSpans(1);
		lastTile[1] = -1;
	}

	static void drawSpans(int slot) {
		if (lastTile[slot] != -1) {
			int relHeight = lastHeight[slot] - CameraTransform.position[1];
			int brightness = lastBrightness[slot];
			int tile = lastTile[slot];
			byte flags = TextureTable.flags[tile];
			int handle = TextureTable.getHandle(tile);
			byte[] data = TextureStore.getPixels(handle);
			int paletteId = TextureTable.getPaletteId(tile);
			int width = TextureStore.getWidth(handle);
			int log2Height = MathUtil.log2(TextureStore.getHeight(handle));
			int cosYaw = FixedMath.cos(CameraTransform.yaw) >> 8;
			int sinYaw = FixedMath.sin(CameraTransform.yaw) >> 8;
			int row = firstRow[slot];
			int count = endRow[slot] - firstRow[slot];
			while (--count >= 0) {
				int top = tops[slot][row];
				int bottom = bottoms[slot][row];
				// Each row is cleared as it is read, leaving the slot empty afterwards.
				tops[slot][row] = 120;
				bottoms[slot][row] = -1;
				int span = bottom - top;
				int dz = (row - 160) * -383 - CameraTransform.pitch;
				if (span > 0 && dz != 0) {
					int depth = FixedMath.divide(relHeight, dz) >> 8;
					int viewX = (top - 60) * depth / 85;
					int worldX = viewX * cosYaw + depth * sinYaw + CameraTransform.inverseViewMatrix[9];
					int worldZ = viewX * -sinYaw + depth * cosYaw + CameraTransform.inverseViewMatrix[11];
					int u = worldX * 16 - TextureTable.getScrollX(tile);
					int v = worldZ * -16 - TextureTable.getScrollY(tile);
					int du = cosYaw * 16 * depth / 85;
					int dv = sinYaw * 16 * depth / 85;
					int[] palette = PaletteShades.getShadedPalette(paletteId, SceneRenderer.brightnessAt(depth << 8, brightness));
					// Flag bits 0 and 1 pick the blended drawer. A 64-wide texture with height 2^6
					// uses the fixed-size drawer, and anything else uses the shift-based one.
					if ((flags & 3) != 0) {
						PixelSpanDrawer.blendTexturedSpan(row * 240 + (top << 1), span, u, v, du, dv, data, palette, width, log2Height);
					} else if (width == 64 && log2Height == 6) {
						PixelSpanDrawer.drawTexturedSpan(row * 240 + (top << 1), span, u, v, du, dv, data, palette);
					} else {
						PixelSpanDrawer.drawTexturedSpanShift(row * 240 + (top << 1), span, u, v, du, dv, data, palette, width, log2Height);
					}
				}
				row++;
			}
		}
	}
}
