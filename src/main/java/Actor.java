/**
 * Actor holds an actor's position in the level, its floor and nearby leaves, and what it draws
 * each frame. Movement goes through moveBy, which first pushes the step away from other actors
 * (avoidOthers), then slides it along blocking edges (resolveCollision), then applies it
 * (commitMove). commitMove tests the new spot with canOccupy and ends in refresh, which runs
 * updateTile and then updateHeight. canOccupy and standStill leave leaf lists in savedLeaves, and
 * the next updateTile uses them once. init must run before anything else, because it allocates the
 * position arrays. Each query first sets the shared TargetFilter state.
 */
class Actor {
	
	public int subtype;
	public int flags;
	public int[] position;
	public int radius;
	public int bodyHeight;
	public int floorFace;
	public int leafIndex;
	public int nearLeafCount;
	/**
	 * Leaf list from the last updateTile. Only the first nearLeafCount entries are read.
	 */
	public int[] nearLeaves;
	private int savedLeafCount;
	/**
	 * Output array of getScreenPosition. Each call overwrites the array that the previous call
	 * returned.
	 */
	private int[] tempPosition;
	private int sprite;
	public int frameTexture;
	public int palette;
	
	public int animTable;
	public int anchorX;
	public int anchorY;
	/**
	 * When this is not -1, render queues the path picture and ignores frameTexture, palette and
	 * the anchors.
	 */
	public int pathIndex;
	public int mode;
	/**
	 * Reset to 0 by setMode.
	 */
	public int modeTimer;
	private int scale;
	/**
	 * Lists collected ahead of time for the current position. updateTile takes them and sets this
	 * back to null.
	 */
	private int[] savedLeaves;
	public int key;
	public int spriteWidth;
	/**
	 * Compared with the direction to another actor in avoidOthers.
	 */
	public int heading;
	/**
	 * -1 in sprite, pathIndex, leafIndex and floorFace marks "not set".
	 */
	protected final void init(int category, int subtype) {
		this.category = category;
		this.subtype = subtype;
		// position and tempPosition stay null until this runs.
		position = new int[3];
		tempPosition = new int[3];
		this.sprite = -1;
		this.pathIndex = -1;
		this.leafIndex = this.floorFace = -1;
	}
	
	public int[] eventScripts = new int[3];
	/**
	 * paletteId -1 takes the palette from the sprite's table, and animTableId -1 leaves animTable
	 * at -1. The call for frame 0 fills the frame fields at once.
	 */
	protected final void setSpriteFrame(int spriteId, int paletteId, int scale, int animTableId) {
		this.sprite = SpriteLoader.ensureLoaded(spriteId);
		// scale is set before updateFrame, which multiplies sizes by it.
		this.scale = scale;
		if (paletteId == -1) {
			this.palette = SpriteLoader.palettes[this.sprite];
		} else
			this.palette = IntTableCache.ensureTable(paletteId);
		if (animTableId != -1) {
			this.animTable = AnimationTable.ensureTable(animTableId);
		} else
			this.animTable = -1;
		this.updateFrame(0);
	}
	
	protected final void setPathFrame(int pathId, int scale) {
		// Only the picture index and size change here. Because pathIndex is now not -1, render
		// uses the path branch.
		this.pathIndex = ItemPictures.ensureLoaded(pathId);
		this.scale = scale;
		spriteWidth = ItemPictures.getWidth(pathIndex) * this.scale;
		spriteHeight = ItemPictures.getHeight(pathIndex) * this.scale;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	public void updateFrame(int frame) {
		frameTexture = SpriteLoader.getTexture(sprite, frame);
		// Sizes are per frame and multiplied by scale. The anchors come from the sprite's table
		// for the same frame.
		spriteWidth = TextureStore.getWidth(frameTexture) * scale;
		spriteHeight = TextureStore.getHeight(frameTexture) * scale;
		anchorX = SpriteLoader.getAnchorX(sprite, frame);
		anchorY = SpriteLoader.getAnchorY(sprite, frame);
	}
	
	protected int getLightLevel() {
		return LevelData.getBrightness(this.floorFace);
	}
	
	public void draw() {
		render(false, getLightLevel());
	}
	
	public int[] getScreenPosition() {
		// Writes the view-space point into tempPosition, so the caller gets the shared array.
		MatrixMath.transformPoint(this.position, CameraTransform.viewMatrix, this.tempPosition);
		return this.tempPosition;
	}
	
	public void render(boolean mirrored, int lightLevel) {
		int[] screenPosition = getScreenPosition();
		if (this.pathIndex != -1) {
			RenderQueue.enqueuePath(this, this.pathIndex, screenPosition, lightLevel);
		} else {
			// The anchor offsets the sprite, and half the width centres it horizontally. Both
			// shifts change tempPosition in place.
			screenPosition[0] += this.anchorX
					- this.spriteWidth / 2;
			screenPosition[1] += this.anchorY
					+ this.spriteHeight;
			RenderQueue.enqueue(this, this.frameTexture, this.palette, screenPosition, this.spriteWidth, this.spriteHeight,
					mirrored, lightLevel);
		}
	}
	
	public void update() {
		// floorFace must already be set by updateTile, because -1 here indexes outside the array.
		if (LevelData.effectTypes[this.floorFace] == 20) {
			byte texture = LevelData.floorTextures[this.floorFace];
			// The actor drifts against the floor texture's scroll speed. The speed is divided by
			// 1000 before it is multiplied by the frame delta, so a speed of 2500 with delta 16
			// gives 2 * 16 = 32, and any speed under 1000 in size gives no drift.
			move(-FixedMath.multiply(TextureTable.scrollSpeedX[texture] / 1000 * GameManager.getFrameDelta(), 4096),
					-FixedMath.multiply(TextureTable.scrollSpeedY[texture] / 1000 * GameManager.getFrameDelta(), 4096));
		}
	}
	
	public void updateTile() {
		// The actor leaves the index before leafIndex changes and rejoins it after, so it is filed
		// under its new leaves.
		ObjectIndex.unregister(this);
		this.leafIndex = ResourceLoader.findLeaf(position[0], position[2]);
		this.floorFace = FaceIndex.getSector(this.leafIndex);
		// Lists already saved for this position by canOccupy or standStill are used once instead of
		// being collected again.
		if (this.savedLeaves != null) {
			this.nearLeaves = this.savedLeaves;
			this.nearLeafCount = this.savedLeafCount;
			this.savedLeaves = null;
		} else {
			this.nearLeaves = ResourceLoader.collectLeavesNearPoint(position[0], position[2], radius);
			this.nearLeafCount = ResourceLoader.getCount();
		}
		ObjectIndex.register(this);
	}
	
	public void updateHeight() {
		TargetFilter.configure(7, 0);
		short floorHeight = LevelData.floorHeights[this.floorFace];
		// Only the first nearLeafCount entries of nearLeaves are valid. The actor stands on the
		// highest of its own face and the nearby faces that contain its point within radius.
		for (int i = this.nearLeafCount; --i >= 0;) {
			short height = LevelData.floorHeights[FaceIndex.getSector(this.nearLeaves[i])];
			if (height > floorHeight
					&& FaceIndex.findEdgeNearPoint(this.nearLeaves[i], position[0], position[2],
							radius) != -1) {
				floorHeight = height;
			}
		}
		// The left shift of 12 puts the face height on the same scale as the positions.
		this.position[1] = floorHeight << 12;
	}
	
	public void move(int dx, int dz) {
		moveBy(dx, dz, true);
	}
	
	public void moveBy(int dx, int dz, boolean checkCrossing) {
		// The step is kept in an array, so each helper can change it in place.
		int[] delta = { dx, dz };
		avoidOthers(delta);
		resolveCollision(delta);
		commitMove(delta, checkCrossing);
	}
	
	public void standStill() {
		// Other actors can still push a standing actor. When nothing pushes it, the current lists
		// are kept so refresh does not collect them again.
		int[] delta = { 0, 0 };
		avoidOthers(delta);
		if (delta[0] != 0 || delta[1] != 0) {
			commitMove(delta, true);
		} else {
			this.savedLeaves = this.nearLeaves;
			this.savedLeafCount = this.nearLeafCount;
			refresh();
		}
	}
	
	/**
	 * Removes from delta the part that goes into each edge crossed by the swept circle. Later
	 * edges see the delta as earlier edges changed it.
	 */
	private void resolveCollision(int[] delta) {
		int x0 = position[0];
		int z0 = position[2];
		TargetFilter.configure(4, 0);
		TargetFilter.movingActor = this;
		int[] nearbyLeaves = ResourceLoader.collectLeavesAlongMove(
				x0, z0,
				x0 + delta[0],
				z0 + delta[1], radius);
		int count = ResourceLoader.getCount();
		for (int i = count; --i >= 0;) {
			int edgeIndex = FaceIndex.findEdgeInArea(
					nearbyLeaves[i],
					x0, z0,
					x0 + delta[0],
					z0 + delta[1], radius);
			if (edgeIndex != -1 && EdgeTable.edgeLine[edgeIndex] != -1) {
				short startPoint = EdgeTable.edgePoints[edgeIndex << 1];
				short endPoint = EdgeTable.edgePoints[(edgeIndex << 1) + 1];
				int startX = VertexTable.data[startPoint << 1] << 12;
				int startZ = VertexTable.data[(startPoint << 1) + 1] << 12;
				int endX = VertexTable.data[endPoint << 1] << 12;
				int endZ = VertexTable.data[(endPoint << 1) + 1] << 12;
				// Turns the edge direction a quarter turn. For an edge from (0,0) to (0,5), this
				// gives (-5 << 12, 0).
				int normalX = startZ - endZ;
				int normalZ = endX - startX;
				int length = AngleMath.vectorLength(normalX, normalZ);
				normalX = FixedMath.divide(normalX, length);
				normalZ = FixedMath.divide(normalZ, length);
				int penetration = AngleMath.dotProduct(delta[0], delta[1], normalX, normalZ);
				if (penetration > 0) {
					delta[0] -= FixedMath.multiply(penetration, normalX);
					delta[1] -= FixedMath.multiply(penetration, normalZ);
				}
			}
		}
	}
	
	/**
	 * Looks for the first other actor near the intended destination. It then either schedules a
	 * takeover or moves delta back out of the overlap.
	 */
	private void avoidOthers(int[] delta) {
		int x0 = position[0];
		int z0 = position[2];
		// The kind comes from getAvoidFilterKind, so a subclass can change which actors block.
		TargetFilter.configure(0, getAvoidFilterKind());
		TargetFilter.setExcluded(this);
		Actor other = TargetFinder.findFirstNear(
				x0 + delta[0],
				z0 + delta[1], radius);
		if (other != null) {
			boolean takeOver = false;
			// The casts below require this to be a Player and other a Villager.
			if (category == 2 && subtype == 0 && mode != Villager.MODE_REGEN && other.category == 2
					&& other.subtype != 0 && other.mode == Villager.MODE_REGEN
					&& (delta[0] != 0 || delta[1] != 0)) {
				int angle0 = AngleMath.angleOf(position[0]
						- other.position[0], position[2] - other.position[2]);
				// angleOffset < 5898240 means angle0 - heading lies within 2949120 either way, once
				// wrapped into 0..23592960.
				int angleOffset = MathUtil.wrap(angle0 - heading + 2949120,
						0, 23592960);
				if (angleOffset < 5898240)
					takeOver = true;
			}
			if (takeOver) {
				TaskTable.scheduleAttach((Player) this,
						(Villager) other);
			} else {
				// The unit vector points from the destination toward the other actor. Example:
				// radii 10 and 10 at distance 15 give halfOverlap (20 - 15) / 2 = 2, and the step
				// moves back by 2.
				int dx = other.position[0] - (x0 + delta[0]);
				int dz = other.position[2] - (z0 + delta[1]);
				int len2D = AngleMath.vectorLength(dx, dz);
				dx = FixedMath.divide(dx, len2D);
				dz = FixedMath.divide(dz, len2D);
				// Half the overlap of both radii, so two actors pushing apart each take half.
				int halfOverlap = (radius + other.radius - len2D) / 2;
				delta[0] -= FixedMath.multiply(halfOverlap, dx);
				delta[1] -= FixedMath.multiply(halfOverlap, dz);
			}
		}
	}
	
	private void commitMove(int[] delta, boolean checkCrossing) {
		int x0 = position[0];
		int z0 = position[2];
		position[0] = x0 + delta[0];
		position[2] = z0 + delta[1];
		// On failure the position is restored. savedLeaves goes back to the current lists, because
		// canOccupy overwrote them with lists for the rejected spot.
		if (!canOccupy()) {
			position[0] = x0;
			position[2] = z0;
			savedLeaves = nearLeaves;
			savedLeafCount = nearLeafCount;
		}
		// Crossings are checked only for category 2 actors. The segment runs from the old spot to
		// the final one, which is the old spot again if the move failed.
		if (checkCrossing && category == 2) {
			TargetFilter.configure(2, 0);
			if (TargetFinder.findTarget(x0, z0,
					position[0], position[2])) {
				int edge = TargetFinder.foundEdge;
				short tile = EdgeTable.edgeLine[edge];
				// onCrossTile fires only when the old position is on the tile's front side and the
				// new one is not.
				if (tile != -1
						&& WallTable.isOnFrontSide(tile, x0, z0)
						&& !WallTable.isOnFrontSide(tile, position[0], position[2]))
					onCrossTile(tile);
			}
		}
		refresh();
	}
	
	/**
	 * Returns false if any leaf near the position has an edge within radius of it.
	 */
	private boolean canOccupy() {
		TargetFilter.configure(4, 0);
		TargetFilter.movingActor = this;
		// The lists for the tested position stay in savedLeaves so refresh can reuse them.
		this.savedLeaves = ResourceLoader.collectLeavesNearPoint(position[0], position[2], radius);
		this.savedLeafCount = ResourceLoader.getCount();
		for (int j = this.savedLeafCount; --j >= 0;) {
			if (FaceIndex.findEdgeNearPoint(this.savedLeaves[j], position[0], position[2],
					radius) != -1) {
				return false;
			}
		}
		return true;
	}
	
	public void onCrossTile(int edgeIndex) {
	}
	
	/**
	 * side selects which of the tile's two sides the actor leaves from (faceA) and which it enters
	 * (faceB), so it must be 0 or 1. A set bit 1 in tileFlags blocks the step.
	 */
	public final boolean canStep(int tileIndex, int side) {
		if ((WallTable.tileFlags[tileIndex] & 1) != 0)
			return false;
		short sideA = WallTable.tileSides[(tileIndex << 1) + side];
		if (sideA == -1) {
			return false;
		}
		short sideB = WallTable.tileSides[(tileIndex << 1) + (1 - side)];
		if (sideB == -1) {
			return false;
		}
		short faceA = SideTable.faces[sideA];
		short faceB = SideTable.faces[sideB];
		// Blocks the step if the floor ahead is more than 98304 above the actor's current height.
		if (LevelData.floorHeights[faceB] << 12 > position[1] + 98304)
			return false;
		int openPoint = MathUtil.min(LevelData.ceilingHeights[faceA],
				LevelData.ceilingHeights[faceB]) << 12;
		if (position[1] + bodyHeight > openPoint)
			return false;
		int yDiff = openPoint
				- (MathUtil.max(LevelData.floorHeights[faceA],
						LevelData.floorHeights[faceB]) << 12);
		// The gap between the lower ceiling and the higher floor must exceed bodyHeight.
		if (yDiff <= bodyHeight)
			return false;
		return true;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
		this.modeTimer = 0;
	}
	
	public void updateCamera() {
	}
	
	public void onEvent(int eventType, int arg1, int arg2) {
	}
	
	public void refresh() {
		// updateHeight reads the floorFace and nearLeaves that updateTile sets, so this order is
		// required.
		updateTile();
		updateHeight();
	}
	
	public int getAvoidFilterKind() {
		return 4;
	}
	
	public int spriteHeight;
	/**
	 * The value 2 enables crossing checks in commitMove and the takeover test in avoidOthers.
	 */
	public int category;
}
