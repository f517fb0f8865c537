/*
 * RenderQueue — Per-frame queue of draw entries, sorted by depth and drawn
 * through {@link SceneRenderer}, {@link ItemPictures} and {@link SpanRenderer}.
 *
 * Record layout (11 ints per entry):
 *   [0]     entry kind (0 billboard, 1 path, 2 wall segment, 3 highlighted billboard)
 *   [1]     frame (kinds 0, 3), path index (kind 1) or edge (kind 2)
 *   [2]     palette id (kinds 0, 3) or leaf (kind 2)
 *   [3..5]  position (x, y, z); z is the sort key
 *   [6..7]  quad width, height
 *   [8]     horizontal flip flag
 *   [9]     shade
 *   [10]    layer
 */
abstract class RenderQueue {

	// Entry order (sorted by depth key)
	private static int[] order;

	// Per-entry data (11 ints per entry, stored flat)
	private static int[] records;

	// Owning actor per entry
	private static Actor[] owners;

	// Number of entries in the current frame
	public static int count;

	// True while enqueueHighlighted runs; entries enqueued meanwhile get kind 3
	private static boolean highlighting;

	/*
	 * allocate — Allocate the internal entry lists.
	 */
	public static final void allocate() {
		// 704 = 64 entries × 11 ints. Growth doubles order and records together so this ratio
		// holds.
		order = new int[64];
		records = new int[704];
		owners = new Actor[64];
	}

	/*
	 * release — Release entry lists.
	 */
	public static final void release() {
		order = null;
		records = null;
		owners = null;
	}

	/*
	 * reset — Reset entry list state.
	 */
	public static final void reset() {
		count = 0;
		highlighting = false;
	}

	/*
	 * sortByKey — Sort entries in [from, to) by depth key ascending.
	 */
	public static final void sortByKey(int from, int to) {
		// Exchange sort, O(n²). Only order is permuted; records stay in place. The key sits at
		// record offset 5, the z of the position.
		int j = to;
		while (--j >= from) {
			int k = to;
			while (--k >= j) {
				if (records[11 * order[k] + 3 + 2] <
						records[11 * order[j] + 3 + 2]) {
					int tmp = order[j];
					order[j] = order[k];
					order[k] = tmp;
				}
			}
		}
	}

	/*
	 * enqueueHighlighted — Draws every game object without flag 64, with category 2
	 * and a screen depth in [8192, 1048576], marking its entries as kind 3.
	 */
	private static final void enqueueHighlighted() {
		// While this flag is set, enqueue tags new entries as kind 3. flushQueue reads count after
		// this call, so those entries are drawn in the same pass without being sorted.
		highlighting = true;

		int i = GameObjects.objectCount;
		while (--i >= 0) {
			Actor actor = GameObjects.objects[i];
			if (((actor.flags & 64) != 0) || (actor.category != 2)) {
				continue;
			}
			int[] pos = actor.getScreenPosition();
			if (pos[2] < 8192 || pos[2] > 1048576) {
				continue;
			}
			actor.draw();
		}

		highlighting = false;
	}

	/*
	 * flushQueue — Main render pass: draw all entries in sorted order.
	 */
	public static final void flushQueue() {
		if ((GameScreen.effectFlags & 2) != 0) {
			enqueueHighlighted();
		}

		int i = count;
		// Drawing runs from the last order slot down, so after sortByKey the largest key is drawn
		// first.
		while (--i >= 0) {
			int idx = order[i];
			int[] worldPos = {records[idx * 11 + 3],
							  records[idx * 11 + 3 + 1],
							  records[idx * 11 + 3 + 2]};
			int id = records[idx * 11 + 1];
			int shade = records[idx * 11 + 9];
			// Each entry restores the layer that was current when it was queued.
			LayerBounds.layer = records[idx * 11 + 10];

			/* ---- Entry kind 1: path ---- */
			if (records[idx * 11] == 1) {
				PaletteShades.setFiltering(
						LevelData.effectTypes[owners[idx].floorFace] == 3);

				SpanRenderer.resetAll();
				ItemPictures.drawPicture(id, worldPos, shade);

			} else if (records[idx * 11] == 2) {
				/* ---- Entry kind 2: wall segment ---- */
				int leaf = records[idx * 11 + 2];
				PaletteShades.setFiltering(
						LevelData.effectTypes[FaceIndex.getSector(leaf)] == 3);

				SceneRenderer.drawWallSegment(leaf, id);

			} else if (records[idx * 11] == 0) {
				/* ---- Entry kind 0: scaled billboard quad ---- */
				int paletteId = records[idx * 11 + 2];
				int quadW = records[idx * 11 + 6];
				int quadH = records[idx * 11 + 6 + 1];
				boolean flipH = records[idx * 11 + 8] != 0;
				SpanRenderer.resetAll();
				drawScaled(owners[idx], id, paletteId, worldPos,
						quadW, quadH, flipH, shade);

			} else if (records[idx * 11] == 3) {
				/* ---- Entry kind 3: highlighted billboard on layer 0 ---- */
				LayerBounds.layer = 0;
				int paletteId = records[idx * 11 + 2];
				int quadW = records[idx * 11 + 6];
				int quadH = records[idx * 11 + 6 + 1];
				boolean flipH = records[idx * 11 + 8] != 0;
				SpanRenderer.resetAll();
				drawScaledHighlight(owners[idx], id, paletteId, worldPos,
						quadW, quadH, flipH, shade);
			}
		}
	}

	/*
	 * enqueue — Add a billboard quad entry to the render queue.
	 * Stores the current layer into the entry.
	 */
	public static final void enqueue(Actor owner, int frame, int paletteId,
									 int[] worldPos, int quadW, int quadH,
									 boolean flipH, int shade) {
		SceneRenderer.entryQueued = true;

		// Doubling, e.g. 64 entries / 704 ints to 128 / 1408. Owners is checked separately because
		// only its own resize changes its length.
		if (count >= order.length) {
			order = ArrayUtils.copy(order, order.length << 1);
			records = ArrayUtils.copy(records, records.length << 1);
		}
		if (count >= owners.length) {
			owners = MathUtil.resizeObjectArray(owners, owners.length << 1);
		}

		order[count] = count;
		records[count * 11] = highlighting ? 3 : 0;
		records[count * 11 + 1] = frame;
		records[count * 11 + 2] = paletteId;
		records[count * 11 + 3] = worldPos[0];
		records[count * 11 + 3 + 1] = worldPos[1];
		records[count * 11 + 3 + 2] = worldPos[2];
		records[count * 11 + 6] = quadW;
		records[count * 11 + 6 + 1] = quadH;
		records[count * 11 + 8] = flipH ? 1 : 0;
		records[count * 11 + 9] = shade;
		records[count * 11 + 10] = LayerBounds.layer;
		owners[count] = owner;
		count++;
	}

	/*
	 * enqueuePath — Add a path entry.
	 */
	public static final void enqueuePath(Actor owner, int pathIndex, int[] worldPos,
										 int shade) {
		SceneRenderer.entryQueued = true;

		if (count >= order.length) {
			order = ArrayUtils.copy(order, order.length << 1);
			records = ArrayUtils.copy(records, records.length << 1);
		}
		if (count >= owners.length) {
			owners = MathUtil.resizeObjectArray(owners, owners.length << 1);
		}

		order[count] = count;
		// A path entry leaves slots 2 and 6..8 holding whatever an earlier entry wrote; the kind-1
		// branch reads none of them.
		records[count * 11] = 1;
		records[count * 11 + 1] = pathIndex;
		records[count * 11 + 3] = worldPos[0];
		records[count * 11 + 3 + 1] = worldPos[1];
		records[count * 11 + 3 + 2] = worldPos[2];
		records[count * 11 + 9] = shade;
		records[count * 11 + 10] = LayerBounds.layer;
		owners[count] = owner;
		count++;
	}

	/*
	 * enqueueWallSegment — Add a wall segment entry on the previous layer.
	 */
	public static final void enqueueWallSegment(int leaf, int edge) {
		SceneRenderer.entryQueued = true;

		if (count >= order.length) {
			order = ArrayUtils.copy(order, order.length << 1);
			records = ArrayUtils.copy(records, records.length << 1);
		}
		if (count >= owners.length) {
			owners = MathUtil.resizeObjectArray(owners, owners.length << 1);
		}

		order[count] = count;
		records[count * 11] = 2;
		records[count * 11 + 2] = leaf;
		records[count * 11 + 1] = edge;
		// No owner or position is written here. The kind-2 branch reads neither owners nor records
		// 3..4.
		records[count * 11 + 10] = LayerBounds.layer - 1;
		count++;
	}

	/*
	 * drawScaled — Draw a scaled billboard quad via SceneRenderer.
	 *
	 * Projects the position to screen:
	 *   sx = (divide(171*x, z) >> 16) + 120
	 *   sy = ((divide(-171*y, z) + CameraTransform.pitch*-171) >> 16) + 160
	 *   sw = divide(quadW*171, z) >> 16
	 *   sh = (-divide(quadH*-171, z)) >> 16
	 */
	private static final void drawScaled(Actor entity, int frame, int paletteId,
										 int[] worldPos, int quadW, int quadH,
										 boolean flipH, int shade) {
		int sx = (FixedMath.divide(171 * worldPos[0], worldPos[2]) >> 16) + 120;
		int sy = (FixedMath.divide(-171 * worldPos[1], worldPos[2]) + CameraTransform.pitch * -171 >> 16) + 160;
		int sw = FixedMath.divide(quadW * 171, worldPos[2]) >> 16;
		int sh = -FixedMath.divide(quadH * -171, worldPos[2]) >> 16;

		PaletteShades.setFiltering(LevelData.effectTypes[entity.floorFace] == 3);

		int[] palette = PaletteShades.getShadedPalette(paletteId, shade);
		if (flipH) {
			// Flipping swaps the first and third texture arguments (1.0 and 0 in 16.16), so u runs
			// right to left while v still runs 0 to 1.0.
			SceneRenderer.drawMappedQuad(sx, sy, sx + sw, sy + sh, worldPos[2], 0x10000, 0, 0, 0x10000,
					frame, palette);
		} else {
			SceneRenderer.drawMappedQuad(sx, sy, sx + sw, sy + sh, worldPos[2], 0, 0, 0x10000, 0x10000,
					frame, palette);
		}
	}

	/*
	 * drawScaledHighlight — Draw a scaled billboard quad with an outline border.
	 * Uses the table at SceneRenderer.highlightPaletteHandle as the palette.
	 */
	private static final void drawScaledHighlight(Actor entity, int frame, int paletteId,
												  int[] worldPos, int quadW, int quadH,
												  boolean flipH, int shade) {
		int sx = (FixedMath.divide(171 * worldPos[0], worldPos[2]) >> 16) + 120;
		int sy = (FixedMath.divide(-171 * worldPos[1], worldPos[2]) + CameraTransform.pitch * -171 >> 16) + 160;
		int sw = FixedMath.divide(quadW * 171, worldPos[2]) >> 16;
		int sh = -FixedMath.divide(quadH * -171, worldPos[2]) >> 16;

		PaletteShades.setFiltering(LevelData.effectTypes[entity.floorFace] == 3);

		int[] palette = IntTableCache.getTable(SceneRenderer.highlightPaletteHandle);
		if (flipH) {
			SceneRenderer.drawMappedQuad(sx, sy, sx + sw, sy + sh, worldPos[2], 0x10000, 0, 0, 0x10000,
					frame, palette);
		} else {
			SceneRenderer.drawMappedQuad(sx, sy, sx + sw, sy + sh, worldPos[2], 0, 0, 0x10000, 0x10000,
					frame, palette);
		}

		drawOutline(entity, sx, sy, sw, sh);
	}

	/*
	 * drawOutline — Draw a colored rectangle border around a billboard.
	 * Color is chosen by the villager's aiState: green (default), yellow (AI_STATE_APPROACH), red
	 * (AI_STATE_ATTACK).
	 */
	private static final void drawOutline(Actor entity, int sx, int sy, int sw, int sh) {
		int color = 0xFF00FF00; // default green
		// Every entity drawn with an outline must be a Villager, or this cast throws
		// ClassCastException.
		if (((Villager)entity).aiState == Villager.AI_STATE_APPROACH) {
			color = 0xFFFFFF00; // yellow
		} else if (((Villager)entity).aiState == Villager.AI_STATE_ATTACK) {
			color = 0xFFFF0000; // red
		}

		SceneRenderer.drawBorder(sx, sy, sx + sw, sy + sh, color);
	}
}
