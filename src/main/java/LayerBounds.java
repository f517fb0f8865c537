/*
 * LayerBounds — Per-column (120 half-resolution columns) vertical bounds for 16 layer slots.
 *
 * Each layer slot stores per-column arrays:
 *   starts[ layer ][ column ] — top open row of the column
 *   ends[   layer ][ column ] — bottom open row of the column
 *   depths[ layer ][ column ] — wall depth recorded for the column
 *   headIndex[ layer ]        — first non-empty column
 *   tailIndex[ layer ]        — one past the last non-empty column
 */
abstract class LayerBounds {

	// Current active layer (0–15)
	public static int layer;

	// ends[ layer ][ column ] = bottom open row for this column
	public static short[][] ends;

	// starts[ layer ][ column ] = top open row for this column
	public static short[][] starts;

	// depths[ layer ][ column ] = wall depth for this column
	public static int[][] depths;

	// headIndex[ layer ] = first non-empty column index
	public static int[] headIndex;

	// tailIndex[ layer ] = one past last non-empty column
	public static int[] tailIndex;

	/*
	 * allocate — Allocate all layer bound arrays.
	 */
	public static final void allocate() {
		// Each layer has 120 columns. The 16 layers match the push limit of 15 in pushLayer.
		starts = new short[16][120];
		ends = new short[16][120];
		depths = new int[16][120];
		headIndex = new int[16];
		tailIndex = new int[16];
	}

	/*
	 * release — Free all layer bound arrays.
	 */
	public static final void release() {
		starts = null;
		ends = null;
		depths = null;
		headIndex = null;
		tailIndex = null;
	}

	/*
	 * reset — Select layer 0 and reset it to full extents.
	 * Sets all columns of layer 0 to [0, 320], depth=2097152, and
	 * head=0, tail=120.
	 */
	public static final void reset() {
		layer = 0;
		short[] columnTops = starts[layer];
		short[] columnBottoms = ends[layer];
		int[] columnDepths = depths[layer];
		int i = 120;
		while (--i >= 0) {
			columnTops[i] = 0;
			columnBottoms[i] = 320;
			columnDepths[i] = 2097152;
		}
		headIndex[layer] = 0;
		tailIndex[layer] = 120;
	}

	/*
	 * pushLayer — Copy current layer to the next layer and make it current.
	 */
	public static final void pushLayer() {
		// At layer 15 the push is ignored and the layer stays, so a later pop leaves the nesting
		// one level lower than the pushes suggest.
		if (layer < 15) {
			System.arraycopy(starts[layer], 0, starts[layer + 1], 0, 120);
			System.arraycopy(ends[layer], 0, ends[layer + 1], 0, 120);
			System.arraycopy(depths[layer], 0, depths[layer + 1], 0, 120);
			headIndex[layer + 1] = headIndex[layer];
			tailIndex[layer + 1] = tailIndex[layer];
			layer++;
		}
	}

	/*
	 * popLayer — Copy current layer back to the previous layer and make it current.
	 */
	public static final void popLayer() {
		// Popping writes the current bounds back into the parent, so any narrowing made on the
		// pushed layer persists after the pop.
		if (layer > 0) {
			System.arraycopy(starts[layer], 0, starts[layer - 1], 0, 120);
			System.arraycopy(ends[layer], 0, ends[layer - 1], 0, 120);
			System.arraycopy(depths[layer], 0, depths[layer - 1], 0, 120);
			headIndex[layer - 1] = headIndex[layer];
			tailIndex[layer - 1] = tailIndex[layer];
			layer--;
		}
	}

	/*
	 * shrinkBounds — Shrink the head/tail extents to exclude columns where
	 * starts[layer][column] >= ends[layer][column] (empty columns at the edges).
	 * Returns true if the bounds changed.
	 */
	public static final boolean shrinkBounds() {
		short[] columnTops = starts[layer];
		short[] columnBottoms = ends[layer];
		int oldHead = headIndex[layer];
		int oldTail = tailIndex[layer];

		int head;
		// The head only moves forward from its current value and the tail only moves back. If
		// every column is empty, head becomes 120 and tail 0.
		for (head = headIndex[layer]; head < 120; head++) {
			if (columnTops[head] < columnBottoms[head]) {
				break;
			}
		}
		headIndex[layer] = head;

		int tail;
		for (tail = tailIndex[layer]; tail > 0; tail--) {
			if (columnTops[tail - 1] < columnBottoms[tail - 1]) {
				break;
			}
		}
		tailIndex[layer] = tail;

		return (head != oldHead || tail != oldTail);
	}

	/*
	 * clampStart — Returns the larger of minHead and the current head index.
	 * The second argument is unused.
	 */
	public static final int clampStart(int minHead, int unused) {
		// Example: minHead 5 with head 10 gives 10.
		return MathUtil.max(minHead, headIndex[layer]);
	}

	/*
	 * clampEnd — Returns the smaller of maxTail and the current tail index.
	 * The first argument is unused.
	 */
	public static final int clampEnd(int unused, int maxTail) {
		return MathUtil.min(maxTail, tailIndex[layer]);
	}
}
