/*
 * Renders walls into a 240-wide frame buffer of at least 320 rows, working in 120 half-resolution
 * columns whose open row range and depth are kept per layer in LayerBounds. initialize builds the
 * helper tables and beginFrame pushes a base layer. drawLeaf then pushes a layer per leaf, draws
 * its actors through ObjectIndex, sets the ceiling and floor planes and calls drawWallSegment for
 * each edge. drawWallSegment projects and near-clips the edge, splits it into up to three bands
 * and hands them to rasterizeQuad, which draws textured columns and narrows each column's open
 * range. In pass 0, parts with blended textures are left out and the segment is queued; endFrame
 * switches to pass 1 before flushing RenderQueue, and in that pass drawWallSegment keeps only the
 * blended floor and bands.
 */
import javax.microedition.lcdui.Graphics;

abstract class SceneRenderer {

	/**
	 * Boundary heights of the current segment, top first, in map height shifted left by 12;
	 * bandCount bands need bandCount+1 entries, and at most 3 bands fit.
	 */
	private static int[] boundaryHeights = new int[ 4 ];
	private static int[] startRows = new int[ 4 ];
	private static int[] endRows = new int[ 4 ];
	private static int[] rowSteps = new int[ 4 ];
	private static int[] clippedRows = new int[ 4 ];
	/**
	 * Per-band texture anchor and texture entity, with -1 meaning the band is an opening; both are
	 * filled by drawWallSegment and read by rasterizeQuad.
	 */
	private static int[] bandAnchors = new int[ 3 ];
	private static int[] bandEntities = new int[ 3 ];
	/**
	 * Per-band texture pixels, width, log2 height, u mask and palette id, looked up by
	 * rasterizeQuad once per segment rather than once per column.
	 */
	private static byte[][] edgeTextures = new byte[ 3 ][];
	private static int[] edgeTexW = new int[ 3 ];
	private static int[] edgeLog2Height = new int[ 3 ];
	private static int[] edgeMasks = new int[ 3 ];
	private static int[] edgeSprites = new int[ 3 ];
	/**
	 * 0 while leaves are drawn directly, 1 while endFrame flushes the queue; it decides which
	 * textures drawWallSegment keeps and whether rasterizeQuad may narrow column bounds.
	 */
	private static int renderPass;
	public static boolean entryQueued;
	/**
	 * Set only while drawLeaf draws a flipped sector with a blended floor; it makes every segment
	 * of that leaf go to RenderQueue in pass 0.
	 */
	private static boolean translucentFloor;
	// Light falloff table, indexed by depth
	private static int[] brightnessTable;
	private static int paletteHandle;
	/**
	 * 128 entries, all opaque red (0xffff0000).
	 */
	public static int highlightPaletteHandle;

	public static final void initialize( int screenWidth, int screenHeight ) {
		CameraTransform.onResize( screenWidth, screenHeight );
		LayerBounds.allocate();
		RenderQueue.allocate();
		SpanRenderer.init();
		PaletteShades.allocate();
		paletteHandle = IntTableCache.addTable( new int[]
						{
							0
						} );
		PaletteShades.loadPalette( paletteHandle );
		int[] highlightPalette = new int[ 128 ];
		ArrayUtils.fill( highlightPalette, 0xffff0000 );
		highlightPaletteHandle = IntTableCache.addTable( highlightPalette );
		FrameBuffer.allocate();
		// The table has to exist before buildBrightnessTable, which writes all 512 entries.
		brightnessTable = new int[ 512 ];
		// 262144 equals 16 << 14, so entries 0 to 16 see no distance past the falloff start and
		// share the same value; falloff starts at entry 17.
		buildBrightnessTable( 262144, 167 );
	}

	/**
	 * Entry i covers depths from i << 14 upward, matching the >> 14 & 511 lookup in brightnessAt.
	 * Each result is clamped to 0..65536 and shifted down by 8, so entries lie in 0..256.
	 */
	public static final void buildBrightnessTable( int falloffStart, int intensity ) {
		// Distance past falloffStart is floored at 0, squared, scaled by intensity and offset by
		// 65536; the max with 4 keeps the inverse's argument at least 4.
		for( int i = 0; i < 512; i++ ) {
			brightnessTable[ i ] = MathUtil.clamp( FixedMath.inverse( MathUtil.max( 4, FixedMath.multiply( intensity, FixedMath.fixedSquare( MathUtil.max( ( i << 14 ) - falloffStart, 0 ) ) ) + 65536 ) ), 0, 65536 ) >> 8;
		}
	}

	/**
	 * Each handle is reset to -1 after its table is cleared.
	 */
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
	 * Must run before any drawLeaf: it returns to pass 0 and pushes the base layer that each
	 * leaf's layer sits above.
	 */
	public static final void beginFrame( Graphics g ) {
		PaletteShades.clearCache();
		PaletteShades.setFiltering( false );
		renderPass = 0;
		LayerBounds.reset();
		LayerBounds.pushLayer();
		RenderQueue.reset();
	}

	public static final void endFrame()
	{
		// resetAll runs both before and after the flush, separating the queued pass from the
		// opaque pass and from the next frame.
		SpanRenderer.resetAll();
		// Set before the flush, so queued segments are drawn under the pass 1 rules in
		// drawWallSegment and rasterizeQuad.
		renderPass = 1;
		RenderQueue.flushQueue();
		SpanRenderer.resetAll();
	}

	/**
	 * Bits 14..22 of the depth select the entry, wrapping at 512; the result is up to 256 times
	 * the light level shifted down by 8.
	 */
	static int brightnessAt( int depth, int lightLevel ) {
		// For example, depth 49152 (3 << 14) picks entry 3, and lightLevel 65536 contributes 256.
		return brightnessTable[ depth >> 14 & 511 ] * ( lightLevel >> 8 );
	}

	private static final int interpolate( int a, int b, int t ) {
		return FixedMath.lerp( a, b, t );
	}

	/**
	 * Fills one wall segment between half-resolution columns startColumn and endColumn. heights
	 * holds bandCount+1 boundary heights, top first; entities holds the entity per band, with -1
	 * for an opening; anchors holds each band's vertical texture anchor and is adjusted in place.
	 * ceilingTexture and floorTexture enable the spans above and below the wall.
	 */
	private static final void rasterizeQuad( int leaf, int edge, int startColumn, int startScale, int endColumn, int endScale, int texStart, int texEnd, int brightness, int bandCount, int[] heights, int[] entities, int[] anchors, int ceilingTexture, int floorTexture ) {
		// Boundary heights are compared with the camera height, so rows depend only on height
		// relative to the eye.
		int camY = CameraTransform.position[ 1 ];
		int[] rows = startRows;
		int[] steps = rowSteps;
		int[] clipped = clippedRows;
		// Boundaries run from bandCount down to 0, one more than the number of bands.
		int i = bandCount + 1;
		while( --i >= 0 ) {
			// Boundary rows at the start column (rows) and at the end column (endRows), in 8.8 fixed
			// point and centred on row 160.
			rows[ i ] = FixedMath.multiply( -171 * ( heights[ i ] - camY ), startScale ) + -171 * CameraTransform.pitch >> 8;
			rows[ i ] += 160 << 8;
			endRows[ i ] = FixedMath.multiply( -171 * ( heights[ i ] - camY ), endScale ) + -171 * CameraTransform.pitch >> 8;
			endRows[ i ] += 160 << 8;
		}
		// u is carried premultiplied by scale and multiplied back per column by depth, which
		// keeps the texture mapping perspective-correct.
		int uStart = texStart * startScale;
		int uEnd = texEnd * endScale;
		// clampStart may move the start right to the layer's window; values at the new start are
		// then interpolated. For example, columns 10..30 clipped to 15 give clipTime (5 << 16) /
		// 20 = 16384, a quarter of the way.
		int clipStart = LayerBounds.clampStart( startColumn, endColumn );
		if( clipStart != startColumn ) {
			int clipTime = ( clipStart - startColumn << 16 ) / ( endColumn - startColumn );
			i = bandCount + 1;
			while( --i >= 0 )
				rows[ i ] = interpolate( rows[ i ], endRows[ i ], clipTime );

			uStart = interpolate( uStart, uEnd, clipTime );
			startScale = interpolate( startScale, endScale, clipTime );
			startColumn = clipStart;
		}
		if( startColumn < endColumn ) {
			// The end is clipped against the already clipped start, and end values are
			// interpolated back toward the start values.
			int clipEnd = LayerBounds.clampEnd( startColumn, endColumn );
			if( clipEnd != endColumn ) {
				int clipTime = ( endColumn - clipEnd << 16 ) / ( endColumn - startColumn );
				i = bandCount + 1;
				while( --i >= 0 )
					endRows[ i ] = interpolate( endRows[ i ], rows[ i ], clipTime );

				uEnd = interpolate( uEnd, uStart, clipTime );
				endScale = interpolate( endScale, startScale, clipTime );
				endColumn = clipEnd;
			}
			if( endColumn >= startColumn ) {
				int columns = endColumn - startColumn;
				i = bandCount + 1;
				while( --i >= 0 )
					steps[ i ] = ( endRows[ i ] - rows[ i ] ) / columns;

				int deltaU = ( uEnd - uStart ) / columns;
				int deltaScale = ( endScale - startScale ) / columns;
				// Openings have no texture, so setup runs only for bands whose entity is not -1.
				i = bandCount;
				while( --i >= 0 )
					if( entities[ i ] != -1 ) {
						int handle = TextureTable.getHandle( entities[ i ] );
						edgeTextures[ i ] = TextureStore.getPixels( handle );
						edgeTexW[ i ] = TextureStore.getWidth( handle );
						edgeLog2Height[ i ] = MathUtil.log2( TextureStore.getHeight( handle ) );
						// The mask keeps the fractional 16 bits and wraps the integer texel part
						// to width - 1, which is a true wrap when the width is a power of two.
						edgeMasks[ i ] = edgeTexW[ i ] - 1 << 16 | 0xffff;
						edgeSprites[ i ] = TextureTable.getPaletteId( entities[ i ] );
						// Applied once per band, so the anchors are only valid for this
						// call.
						anchors[ i ] += camY * -16 - TextureTable.getScrollY( entities[ i ] );
					}

				// clipped[openTop] is the top of the first opening and clipped[openBottom] the
				// bottom of the last. With no openings they end at bandCount and 0, which closes
				// the column's open range.
				int openTop;
				// openTop stops at the first opening; openBottom stops just past the last one.
				for( openTop = 0; openTop < bandCount && entities[ openTop ] != -1; openTop++ )
					;
				int openBottom;
				for( openBottom = bandCount; openBottom > 0 && entities[ openBottom - 1 ] != -1; openBottom-- )
					;
				// Bounds of the current layer; the writes below narrow them in place for later
				// segments and leaves.
				short[] tops = LayerBounds.starts[ LayerBounds.layer ];
				short[] bottoms = LayerBounds.ends[ LayerBounds.layer ];
				int[] depths = LayerBounds.depths[ LayerBounds.layer ];
				// Each pass handles one half-resolution column, advancing rows, u and scale by
				// their steps.
				while( --columns >= 0 ) {
					short lo = tops[ startColumn ];
					short hi = bottoms[ startColumn ];
					i = bandCount + 1;
					while( --i >= 0 ) {
						// Boundaries are clamped to the column's open range lo..hi, so nothing
						// draws over rows already closed by nearer walls.
						clipped[ i ] = MathUtil.clamp( rows[ i ] >> 8, lo, hi );
						rows[ i ] += steps[ i ];
					}
					// The ceiling span fills from the top of the open range down to the wall's top
					// boundary.
					if( ceilingTexture != -1 && clipped[ 0 ] > lo )
						SpanRenderer.recordSpans( 0, startColumn, lo, clipped[ 0 ] );
					// Per-column depth comes from the interpolated scale, undoing the
					// premultiplication of u below.
					int depth = FixedMath.inverse( startScale );
					i = bandCount;
					while( --i >= 0 )
						if( entities[ i ] != -1 && clipped[ i + 1 ] > clipped[ i ] ) {
							byte entityFlags = TextureTable.flags[ entities[ i ] ];
							// Each column is two pixels wide, and rows are 240 pixels apart.
							int pixelOffset = startColumn << 1;
							pixelOffset += clipped[ i ] * 240;
							int uFrac = FixedMath.multiply( uStart, depth );
							uFrac -= TextureTable.getScrollX( entities[ i ] );
							uFrac &= edgeMasks[ i ];
							// Texel step per screen row, using the same -171 factor as the row
							// projection so textures keep their scale.
							int vDelta = ( depth * -16 ) / -171;
							// v starts from the band anchor plus the row's distance from the
							// horizon row, that is row 160 shifted by pitch.
							int vFrac = anchors[ i ] + vDelta * ( clipped[ i ] - 160 - ( -171 * CameraTransform.pitch >> 16 ) );
							int[] palette = PaletteShades.getShadedPalette( edgeSprites[ i ], brightnessAt( depth, brightness ) );
							// Texture flag bits 0 and 1 select a blended column instead of a plain
							// copy.
							if( ( entityFlags & 3 ) == 0 )
								PixelSpanDrawer.drawScaledColumn( pixelOffset, vFrac, vDelta, clipped[ i + 1 ] - clipped[ i ], edgeTextures[ i ], palette, edgeLog2Height[ i ], uFrac );
							else
								PixelSpanDrawer.blendScaledColumn( pixelOffset, vFrac, vDelta, clipped[ i + 1 ] - clipped[ i ], edgeTextures[ i ], palette, edgeLog2Height[ i ], uFrac );
						}

					// The floor span fills from the wall's bottom boundary down to the bottom of
					// the open range.
					if( floorTexture != -1 && hi > clipped[ bandCount ] )
						SpanRenderer.recordSpans( 1, startColumn, clipped[ bandCount ], hi );
					// Only pass 0 narrows bounds and records depth, so queued draws in pass 1
					// leave occlusion unchanged.
					if( renderPass == 0 ) {
						// For a solid wall with one band, openTop is 1 and openBottom is 0, so the
						// top becomes the wall's bottom and the bottom becomes its top, which
						// leaves the column closed.
						tops[ startColumn ] = MathUtil.maxShort( tops[ startColumn ], ( short )clipped[ openTop ] );
						bottoms[ startColumn ] = MathUtil.minShort( bottoms[ startColumn ], ( short )clipped[ openBottom ] );
						depths[ startColumn ] = depth;
					}
					uStart += deltaU;
					startScale += deltaScale;
					startColumn++;
				}
			}
		}
	}

	/**
	 * Draws every wall segment FaceIndex lists for leaf inside a new layer. Returns true when
	 * the current layer's column window is empty afterwards.
	 */
	public static final boolean drawLeaf( int leaf ) {
		// Both flags are cleared per leaf; translucentFloor is set again below only in the flipped
		// case.
		entryQueued = false;
		translucentFloor = false;
		LayerBounds.pushLayer();
		int sector = FaceIndex.getSector( leaf );
		int brightness = LevelData.getBrightness( sector );
		// Heights are shifted left by 12 to match the units of the boundary heights used in
		// drawWallSegment.
		int ceilingHeight = LevelData.ceilingHeights[ sector ] << 12;
		int floorHeight = LevelData.floorHeights[ sector ] << 12;
		byte ceilingTexture = LevelData.ceilingTextures[ sector ];
		byte floorTexture = LevelData.floorTextures[ sector ];
		boolean flipped = LevelData.effectTypes[ sector ] == 10;
		boolean floorBlended = ( TextureTable.flags[ floorTexture ] & 3 ) != 0;
		// Actors are drawn before the walls, and their RenderQueue entries are sorted among
		// themselves.
		ObjectIndex.drawVisibleActors( leaf );
		// Filtering is on only for sectors whose effect type is 3.
		PaletteShades.setFiltering( LevelData.effectTypes[ sector ] == 3 );
		// A flipped sector with a blended floor is drawn with the floor lowered by 32 and given
		// the ceiling texture. drawWallSegment reads these values from LevelData, so they are
		// changed for the loop and restored afterwards in reverse.
		if( flipped && floorBlended ) {
			entryQueued = false;
			byte savedFloorTexture = LevelData.floorTextures[ sector ];
			LevelData.floorHeights[ sector ] -= 32;
			LevelData.floorTextures[ sector ] = ceilingTexture;
			translucentFloor = true;
			SpanRenderer.setPlane( 0, ceilingHeight, ceilingTexture, brightness );
			// 131072 is 32 << 12, matching the lowered height in the same units as floorHeight.
			SpanRenderer.setPlane( 1, floorHeight - 131072, ceilingTexture, brightness );
			int i = FaceIndex.startIndices[ leaf ];
			int e = FaceIndex.counts[ leaf ];
			while( --e >= 0 )
				drawWallSegment( leaf, i++ );
			LevelData.floorTextures[ sector ] = savedFloorTexture;
			LevelData.floorHeights[ sector ] += 32;
		} else {
			SpanRenderer.setPlane( 0, ceilingHeight, ceilingTexture, brightness );
			SpanRenderer.setPlane( 1, floorHeight, floorTexture, brightness );
			int i = FaceIndex.startIndices[ leaf ];
			int e = FaceIndex.counts[ leaf ];
			while( --e >= 0 )
				drawWallSegment( leaf, i++ );
		}
		// The layer stays pushed only if entryQueued was set while the segments drew.
		if( !entryQueued )
			LayerBounds.popLayer();
		// Bounds are shrunk after popping, so they describe the layer that later leaves draw into.
		if( LayerBounds.shrinkBounds() )
			ClipCheck.computeEdges( LayerBounds.headIndex[ LayerBounds.layer ], LayerBounds.tailIndex[ LayerBounds.layer ] );
		// An empty window means every column is closed, so true lets the caller stop drawing
		// further leaves.
		if( LayerBounds.headIndex[ LayerBounds.layer ] >= LayerBounds.tailIndex[ LayerBounds.layer ] )
			return true;
		return false;
	}

	/**
	 * Projects, clips and draws one edge. Segments with no line, or whose camera test on the right
	 * side holds, are skipped.
	 */
	public static final void drawWallSegment( int leaf, int edge ) {
		// Edges with no line draw nothing; for that reason the later line == -1 tests never hold.
		int line = EdgeTable.edgeLine[ edge ];
		if( line == -1 )
			return;
		// edgePoints holds vertex indices, and VertexTable stores each vertex as an x,z pair, hence
		// the doubling.
		int offset1 = EdgeTable.edgePoints[ edge << 1 ] << 1;
		int offset2 = EdgeTable.edgePoints[ ( edge << 1 ) + 1 ] << 1;
		short x1 = VertexTable.data[ offset1 ];
		short z1 = VertexTable.data[ offset1 + 1 ];
		short x2 = VertexTable.data[ offset2 ];
		short z2 = VertexTable.data[ offset2 + 1 ];
		// Edges whose camera test on the right side holds are skipped before any projection work.
		if( CameraTransform.isOnRightSide( x1, z1, x2, z2 ) )
			return;
		byte edgeFlip = EdgeTable.edgeFlipped[ edge ];
		// Each line owns two side entries, and edgeFlip picks this edge's front one; the opposite
		// one is picked later as the back side.
		short side = line == -1 ? -1 : WallTable.tileSides[ ( line << 1 ) + edgeFlip ];
		// View-space depth of each end from view matrix entries 2, 8 and 11, with the products
		// shifted right by 4.
		int depthL = x1 * CameraTransform.viewMatrix[ 2 ] + z1 * CameraTransform.viewMatrix[ 8 ] >> 4;
		depthL += CameraTransform.viewMatrix[ 11 ];
		int depthR = x2 * CameraTransform.viewMatrix[ 2 ] + z2 * CameraTransform.viewMatrix[ 8 ] >> 4;
		depthR += CameraTransform.viewMatrix[ 11 ];
		// 8192 is the near plane; an edge with both ends nearer is skipped entirely.
		if( depthL >= 8192 || depthR >= 8192 ) {
			int viewXL = x1 * CameraTransform.viewMatrix[ 0 ] + z1 * CameraTransform.viewMatrix[ 6 ] >> 4;
			viewXL += CameraTransform.viewMatrix[ 9 ];
			int viewXR = x2 * CameraTransform.viewMatrix[ 0 ] + z2 * CameraTransform.viewMatrix[ 6 ] >> 4;
			viewXR += CameraTransform.viewMatrix[ 9 ];
			int texLo = side == -1 ? 0 : EdgeTable.edgeOffsets[ edge ] + SideTable.offsetX[ side ];
			int texHi = texLo + EdgeTable.edgeLengths[ edge ];
			// Clip the segment against the near plane
			if( depthL < 8192 ) {
				// Only the near end moves, and x and texture u move with it. For example, depthL
				// 4096 and depthR 12288 put the crossing halfway along the edge.
				int t = FixedMath.divide( 8192 - depthL, depthR - depthL );
				depthL = 8192;
				viewXL = interpolate( viewXL, viewXR, t );
				texLo = interpolate( texLo, texHi, t );
			}
			if( depthR < 8192 ) {
				int t = FixedMath.divide( 8192 - depthR, depthL - depthR );
				depthR = 8192;
				viewXR = interpolate( viewXR, viewXL, t );
				texHi = interpolate( texHi, texLo, t );
			}
			int scaleL = FixedMath.inverse( depthL );
			// Perspective divide to half-resolution columns; the +60 puts view x = 0 on the middle
			// of the 120 columns.
			int startColumn = FixedMath.multiply( viewXL * 85, scaleL ) >> 16;
			startColumn += 60;
			// Edges entirely right of the layer's window, or ending left of it, or of zero width,
			// are not drawn.
			if( startColumn < LayerBounds.tailIndex[ LayerBounds.layer ] ) {
				int scaleR = FixedMath.inverse( depthR );
				int endColumn = FixedMath.multiply( viewXR * 85, scaleR ) >> 16;
				endColumn += 60;
				if( endColumn > LayerBounds.headIndex[ LayerBounds.layer ] && startColumn < endColumn ) {
					int sector = side == -1 ? FaceIndex.getSector( leaf ) : SideTable.faces[ side ];
					int brightness = LevelData.getBrightness( sector );
					int ceiling = LevelData.ceilingHeights[ sector ] << 12;
					int floor = LevelData.floorHeights[ sector ] << 12;
					byte ceilingTexture = LevelData.ceilingTextures[ sector ];
					byte floorTexture = LevelData.floorTextures[ sector ];
					// The back side is the line's other entry. With no back side the front side is
					// reused, so back and front heights match and only a middle band results.
					int backSide = line == -1 ? -1 : WallTable.tileSides[ 1 + ( line << 1 ) - edgeFlip ];
					if( backSide == -1 )
						backSide = side;
					sector = backSide == -1 ? sector : SideTable.faces[ backSide ];
					int backCeiling = LevelData.ceilingHeights[ sector ] << 12;
					int backFloor = LevelData.floorHeights[ sector ] << 12;
					int bandCount = 0;
					boundaryHeights[ 0 ] = ceiling;
					// An upper band exists only where the back ceiling is lower than the front
					// ceiling.
					if( backCeiling < ceiling ) {
						int texture = side == -1 ? -1 : SideTable.upperTextures[ side ];
						// When texture flag 4 and line shape bit 4096 are both set, the next
						// texture entry is used instead.
						if( texture != -1 && ( TextureTable.flags[ texture ] & 4 ) != 0
										&& ( WallTable.tileShapes[ line ] & 4096 ) != 0 )
							texture++;
						// Line flag 8 anchors the upper texture at the front ceiling instead of
						// the back ceiling.
						int anchor = ( WallTable.tileFlags[ line ] & 8 ) != 0 ? ceiling : backCeiling;
						anchor *= 16;
						anchor += side == -1 ? 0 : SideTable.offsetY[ side ] << 16;
						bandAnchors[ 0 ] = anchor;
						bandEntities[ 0 ] = texture;
						// The upper band's bottom never goes below the front floor.
						boundaryHeights[ ++bandCount ] = MathUtil.max( backCeiling, floor );
					}
					int highFloor = MathUtil.max( floor, backFloor );
					// With no front side the middle band is an opening (-1), which leaves the
					// column open behind it.
					if( highFloor < backCeiling ) {
						if( side != -1 ) {
							int texture = SideTable.middleTextures[ side ];
							if( texture != -1
											&& ( TextureTable.flags[ texture ] & 4 ) != 0
											&& ( WallTable.tileShapes[ line ] & 4096 ) != 0 )
								texture++;
							// Line flag 0x10 anchors the middle texture at the floor instead of
							// the ceiling.
							int anchor = ( WallTable.tileFlags[ line ] & 0x10 ) != 0 ? floor : ceiling;
							anchor *= 16;
							anchor += SideTable.offsetY[ side ] << 16;
							bandAnchors[ bandCount ] = anchor;
							bandEntities[ bandCount ] = texture;
						} else {
							bandAnchors[ bandCount ] = 0;
							bandEntities[ bandCount ] = -1;
						}
						boundaryHeights[ ++bandCount ] = highFloor;
					}
					// A lower band exists only where the back floor is above the front floor.
					if( floor < backFloor ) {
						int texture = side == -1 ? -1 : SideTable.lowerTextures[ side ];
						if( texture != -1 && ( TextureTable.flags[ texture ] & 4 ) != 0
										&& ( WallTable.tileShapes[ line ] & 4096 ) != 0 )
							texture++;
						int anchor = ( WallTable.tileFlags[ line ] & 0x10 ) != 0 ? ceiling : backFloor;
						anchor *= 16;
						anchor += side == -1 ? 0 : SideTable.offsetY[ side ] << 16;
						bandAnchors[ bandCount ] = anchor;
						bandEntities[ bandCount ] = texture;
						boundaryHeights[ ++bandCount ] = floor;
					}
					// handled keeps the segment from being queued more than once.
					boolean handled = false;
					byte floorFlags = TextureTable.flags[ floorTexture ];
					// Pass 0 drops a blended floor and queues the segment; pass 1 drops an opaque
					// floor and sets the blended floor plane at this segment's floor height.
					if( renderPass == 0 ) {
						if( ( floorFlags & 3 ) != 0 )
							floorTexture = -1;
						if( translucentFloor || ( floorFlags & 3 ) != 0 ) {
							RenderQueue.enqueueWallSegment( leaf, edge );
							handled = true;
						}
					} else if( ( floorFlags & 3 ) == 0 )
						floorTexture = -1;
					else
						SpanRenderer.setPlane( 1, floor, floorTexture, brightness );
					// The ceiling is drawn only in pass 0.
					if( renderPass == 1 )
						ceilingTexture = -1;
					int k = bandCount;
					// Each band is kept in exactly one pass: opaque bands in pass 0 and blended
					// bands in pass 1, with blended bands causing the segment to be queued.
					while( --k >= 0 )
						if( bandEntities[ k ] != -1 ) {
							byte bandFlags = TextureTable.flags[ bandEntities[ k ] ];
							if( renderPass == 0 ) {
								if( ( bandFlags & 3 ) != 0 ) {
									if( !handled ) {
										RenderQueue.enqueueWallSegment( leaf, edge );
										handled = true;
									}
									bandEntities[ k ] = -1;
								}
							} else if( ( bandFlags & 3 ) == 0 )
								bandEntities[ k ] = -1;
						}
					rasterizeQuad( leaf, edge, startColumn, scaleL, endColumn, scaleR, texLo, texHi, brightness, bandCount, boundaryHeights, bandEntities, bandAnchors, ceilingTexture,
									floorTexture );
				}
			}
		}
	}

	/**
	 * Draws a texture-mapped rectangle whose left, top, right and bottom act as edges. It is
	 * clipped to the screen and, per column, to the layer bounds chosen by comparing depth with
	 * the recorded column depth. Texels of value 0 are skipped.
	 */
	public static final void drawMappedQuad( int left, int top, int right, int bottom, int depth, int uLeft, int vTop, int uRight, int vBottom, int texture, int[] palette ) {
		int[] buf = FrameBuffer.pixels;
		// Clipping is to 240 columns and 320 rows of full-resolution pixels.
		int clipLeft = MathUtil.clamp( left, 0, 240 );
		int clipRight = MathUtil.clamp( right, 0, 240 );
		// clipRight != clipLeft implies right != left, and the same holds for rows, so the divisions
		// below never divide by zero.
		if( clipRight != clipLeft ) {
			int clipTop = MathUtil.clamp( top, 0, 320 );
			int clipBottom = MathUtil.clamp( bottom, 0, 320 );
			if( clipBottom != clipTop ) {
				// [left, right] maps linearly onto [uLeft, uRight], evaluated at the clipped edges.
				int sU = uRight - ( right - clipLeft ) * ( uRight - uLeft ) / ( right - left );
				int sV = vBottom - ( bottom - clipTop ) * ( vBottom - vTop ) / ( bottom - top );
				int eU = uLeft + ( clipRight - left ) * ( uRight - uLeft ) / ( right - left );
				int eV = vTop + ( clipBottom - top ) * ( vBottom - vTop ) / ( bottom - top );
				int texWidth = TextureStore.getWidth( texture );
				int texHeight = TextureStore.getHeight( texture );
				// u and v are 16.16 fractions of the texture; scaling by size - 1 maps 65536 onto
				// the last texel.
				sU *= texWidth - 1;
				eU *= texWidth - 1;
				sV *= texHeight - 1;
				eV *= texHeight - 1;
				int dU = ( eU - sU ) / ( clipRight - clipLeft );
				int dV = ( eV - sV ) / ( clipBottom - clipTop );
				byte[] tex = TextureStore.getPixels( texture );
				short[] tops = LayerBounds.starts[ LayerBounds.layer ];
				short[] bottoms = LayerBounds.ends[ LayerBounds.layer ];
				short[] prevTops = LayerBounds.starts[ MathUtil.max( LayerBounds.layer - 1, 0 ) ];
				short[] prevBottoms = LayerBounds.ends[ MathUtil.max( LayerBounds.layer - 1, 0 ) ];
				int[] depths = LayerBounds.depths[ LayerBounds.layer ];
				int u = sU;
				int x = clipLeft;
				int w = clipRight - clipLeft;
				while( --w >= 0 ) {
					// Textures are column-major: the index is column times height plus row,
					// carried in 16.16 so dV can step it.
					int texColumn = u >> 16;
					int index = sV >> 16;
					index += texColumn * texHeight;
					index <<= 16;
					// Layer bounds are kept per half-resolution column.
					int column = x / 2;
					int openTop;
					int openBottom;
					// Use the previous layer's bounds when this quad lies in front of the column's recorded wall
					if( depth >= depths[ column ] ) {
						openTop = tops[ column ];
						openBottom = bottoms[ column ];
					} else {
						openTop = prevTops[ column ];
						openBottom = prevBottoms[ column ];
					}
					int row = clipTop;
					// Rows above the open range are skipped, and index is advanced as if they had
					// been drawn.
					if( row < openTop ) {
						index += dV * ( openTop - row );
						row = openTop;
					}
					int endRow = clipBottom;
					if( endRow > openBottom )
						endRow = openBottom;
					int dst = x + row * 240;
					int h = endRow - row;
					while( --h >= 0 ) {
						byte texel = tex[ index >> 16 ];
						if( texel != 0 )
							buf[ dst ] = palette[ texel ];
						dst += 240;
						index += dV;
					}
					x++;
					u += dU;
				}
			}
		}
	}

	public static final void drawBorder( int left, int top, int right, int bottom, int color ) {
		int clipLeft = MathUtil.clamp( left, 0, 240 );
		int clipRight = MathUtil.clamp( right, 0, 240 );
		if( clipRight != clipLeft ) {
			int clipTop = MathUtil.clamp( top, 0, 320 );
			int clipBottom = MathUtil.clamp( bottom, 0, 320 );
			if( clipBottom != clipTop ) {
				// Draws only corner brackets, each a quarter of the shorter side long; for
				// example, a 100 by 40 box gets 10-pixel brackets.
				int border = MathUtil.min( clipRight - clipLeft, clipBottom - clipTop ) / 4;
				drawHLine( clipLeft, clipLeft + border, clipTop, color );
				drawHLine( clipLeft, clipLeft + border, clipBottom, color );
				drawHLine( clipRight - border, clipRight, clipTop, color );
				drawHLine( clipRight - border, clipRight, clipBottom, color );
				drawVLine( clipLeft, clipTop + 1, clipTop + border, color );
				drawVLine( clipRight, clipTop + 1, clipTop + border, color );
				drawVLine( clipLeft, clipBottom - border, clipBottom - 1, color );
				drawVLine( clipRight, clipBottom - border, clipBottom - 1, color );
			}
		}
	}

	/**
	 * Fills column x over rows top..bottom inclusive after clamping; an inverted range draws
	 * nothing.
	 */
	public static final void drawVLine( int x, int top, int bottom, int color ) {
		// Columns outside 0..239 draw nothing; the rows are then clamped to 0..319.
		if( x < 0 || x >= 240 )
			return;
		int[] buf = FrameBuffer.pixels;
		int s = MathUtil.clamp( top, 0, 319 );
		int e = MathUtil.clamp( bottom, 0, 319 );
		int i = x + s * 240;
		int i2 = e - s + 1;
		while( --i2 >= 0 ) {
			buf[ i ] = color;
			i += 240;
		}

	}

	/**
	 * Fills left..right inclusive on row; rows outside 0..319 draw nothing, and columns are
	 * clamped to 0..239.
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
