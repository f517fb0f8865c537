import javax.microedition.lcdui.Graphics;

/**
 * Static software renderer for a 240-column by 320-row frame buffer. Walls are drawn per
 * half-resolution column: a column index c writes at pixel offset 2c, and the projected centre is
 * 60. Pass 0 draws opaque bands and queues segments with translucent bands; pass 1 runs when
 * endFrame flushes that queue.
 */
abstract class SceneRenderer {

	/**
	 * Up to three bands per wall segment need four boundaries, so the per-boundary arrays hold 4
	 * entries and the per-band arrays 3.
	 */
	private static int[] boundaryHeights = new int[ 4 ];
	private static int[] startRows = new int[ 4 ];
	private static int[] endRows = new int[ 4 ];
	private static int[] rowSteps = new int[ 4 ];
	private static int[] clippedRows = new int[ 4 ];
	private static int[] bandAnchors = new int[ 3 ];
	private static int[] bandEntities = new int[ 3 ];
	private static byte[][] edgeTextures = new byte[ 3 ][];
	private static int[] edgeTexW = new int[ 3 ];
	private static int[] edgeLog2Height = new int[ 3 ];
	private static int[] edgeMasks = new int[ 3 ];
	private static int[] edgeSprites = new int[ 3 ];
	private static int renderPass;
	public static boolean entryQueued;
	private static boolean translucentFloor;
	// Light falloff table, indexed by projected scale
	private static int[] brightnessTable;
	private static int paletteHandle;
	public static int highlightPaletteHandle;

	/**
	 * brightnessTable must be allocated before buildBrightnessTable writes into it, so those two
	 * steps keep this order.
	 */
	public static final void initialize( int screenWidth, int screenHeight ) {
		CameraTransform.onResize( screenWidth, screenHeight );
		LayerBounds.allocate();
		RenderQueue.allocate();
		SpanRenderer.init();
		PaletteShades.allocate();
		PaletteShades.loadPalette( paletteHandle = IntTableCache.addTable( new int[]
						{
							0
						} ) );
		int[] buf = new int[ 128 ];
		// 128 entries of opaque red in ARGB.
		ArrayUtils.fill( buf, 0xffff0000 );
		highlightPaletteHandle = IntTableCache.addTable( buf );
		FrameBuffer.allocate();
		brightnessTable = new int[ 512 ];
		buildBrightnessTable( 262144, 167 );
	}

	/**
	 * Entry i covers scales from i << 14 upward, matching the >> 14 & 511 lookup in brightnessAt.
	 * Each result is clamped to 0..65536 and shifted down by 8, so entries lie in 0..256.
	 */
	public static final void buildBrightnessTable( int phaseOffset, int intensity ) {
		for( int i = 0; i < 512; i++ ) {
			// The floor of 4 means inverse never receives zero or a negative value.
			int f = FixedMath.inverse( MathUtil.max( 4, FixedMath.multiply( intensity, FixedMath.fixedSquare( MathUtil.max( ( i << 14 ) - phaseOffset, 0 ) ) ) + 65536 ) );
			brightnessTable[ i ] = f;
			brightnessTable[ i ] = MathUtil.clamp( brightnessTable[ i ], 0, 65536 ) >> 8;
		}
	}

	public static final void release() {
		FrameBuffer.release();
		IntTableCache.clearTable( paletteHandle );
		paletteHandle = -1;
		IntTableCache.clearTable( highlightPaletteHandle );
		highlightPaletteHandle = -1;
		PaletteShades.release();
		LayerBounds.release();
		RenderQueue.release();
	}

	/**
	 * Starts pass 0 with an empty queue and one base layer, pushed after the reset.
	 */
	public static final void beginFrame( Graphics g ) {
		PaletteShades.clearCache();
		PaletteShades.setFiltering( false );
		renderPass = 0;
		LayerBounds.reset();
		LayerBounds.pushLayer();
		RenderQueue.reset();
	}

	/**
	 * renderPass must be 1 before flushQueue so that queued segments draw only their translucent
	 * bands.
	 */
	public static final void endFrame()
	{
		SpanRenderer.resetAll();
		renderPass = 1;
		RenderQueue.flushQueue();
		SpanRenderer.resetAll();
	}

	/**
	 * Bits 14..22 of the scale select the entry, wrapping at 512; the result is up to 256 times
	 * the light level shifted down by 8.
	 */
	static int brightnessAt( int scaleIdx, int lightLevel ) {
		return brightnessTable[ scaleIdx >> 14 & 511 ] * ( lightLevel >> 8 );
	}

	private static final int interpolate( int a, int b, int t ) {
		return FixedMath.lerp( a, b, t );
	}

	/**
	 * Fills one wall segment between half-resolution columns startY and endY. typesA holds
	 * edgeCount+1 boundary heights, top first; typesB holds the entity per band, with -1 for an
	 * opening; typesC holds each band's vertical texture anchor and is adjusted in place. typeL
	 * and typeR enable the spans above and below the wall.
	 */
	private static final void rasterizeQuad( int entityId, int faceId, int startY, int startScale, int endY, int endScale, int uStartFrac, int uEndFrac, int topBrightness, int edgeCount, int[] typesA, int[] typesB, int[] typesC, int typeL, int typeR ) {
		int camY = CameraTransform.position[ 1 ];
		int[] xs = startRows;
		int[] deltaX = rowSteps;
		int[] starts = clippedRows;
		int i = edgeCount + 1;
		while( --i >= 0 ) {
			// Boundary rows at the start column (xs) and at the end column (edgeYs), in 8.8 fixed
			// point and centred on row 160.
			xs[ i ] = FixedMath.multiply( -171 * ( typesA[ i ] - camY ), startScale ) + -171 * CameraTransform.pitch >> 8;
			xs[ i ] += 160 << 8;
			endRows[ i ] = FixedMath.multiply( -171 * ( typesA[ i ] - camY ), endScale ) + -171 * CameraTransform.pitch >> 8;
			endRows[ i ] += 160 << 8;
		}
		// u is carried premultiplied by scale and multiplied back per column by rowScale, which
		// keeps the texture mapping perspective-correct.
		int uStart = uStartFrac * startScale;
		int uEnd = uEndFrac * endScale;
		int clipStart;
		if( ( clipStart = LayerBounds.clampStart( startY, endY ) ) != startY ) {
			// Fraction of the span cut off, in 16.16. Clipping columns 10..30 to start at 15 gives
			// 5 * 65536 / 20 = 16384, a quarter.
			int clipTime = ( clipStart - startY << 16 ) / ( endY - startY );
			i = edgeCount + 1;
			while( --i >= 0 )
				xs[ i ] = interpolate( xs[ i ], endRows[ i ], clipTime );

			uStart = interpolate( uStart, uEnd, clipTime );
			startScale = interpolate( startScale, endScale, clipTime );
			startY = clipStart;
		}
		if( startY < endY ) {
			int clipEnd;
			if( ( clipEnd = LayerBounds.clampEnd( startY, endY ) ) != endY ) {
				// Here the fraction is measured from the end, and every end value is pulled back
				// toward its start value.
				int clipTime = ( endY - clipEnd << 16 ) / ( endY - startY );
				i = edgeCount + 1;
				while( --i >= 0 )
					endRows[ i ] = interpolate( endRows[ i ], xs[ i ], clipTime );

				uEnd = interpolate( uEnd, uStart, clipTime );
				endScale = interpolate( endScale, startScale, clipTime );
				endY = clipEnd;
			}
			if( endY >= startY ) {
				int h = endY - startY;
				i = edgeCount + 1;
				while( --i >= 0 )
					deltaX[ i ] = ( endRows[ i ] - xs[ i ] ) / h;

				int deltaU = ( uEnd - uStart ) / h;
				int deltaScale = ( endScale - startScale ) / h;
				i = edgeCount;
				while( --i >= 0 )
					if( typesB[ i ] != -1 ) {
						int h2 = TextureTable.getHandle( typesB[ i ] );
						edgeTextures[ i ] = TextureStore.getPixels( h2 );
						edgeTexW[ i ] = TextureStore.getWidth( h2 );
						edgeLog2Height[ i ] = MathUtil.log2( TextureStore.getHeight( h2 ) );
						// Wraps the 16.16 u coordinate to the texture width, which must be a power
						// of two for this mask to work.
						edgeMasks[ i ] = edgeTexW[ i ] - 1 << 16 | 0xffff;
						edgeSprites[ i ] = TextureTable.getPaletteId( typesB[ i ] );
						// Applied once per band, so the anchor in typesC is only valid for this
						// call.
						typesC[ i ] += camY * -16 - TextureTable.getScrollY( typesB[ i ] );
					}

				// starts[leftBlank] is the top of the first opening and starts[rightBlank] the
				// bottom of the last. With no openings they end at edgeCount and 0, which closes
				// the column's open range.
				int leftBlank;
				for( leftBlank = 0; leftBlank < edgeCount && typesB[ leftBlank ] != -1; leftBlank++ )
					;
				int rightBlank;
				for( rightBlank = edgeCount; rightBlank > 0 && typesB[ rightBlank - 1 ] != -1; rightBlank-- )
					;
				short[] sL = LayerBounds.starts[ LayerBounds.layer ];
				short[] sR = LayerBounds.ends[ LayerBounds.layer ];
				int[] sS = LayerBounds.depths[ LayerBounds.layer ];
				while( --h >= 0 ) {
					short lo = sL[ startY ];
					short hi = sR[ startY ];
					i = edgeCount + 1;
					while( --i >= 0 ) {
						// Rows are clipped to the open range [lo, hi] of the current layer.
						starts[ i ] = MathUtil.clamp( xs[ i ] >> 8, lo, hi );
						xs[ i ] += deltaX[ i ];
					}
					if( typeL != -1 && starts[ 0 ] > lo )
						SpanRenderer.recordSpans( 0, startY, lo, starts[ 0 ] );
					int rowScale = FixedMath.inverse( startScale );
					i = edgeCount;
					while( --i >= 0 )
						if( typesB[ i ] != -1 && starts[ i + 1 ] > starts[ i ] ) {
							byte entityFlags = TextureTable.flags[ typesB[ i ] ];
							int pixelOffset = startY << 1;
							pixelOffset += starts[ i ] * 240;
							int uFrac = FixedMath.multiply( uStart, rowScale );
							uFrac -= TextureTable.getScrollX( typesB[ i ] );
							uFrac &= edgeMasks[ i ];
							int vDelta = ( rowScale * -16 ) / -171;
							int vFrac = typesC[ i ] + vDelta * ( starts[ i ] - 160 - ( -171 * CameraTransform.pitch >> 16 ) );
							int[] palette = PaletteShades.getShadedPalette( edgeSprites[ i ], brightnessAt( rowScale, topBrightness ) );
							// Pass 0 has already cleared bands with flag bits 0..1 set, so blended
							// drawing only happens in pass 1.
							if( ( entityFlags & 3 ) == 0 )
								PixelSpanDrawer.drawScaledColumn( pixelOffset, vFrac, vDelta, starts[ i + 1 ] - starts[ i ], edgeTextures[ i ], palette, edgeLog2Height[ i ], uFrac );
							else
								PixelSpanDrawer.blendScaledColumn( pixelOffset, vFrac, vDelta, starts[ i + 1 ] - starts[ i ], edgeTextures[ i ], palette, edgeLog2Height[ i ], uFrac );
						}

					if( typeR != -1 && hi > starts[ edgeCount ] )
						SpanRenderer.recordSpans( 1, startY, starts[ edgeCount ], hi );
					// Only pass 0 narrows the open range and records per-column depth; pass 1
					// leaves the bounds unchanged.
					if( renderPass == 0 ) {
						sL[ startY ] = MathUtil.maxShort( sL[ startY ], ( short )starts[ leftBlank ] );
						sR[ startY ] = MathUtil.minShort( sR[ startY ], ( short )starts[ rightBlank ] );
						sS[ startY ] = rowScale;
					}
					uStart += deltaU;
					startScale += deltaScale;
					startY++;
				}
			}
		}
	}

	/**
	 * Draws every wall segment FaceIndex lists for entityId inside a new layer. Returns true when
	 * the current layer's column window is empty afterwards.
	 */
	public static final boolean drawLeaf( int entityId ) {
		entryQueued = false;
		translucentFloor = false;
		LayerBounds.pushLayer();
		int bb = FaceIndex.getSector( entityId );
		int fadeA = LevelData.getBrightness( bb );
		int heightL = LevelData.ceilingHeights[ bb ] << 12;
		int heightR = LevelData.floorHeights[ bb ] << 12;
		byte skyTile = LevelData.ceilingTextures[ bb ];
		byte groundTile = LevelData.floorTextures[ bb ];
		boolean flipped = LevelData.effectTypes[ bb ] == 10;
		int groundEntityFlags = TextureTable.flags[ groundTile ] & 3;
		boolean doubleSidedCheck = groundEntityFlags != 0;
		ObjectIndex.drawVisibleActors( entityId );
		PaletteShades.setFiltering( LevelData.effectTypes[ bb ] == 3 );
		if( flipped && doubleSidedCheck ) {
			entryQueued = false;
			byte kT = LevelData.floorTextures[ bb ];
			// The shared LevelData entry is lowered and retyped while the segments draw, so
			// segments that read it see the altered values. Both changes are undone afterwards and
			// must stay paired.
			LevelData.floorHeights[ bb ] -= 32;
			LevelData.floorTextures[ bb ] = skyTile;
			translucentFloor = true;
			SpanRenderer.setPlane( 0, heightL, skyTile, fadeA );
			// 131072 is 32 << 12, matching the lowered height in the same units as heightR.
			SpanRenderer.setPlane( 1, heightR - 131072, skyTile, fadeA );
			int i = FaceIndex.startIndices[ entityId ];
			int e = FaceIndex.counts[ entityId ];
			while( --e >= 0 )
				drawWallSegment( entityId, i++ );
			LevelData.floorTextures[ bb ] = kT;
			LevelData.floorHeights[ bb ] += 32;
		} else {
			SpanRenderer.setPlane( 0, heightL, skyTile, fadeA );
			SpanRenderer.setPlane( 1, heightR, groundTile, fadeA );
			int i = FaceIndex.startIndices[ entityId ];
			int e = FaceIndex.counts[ entityId ];
			while( --e >= 0 )
				drawWallSegment( entityId, i++ );
		}
		// The layer stays pushed only if drawEnabled was set while the segments drew.
		if( !entryQueued )
			LayerBounds.popLayer();
		if( LayerBounds.shrinkBounds() )
			ClipCheck.computeEdges( LayerBounds.headIndex[ LayerBounds.layer ], LayerBounds.tailIndex[ LayerBounds.layer ] );
		if( LayerBounds.headIndex[ LayerBounds.layer ] >= LayerBounds.tailIndex[ LayerBounds.layer ] )
			return true;
		return false;
	}

	/**
	 * Projects, clips and draws one edge. Segments with no tile, or whose camera test on the right
	 * side holds, are skipped.
	 */
	public static final void drawWallSegment( int entityId, int edgeSeg ) {
		int sP = EdgeTable.edgeLine[ edgeSeg ];
		if( sP == -1 )
			return;
		// edgePoints holds vertex indices, and ShortTable stores each vertex as an x,y pair, hence
		// the doubling.
		int i = EdgeTable.edgePoints[ edgeSeg << 1 ] << 1;
		int i2 = EdgeTable.edgePoints[ ( edgeSeg << 1 ) + 1 ] << 1;
		short x1 = VertexTable.data[ i ];
		short y1 = VertexTable.data[ i + 1 ];
		short x2 = VertexTable.data[ i2 ];
		short y2 = VertexTable.data[ i2 + 1 ];
		if( CameraTransform.isOnRightSide( x1, y1, x2, y2 ) )
			return;
		byte edgeFlip = EdgeTable.edgeFlipped[ edgeSeg ];
		short sR = sP == -1 ? -1 : WallTable.tileSides[ ( sP << 1 ) + edgeFlip ];
		int depthL = x1 * CameraTransform.viewMatrix[ 2 ] + y1 * CameraTransform.viewMatrix[ 8 ] >> 4;
		depthL += CameraTransform.viewMatrix[ 11 ];
		int depthR = x2 * CameraTransform.viewMatrix[ 2 ] + y2 * CameraTransform.viewMatrix[ 8 ] >> 4;
		depthR += CameraTransform.viewMatrix[ 11 ];
		// A segment with both ends nearer than depth 8192 is dropped; otherwise the near end is
		// clipped to that depth.
		if( depthL >= 8192 || depthR >= 8192 ) {
			int barXL = x1 * CameraTransform.viewMatrix[ 0 ] + y1 * CameraTransform.viewMatrix[ 6 ] >> 4;
			barXL += CameraTransform.viewMatrix[ 9 ];
			int barXR = x2 * CameraTransform.viewMatrix[ 0 ] + y2 * CameraTransform.viewMatrix[ 6 ] >> 4;
			barXR += CameraTransform.viewMatrix[ 9 ];
			int texLo = sR == -1 ? 0 : EdgeTable.edgeOffsets[ edgeSeg ] + SideTable.offsetX[ sR ];
			int texHi = texLo + EdgeTable.edgeLengths[ edgeSeg ];
			// Clip the segment against the near plane
			if( depthL < 8192 ) {
				// For example, depthL 4096 and depthR 12288 give t = 0.5, which moves the left end
				// halfway toward the right one.
				int t = FixedMath.divide( 8192 - depthL, depthR - depthL );
				depthL = 8192;
				barXL = interpolate( barXL, barXR, t );
				texLo = interpolate( texLo, texHi, t );
			}
			if( depthR < 8192 ) {
				int t = FixedMath.divide( 8192 - depthR, depthL - depthR );
				depthR = 8192;
				barXR = interpolate( barXR, barXL, t );
				texHi = interpolate( texHi, texLo, t );
			}
			int r0Scale = FixedMath.inverse( depthL );
			// Projected half-resolution column, centred on 60.
			int startY = FixedMath.multiply( barXL * 85, r0Scale ) >> 16;
			startY += 60;
			if( startY < LayerBounds.tailIndex[ LayerBounds.layer ] ) {
				int r1Scale = FixedMath.inverse( depthR );
				int finishY = FixedMath.multiply( barXR * 85, r1Scale ) >> 16;
				finishY += 60;
				// Only segments that overlap the current layer's column window and run left to
				// right are drawn.
				if( finishY > LayerBounds.headIndex[ LayerBounds.layer ] && startY < finishY ) {
					int flip = edgeFlip;
					int faceIdx = sR == -1 ? FaceIndex.getSector( entityId ) : SideTable.faces[ sR ];
					int brightness = LevelData.getBrightness( faceIdx );
					int leftTop = LevelData.ceilingHeights[ faceIdx ] << 12;
					int leftBase = LevelData.floorHeights[ faceIdx ] << 12;
					byte leftType = LevelData.ceilingTextures[ faceIdx ];
					byte leftEntity = LevelData.floorTextures[ faceIdx ];
					int fIdx = sP == -1 ? -1 : WallTable.tileSides[ 1 + ( sP << 1 ) - flip ];
					if( fIdx == -1 )
						fIdx = sR;
					faceIdx = fIdx == -1 ? faceIdx : SideTable.faces[ fIdx ];
					int rightTop = LevelData.ceilingHeights[ faceIdx ] << 12;
					int rightBase = LevelData.floorHeights[ faceIdx ] << 12;
					// Boundaries are built from the top down: an optional upper band, a middle
					// wall or opening, and an optional lower band. Each band has an entity id and
					// a vertical anchor.
					int edgeIdx = 0;
					boundaryHeights[ 0 ] = leftTop;
					if( rightTop < leftTop ) {
						int edgeEntity;
						if( ( edgeEntity = sR == -1 ? -1 : SideTable.upperTextures[ sR ] ) != -1 && ( TextureTable.flags[ edgeEntity ] & 4 ) != 0
										&& ( WallTable.tileShapes[ sP ] & 4096 ) != 0 )
							edgeEntity++;
						int typeHeight = ( WallTable.tileFlags[ sP ] & 8 ) != 0 ? leftTop : rightTop;
						typeHeight *= 16;
						typeHeight += sR == -1 ? 0 : SideTable.offsetY[ sR ] << 16;
						bandAnchors[ 0 ] = typeHeight;
						bandEntities[ 0 ] = edgeEntity;
						boundaryHeights[ ++edgeIdx ] = MathUtil.max( rightTop, leftBase );
					}
					int edgeHeight = MathUtil.max( leftBase, rightBase );
					if( edgeHeight < rightTop ) {
						if( sR != -1 ) {
							int edgeEntity;
							if( ( edgeEntity = SideTable.middleTextures[ sR ] ) != -1
											&& ( TextureTable.flags[ edgeEntity ] & 4 ) != 0
											&& ( WallTable.tileShapes[ sP ] & 4096 ) != 0 )
								edgeEntity++;
							int typeHeight = ( WallTable.tileFlags[ sP ] & 0x10 ) != 0 ? leftBase : leftTop;
							typeHeight *= 16;
							typeHeight += SideTable.offsetY[ sR ] << 16;
							bandAnchors[ edgeIdx ] = typeHeight;
							bandEntities[ edgeIdx ] = edgeEntity;
						} else {
							// A band with entity -1 is an opening that later layers draw through.
							bandAnchors[ edgeIdx ] = 0;
							bandEntities[ edgeIdx ] = -1;
						}
						boundaryHeights[ ++edgeIdx ] = edgeHeight;
					}
					if( leftBase < rightBase ) {
						int edgeEntity;
						if( ( edgeEntity = sR == -1 ? -1 : SideTable.lowerTextures[ sR ] ) != -1 && ( TextureTable.flags[ edgeEntity ] & 4 ) != 0
										&& ( WallTable.tileShapes[ sP ] & 4096 ) != 0 )
							edgeEntity++;
						int typeHeight = ( WallTable.tileFlags[ sP ] & 0x10 ) != 0 ? leftTop : rightBase;
						typeHeight *= 16;
						typeHeight += sR == -1 ? 0 : SideTable.offsetY[ sR ] << 16;
						bandAnchors[ edgeIdx ] = typeHeight;
						bandEntities[ edgeIdx ] = edgeEntity;
						boundaryHeights[ ++edgeIdx ] = leftBase;
					}
					// handled ensures the segment is queued at most once.
					boolean handled = false;
					byte f = TextureTable.flags[ leftEntity ];
					// Each band is drawn in exactly one pass. Pass 0 clears translucent bands and
					// queues the segment; pass 1 clears opaque ones. The floor span follows the
					// same split, and the ceiling span is recorded only in pass 0.
					if( renderPass == 0 ) {
						if( ( f & 3 ) != 0 )
							leftEntity = -1;
						if( translucentFloor || ( f & 3 ) != 0 ) {
							RenderQueue.enqueueWallSegment( entityId, edgeSeg );
							handled = true;
						}
					} else if( ( f & 3 ) == 0 )
						leftEntity = -1;
					else
						SpanRenderer.setPlane( 1, leftBase, leftEntity, brightness );
					if( renderPass == 1 )
						leftType = -1;
					int k = edgeIdx;
					while( --k >= 0 )
						if( bandEntities[ k ] != -1 ) {
							byte ft = TextureTable.flags[ bandEntities[ k ] ];
							if( renderPass == 0 ) {
								if( ( ft & 3 ) != 0 ) {
									if( !handled ) {
										RenderQueue.enqueueWallSegment( entityId, edgeSeg );
										handled = true;
									}
									bandEntities[ k ] = -1;
								}
							} else if( ( ft & 3 ) == 0 )
								bandEntities[ k ] = -1;
						}
					rasterizeQuad( entityId, edgeSeg, startY, r0Scale, finishY, r1Scale, texLo, texHi, brightness, edgeIdx, boundaryHeights, bandEntities, bandAnchors, leftType,
									leftEntity );
				}
			}
		}
	}

	/**
	 * Draws a texture-mapped rectangle whose left, top, width and height act as edges. It is
	 * clipped to the screen and, per column, to the layer bounds chosen by comparing texId with
	 * the recorded column depth. Texels of value 0 are skipped.
	 */
	public static final void drawMappedQuad( int left, int top, int width, int height, int texId, int texLo, int texHi, int texW, int texH, int typeId, int[] palette ) {
		int[] buf = FrameBuffer.pixels;
		int s = MathUtil.clamp( left, 0, 240 );
		int e = MathUtil.clamp( width, 0, 240 );
		// e != s implies width != left, and the same holds for rows, so the divisions below never
		// divide by zero.
		if( e != s ) {
			int ts = MathUtil.clamp( top, 0, 320 );
			int te = MathUtil.clamp( height, 0, 320 );
			if( te != ts ) {
				// [left, width] maps linearly onto [texLo, texW], evaluated at the clipped edges.
				int sU = texW - ( width - s ) * ( texW - texLo ) / ( width - left );
				int sV = texH - ( height - ts ) * ( texH - texHi ) / ( height - top );
				int eU = texLo + ( e - left ) * ( texW - texLo ) / ( width - left );
				int eV = texHi + ( te - top ) * ( texH - texHi ) / ( height - top );
				int texW2 = TextureStore.getWidth( typeId );
				int texH2 = TextureStore.getHeight( typeId );
				sU *= texW2 - 1;
				eU *= texW2 - 1;
				sV *= texH2 - 1;
				eV *= texH2 - 1;
				int dU = ( eU - sU ) / ( e - s );
				int dV = ( eV - sV ) / ( te - ts );
				byte[] tex = TextureStore.getPixels( typeId );
				short[] sL = LayerBounds.starts[ LayerBounds.layer ];
				short[] sR = LayerBounds.ends[ LayerBounds.layer ];
				short[] sL2 = LayerBounds.starts[ MathUtil.max( LayerBounds.layer - 1, 0 ) ];
				short[] sR2 = LayerBounds.ends[ MathUtil.max( LayerBounds.layer - 1, 0 ) ];
				int[] sS = LayerBounds.depths[ LayerBounds.layer ];
				int f = sU;
				int pX = s;
				int w = e - s;
				int wi = s;
				while( --w >= 0 ) {
					int f2 = f >> 16;
					int ty = sV >> 16;
					// Textures are column-major: the index is column * height + row, kept in
					// 16.16.
					ty += f2 * texH2;
					ty <<= 16;
					// Layer bounds are stored per half-resolution column.
					int tu = wi / 2;
					int y;
					int yLimit;
					// Use the previous layer's bounds when this quad lies behind the current one
					if( texId >= sS[ tu ] ) {
						y = 1 * sL[ tu ];
						yLimit = 1 * sR[ tu ];
					} else {
						y = 1 * sL2[ tu ];
						yLimit = 1 * sR2[ tu ];
					}
					int pY = ts;
					if( pY < y ) {
						// Skips the texels of rows clipped away at the top.
						ty += dV * ( y - pY );
						pY = y;
					}
					int rightClip = te;
					if( rightClip > yLimit )
						rightClip = yLimit;
					int dst = pX + pY * 240;
					int h = rightClip - pY;
					while( --h >= 0 ) {
						byte texel = tex[ ty >> 16 ];
						if( texel != 0 )
							buf[ dst ] = palette[ texel ];
						dst += 240;
						ty += dV;
					}
					pX++;
					f += dU;
					wi++;
				}
			}
		}
	}

	/**
	 * Draws four corner brackets whose arms are a quarter of the shorter clipped side; a 40 by 20
	 * box gives arms of 5.
	 */
	public static final void drawBorder( int left, int top, int width, int height, int color ) {
		int s = MathUtil.clamp( left, 0, 240 );
		int e = MathUtil.clamp( width, 0, 240 );
		if( e != s ) {
			int ts = MathUtil.clamp( top, 0, 320 );
			int te = MathUtil.clamp( height, 0, 320 );
			if( te != ts ) {
				int border = MathUtil.min( e - s, te - ts ) / 4;
				drawHLine( s, s + border, ts, color );
				drawHLine( s, s + border, te, color );
				drawHLine( e - border, e, ts, color );
				drawHLine( e - border, e, te, color );
				drawVLine( s, ts + 1, ts + border, color );
				drawVLine( e, ts + 1, ts + border, color );
				drawVLine( s, te - border, te - 1, color );
				drawVLine( e, te - border, te - 1, color );
			}
		}
	}

	/**
	 * Fills column y over rows width..height inclusive after clamping; an inverted range draws
	 * nothing.
	 */
	public static final void drawVLine( int y, int width, int height, int color ) {
		if( y < 0 || y >= 240 )
			return;
		int[] buf = FrameBuffer.pixels;
		int s = MathUtil.clamp( width, 0, 319 );
		int e = MathUtil.clamp( height, 0, 319 );
		int i = y + s * 240;
		int i2 = e - s + 1;
		while( --i2 >= 0 ) {
			buf[ i ] = color;
			i += 240;
		}

	}

	/**
	 * Inclusive at both ends; a right edge left of the left edge draws nothing.
	 */
	public static final void drawHLine( int left, int right, int row, int color ) {
		if( row < 0 || row >= 320 )
			return;
		int[] buf = FrameBuffer.pixels;
		int s = MathUtil.clamp( left, 0, 239 );
		int e = MathUtil.clamp( right, 0, 239 );
		int i = s + row * 240;
		int i2 = e - s + 1;
		while( --i2 >= 0 )
			buf[ i++ ] = color;
	}
}
