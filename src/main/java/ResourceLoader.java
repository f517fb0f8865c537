import java.io.DataInputStream;

/**
 * Runs the level loading stages, each of which reads one block of data from
 * the level resource stream and hands it to the matching subsystem, releases
 * that data again, and collects leaf indices from the bound tree.
 */
abstract class ResourceLoader {

	// Stage byte of the loaded level, from GameManager.loadLevel (-1 = none loaded)
	private static int stage = -1;

	// Data stream of the resource being read by the loading stages
	private static DataInputStream stream;

	// Result buffer for bound-tree traversals
	private static int[] indices;

	// Number of leaf indices found by the last traversal
	private static int count;

	/** Sets the stage byte of the level to load. */
	public static final void setStage(int s) {
		// The stage also selects the level resource: stage 2 makes runStage(1) open resource 63.
		// Any value other than -1 lets reset() run its cleanup.
		stage = s;
	}

	/**
	 * Enqueues the loading work items.  Unless {@code skipIntro} is set, the
	 * item 393216 is enqueued first; then one item per stage index 1..11.
	 */
	public static final void configure(boolean skipIntro) {
		if (!skipIntro) {
			// The low bits of 393216 are zero, so OR-ing in 1..11 gives the consecutive items
			// 393217..393227.
			EventQueue.enqueue(393216);
		}

		for (int i = 1; i < 12; i++) {
			EventQueue.enqueue(393216 | i); // stage i
		}
	}

	/**
	 * Executes one loading stage.  Stage 1 opens the level resource
	 * (61 + stage) and the following stages read from it; stage 10 closes it.
	 *
	 * @param step stage number (0..11)
	 */
	public static final void runStage(int step) {
		try {
			switch (step) {
				case 0:
					// Load texture table + defaults from resource 47
					ResourceLoader.stream = new DataInputStream(Resources.openResource(47));
					TextureTable.load(ResourceLoader.stream);
					TextureTable.addDefaults();
					ResourceLoader.stream.close();
					break;
				case 1:
					// Open the level's data resource (ResId 61 + stage)
					ResourceLoader.stream = new DataInputStream(Resources.openResource(61 + stage));
					break;
				case 2:
					VertexTable.load(ResourceLoader.stream);
					break;
				case 3:
					SideTable.loadFrom(ResourceLoader.stream);
					break;
				case 4:
					WallTable.load(ResourceLoader.stream);
					break;
				case 5:
					LevelData.load(ResourceLoader.stream);
					break;
				case 6:
					EdgeTable.loadEdges(ResourceLoader.stream);
					break;
				case 7:
					FaceIndex.load(ResourceLoader.stream);
					break;
				case 8:
					BoundTree.load(ResourceLoader.stream);
					break;
				case 9:
					PairBitTable.load(ResourceLoader.stream);
					break;
				case 10:
					// Load game objects; close stream
					GameObjects.loadObjects(ResourceLoader.stream);
					ResourceLoader.stream.close();
					ResourceLoader.stream = null;
					break;
				case 11:
					TaskTable.allocate();
					break;
			}
		} catch (Exception e) {
			// Loading errors are silently ignored
		}
	}

	/**
	 * Frees all data loaded by the loading stages and resets the stage to -1.
	 * Only performs cleanup if a level was loaded (stage != -1).
	 */
	public static final void reset() {
		if (stage != -1) {
			// Release index i frees the data loaded by runStage(i + 1). Index 11 matches no case
			// and does nothing.
			for (int i = 0; i < 12; i++) {
				releaseStage(i);
			}
			stage = -1;
		}
	}

	/**
	 * Releases the data of a single subsystem.
	 *
	 * @param step index of the subsystem whose data should be freed
	 */
	public static final void releaseStage(int step) {
		// Indices are one lower than in runStage: step 2 loads VertexTable and case 1 clears it.
		// runStage step 1 only opens a stream, so it has no release entry.
		switch (step) {
			case 0:
				TextureTable.release();
				break;
			case 1:
				VertexTable.clear();
				break;
			case 2:
				SideTable.clear();
				break;
			case 3:
				WallTable.unload();
				break;
			case 4:
				LevelData.unload();
				break;
			case 5:
				EdgeTable.clearEdges();
				break;
			case 6:
				FaceIndex.release();
				break;
			case 7:
				BoundTree.release();
				break;
			case 8:
				PairBitTable.clear();
				break;
			case 9:
				GameObjects.clearAll();
				break;
			case 10:
				TaskTable.release();
				break;
		}
	}

	/**
	 * Depth-first traversal of the bound tree that collects the leaf indices
	 * selected by {@link BoundTree#classifyArea}.
	 *
	 * @param nodeIndex node to visit (bit 15 set for a leaf)
	 */
	private static final void walkTreeAlongMove(int x0, int z0, int x1, int z1, int radius, int nodeIndex) {
		short[] children = BoundTree.children;

		// Bit 15 marks a leaf and the low 15 bits hold the leaf index. An inner node n has its
		// children at children[2n] and children[2n + 1].
		if ((nodeIndex & 0x8000) != 0) {
			// Leaf: record the index, growing a full buffer by 10
			if (count == indices.length) {
				indices = ArrayUtils.copy(indices, count + 10);
			}
			indices[count++] = nodeIndex & 0x7fff;
		} else {
			int classification = BoundTree.classifyArea(nodeIndex, x0, z0, x1, z1, radius);
			// Classification 0 or 1 picks a single child; 2 means both sides are visited, child 0
			// first.
			if (classification == 2) {
				// Intersects both halves
				walkTreeAlongMove(x0, z0, x1, z1, radius, children[nodeIndex << 1]);
				walkTreeAlongMove(x0, z0, x1, z1, radius, children[(nodeIndex << 1) + 1]);
			} else {
				// On one side only
				walkTreeAlongMove(x0, z0, x1, z1, radius, children[(nodeIndex << 1) + classification]);
			}
		}
	}

	/**
	 * Collects the leaf indices of the region (x0,z0)-(x1,z1), starting from
	 * the root node (BoundTree.count - 1).  The buffer starts at 10 entries and grows by 10.
	 */
	public static final int[] collectLeavesAlongMove(int x0, int z0, int x1, int z1, int radius) {
		count = 0;
		indices = new int[10];
		// The root is the last node, at BoundTree.count - 1.
		walkTreeAlongMove(x0, z0, x1, z1, radius, BoundTree.count - 1);
		// The array may be longer than the result; only the first getCount() entries are valid.
		return indices;
	}

	/**
	 * Same descent as walkTreeAlongMove but uses classifyPoint. The buffer grows by 10 when full,
	 * so there is no leaf limit.
	 */
	private static final void walkTreeNearPoint(int x, int z, int radius, int nodeIndex) {
		short[] children = BoundTree.children;

		if ((nodeIndex & 0x8000) != 0) {
			if (count == indices.length) {
				// For example, a full buffer of 10 grows to 20.
				indices = ArrayUtils.copy(indices, count + 10);
			}
			indices[count++] = nodeIndex & 0x7fff;
		} else {
			int classification = BoundTree.classifyPoint(nodeIndex, x, z, radius);
			if (classification == 2) {
				walkTreeNearPoint(x, z, radius, children[nodeIndex << 1]);
				walkTreeNearPoint(x, z, radius, children[(nodeIndex << 1) + 1]);
			} else {
				walkTreeNearPoint(x, z, radius, children[(nodeIndex << 1) + classification]);
			}
		}
	}

	/**
	 * Public entry point for bound-tree leaf collection.  Calls
	 * {@link #walkTreeNearPoint} with the root node and returns the collected indices.
	 */
	public static final int[] collectLeavesNearPoint(int x, int z, int radius) {
		count = 0;
		indices = new int[10];
		walkTreeNearPoint(x, z, radius, BoundTree.count - 1);
		// The returned array may be longer than the result; read only getCount() entries.
		return indices;
	}

	/** Returns the number of indices collected by the last query. */
	public static final int getCount() {
		return count;
	}

	/**
	 * Descends the bound tree from the root to the leaf selected by the point
	 * (px, pz) and returns the leaf index.
	 */
	public static final int findLeaf(int px, int pz) {
		short[] children = BoundTree.children;
		int node = BoundTree.count - 1;

		while ((node & 0x8000) == 0) {
			// In front of the node's split means child 0, otherwise child 1.
			int side = BoundTree.isInFrontOfSplit(node, px, pz) ? 0 : 1;
			node = children[(node << 1) + side];
		}

		return node & 0x7fff;
	}
}
