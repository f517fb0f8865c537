/*
 * Tests Geometry's side and overlap checks, the camera's wall-side culling, an Actor sliding along
 * a wall of a small loaded room, texture decoding, clipped and rotated image drawing, span
 * recording at the last column, and drawing a wall with no side toward the viewer. Room data is
 * kept as hex text; in() turns it into one byte stream, and loadRoom passes that stream through
 * the table loaders in turn, each reading on from where the one before stopped. Tables, camera and
 * renderer state are static and shared, so some tests reset or reload them.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Side and overlap rules of Geometry, a wall holding an Actor, textures through the loaders. */
public class GeometryTest
{
	/** Entity table (id 47): handles 0 walls, 1 floor, 2 ceiling. */
	static final String ENTITIES = "0003" + rec("00") + rec("01") + rec("02");
	/** One 128 x 128 room, walls clockwise from (0,0) up to (0,128), one leaf (resources.md 6). */
	static final String ROOM = "00040000000000000080008000800080000000040001000100010001000000000004010101010100020003000400000000000000000000010102020303000001000000400102ff0000000410011002100310040001040001000080008000000000";

	static String rec(String h)
	{
		// The three entity records differ only in the two hex digits h, placed after one leading
		// byte; the rest is one fixed pattern.
		return "00" + h + "00000000010000000001000000000000000001";
	}

	static DataInputStream in(String hex)
	{
		// Each byte takes two hex digits, so an odd-length string drops its last digit; the cast
		// turns values above 127 negative, so "ff" becomes -1.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	static void loadRoom() throws Exception
	{
		loadRoom(ROOM);
	}

	static void loadRoom(String room) throws Exception
	{
		TextureTable.load(in(ENTITIES));
		TextureTable.addDefaults();
		// One stream for all loaders: changing the order below would make a loader read another
		// table's bytes.
		DataInputStream s = in(room);
		VertexTable.load(s);
		SideTable.loadFrom(s);
		WallTable.load(s);
		LevelData.load(s);
		EdgeTable.loadEdges(s);
		FaceIndex.load(s);
		BoundTree.load(s);
		PairBitTable.load(s);
		ObjectIndex.allocate();
	}

	@Test
	public void frontSideAgreesWithTheWallCulling()
	{
		// Line (0,0) to (0,10), normal (10, 0): x > 0 is the front.
		assertTrue(Geometry.isLeftOfEdge(5, 5, 0, 0, 10, 0));
		assertFalse(Geometry.isLeftOfEdge(-5, 5, 0, 0, 10, 0));
		// The point (5,5) lies on the front and gives 1, (-5,5) gives -1, and (0,7) is on the line
		// itself and gives 0.
		assertEquals(1, Geometry.sideOfLine(5, 5, 0, 0, 10, 0));
		assertEquals(-1, Geometry.sideOfLine(-5, 5, 0, 0, 10, 0));
		assertEquals(0, Geometry.sideOfLine(0, 7, 0, 0, 10, 0));
		// The camera position has 12 fraction bits: 5 << 12 is 5 units, while isOnRightSide takes
		// whole-unit coordinates.
		CameraTransform.position[0] = 5 << 12;
		CameraTransform.position[2] = 5 << 12;
		assertFalse("the wall is seen from its front", CameraTransform.isOnRightSide(0, 0, 0, 10));
		CameraTransform.position[0] = -5 << 12;
		assertTrue(CameraTransform.isOnRightSide(0, 0, 0, 10));
		// Normal (0, 1.0) through the origin.
		assertTrue(Geometry.isOnPositiveSide(0, 4096, 0, 0, 0, 65536));
		assertFalse(Geometry.isOnPositiveSide(0, -4096, 0, 0, 0, 65536));
	}

	@Test
	public void overlapRules()
	{
		// u is one unit in 12-bit fixed point, and the line runs from (0,0) to (0,10u).
		int u = 4096, ax = 0, az = 0, bx = 0, bz = 10 * u;
		// The point (3u, 50u) lies far past the end yet passes, because 3u is within the range 4u
		// of the infinite line; (5u, 5u) is 5u away and fails.
		assertTrue(Geometry.pointInSlab(3 * u, 50 * u, 4 * u, ax, az, bx, bz));
		assertFalse(Geometry.pointInSlab(5 * u, 5 * u, 4 * u, ax, az, bx, bz));
		assertTrue("crossing", Geometry.areaContainsSegment(ax, az, bx, bz, 5 * u, 5 * u, -5 * u, 5 * u, u));
		assertTrue("end near", Geometry.areaContainsSegment(ax, az, bx, bz, 5 * u, 5 * u, 3 * u, 5 * u, 4 * u));
		assertFalse(Geometry.areaContainsSegment(ax, az, bx, bz, 5 * u, 5 * u, 6 * u, 5 * u, u));
		assertTrue(Geometry.pointNearSegment(3 * u, 5 * u, 4 * u, ax, az, bx, bz));
		// The end caps count: (0,13u) is 3u past B, inside 4u, while (0,15u) is 5u past and
		// outside.
		assertTrue("near end B", Geometry.pointNearSegment(0, 13 * u, 4 * u, ax, az, bx, bz));
		assertFalse("on the line past the end", Geometry.pointNearSegment(0, 15 * u, 4 * u, ax, az, bx, bz));
		assertTrue(Geometry.segmentHitsArea(ax, az, bx, bz, 5 * u, 5 * u, -5 * u, 5 * u, u));
		assertTrue("passes by end B", Geometry.segmentHitsArea(ax, az, bx, bz, 5 * u, 11 * u, -5 * u, 11 * u, 2 * u));
		assertFalse("passes beyond", Geometry.segmentHitsArea(ax, az, bx, bz, 5 * u, 20 * u, -5 * u, 20 * u, u));
	}

	@Test
	public void wallHoldsAnActor() throws Exception
	{
		loadRoom();
		assertTrue("inside is the front of wall 0", WallTable.isOnFrontSide(0, 64 << 12, 64 << 12));
		assertFalse(WallTable.isOnFrontSide(0, -4 << 12, 64 << 12));
		Actor a = new Actor();
		a.init(0, 0);
		a.setRadius(8 << 12);
		a.position[0] = a.position[2] = 64 << 12;
		a.refresh();
		// Forty steps of -2 units would move 80 units, but x stops at 8 units, the actor's radius,
		// from the wall at x = 0.
		for (int i = 0; i < 40; i++)
			a.move(-2 << 12, 0);
		assertEquals("stops one range from the wall at x = 0", 8 << 12, a.position[0]);
		// With the wall blocking x, only the z part of the move applies, taking z from 64 to 66.
		a.move(-2 << 12, 2 << 12);
		assertEquals("slides along it", 8 << 12, a.position[0]);
		assertEquals(66 << 12, a.position[2]);
	}

	@Test
	public void texturesThroughTheLoaders() throws Exception
	{
		loadRoom();
		int[] colours = new int[3];
		for (int n = 0; n < 3; n++)
		{
			assertTrue("marked used by the map", (TextureTable.flags[n] & 8) != 0);
			TextureTable.resolvePalette(n);
			int h = TextureTable.getHandle(n);
			assertEquals(64, TextureStore.getWidth(h));
			assertEquals(64, TextureStore.getHeight(h));
			// Looks up the last pixel, index 64 * 64 - 1 = 4095, in the texture's palette table.
			colours[n] = IntTableCache.getTable(TextureTable.getPaletteId(n))[TextureStore.getPixels(h)[64 * 64 - 1]];
			assertEquals(0xFF000000, colours[n] & 0xFF000000);
		}
		assertTrue(colours[0] != colours[1] && colours[1] != colours[2] && colours[0] != colours[2]);
		TextureTable.release();
		TextureStore.release(0);
		TextureStore.release(200);
		// Item picture 27, a shipped file, becomes a texture with its own palette.
		int slot = ItemPictures.ensureLoaded(27);
		assertEquals(8, ItemPictures.getWidth(slot));
		assertEquals(0xFFE0C030, IntTableCache.getTable(ItemPictures.getPalette(slot))[1]);
	}

	@Test
	public void clippedImageWithARotation() throws Exception
	{
		GameHarness.start();
		// 4 x 2: left half red, right half blue; the blue 2 x 2 region turned a quarter (TRANS_ROT90).
		Image src = Image.createImage(4, 2);
		Graphics g = src.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 2, 2);
		g.setColor(0x0000FF);
		g.fillRect(2, 0, 2, 2);
		Image dst = Image.createImage(8, 8);
		// Copies the 2 x 2 blue region at (2,0) with MIDP transform 5 (TRANS_ROT90) and anchor 20
		// (TOP | LEFT) to (0,0).
		GraphicsHelper.drawClippedImage(dst.getGraphics(), src, 2, 0, 2, 2, 5, 0, 0, 20);
		int[] px = new int[1];
		// Reads the single pixel at (1,1) of dst, one pixel wide and high.
		dst.getRGB(px, 0, 1, 1, 1, 1, 1);
		assertEquals(0x0000FF, px[0] & 0xFFFFFF);
	}

	@Test
	public void spanStartedAtTheLastColumn() throws Exception
	{
		SpanRenderer.init();
		SpanRenderer.setPlane(0, 1, -1, 0);
		// Row 5 is empty (120/-1); half-resolution column 119, then 118, join it.
		SpanRenderer.recordSpans(0, 119, 5, 6);
		SpanRenderer.recordSpans(0, 118, 5, 6);
		int[][] tops = (int[][]) GameHarness.field(SpanRenderer.class, "tops").get(null);
		int[][] bottoms = (int[][]) GameHarness.field(SpanRenderer.class, "bottoms").get(null);
		// After both calls, row 5 spans columns 118 to 120.
		assertEquals(118, tops[0][5]);
		assertEquals(120, bottoms[0][5]);
		// Clears the spans again, since the span tables are static and other tests share them.
		SpanRenderer.init();
	}

	@Test
	public void wallWithNoSideTowardTheViewer() throws Exception
	{
		// Line 0 keeps only its back side (neighbours -1, 0): its edge, seen from inside, has none.
		loadRoom(ROOM.replaceFirst("0101010101000200", "0101010100010200"));
		assertEquals(-1, WallTable.tileSides[0]);
		SceneRenderer.initialize(240, 320);
		CameraTransform.position[0] = CameraTransform.position[2] = 64 << 12;
		CameraTransform.position[1] = 32 << 12;
		CameraTransform.yaw = -90 << 16;
		CameraTransform.updateCamera();
		SceneRenderer.beginFrame(null);
		SceneRenderer.drawWallSegment(0, 0);
		// Column 60 of the current layer must still hold an open range, start below end.
		assertTrue("drawn as an opening", LayerBounds.starts[LayerBounds.layer][60] < LayerBounds.ends[LayerBounds.layer][60]);
		// Its back side in a second sector with a lower ceiling and a higher floor: upper and lower bands.
		SideTable.faces[0] = 1;
		// These two-entry arrays replace the loaded heights; sector 1 has a ceiling of 48 and a
		// floor of 16, inside sector 0's range of 0 to 64.
		LevelData.ceilingHeights = new short[] { 64, 48 };
		LevelData.floorHeights = new short[] { 0, 16 };
		SceneRenderer.beginFrame(null);
		SceneRenderer.drawWallSegment(0, 0);
		assertTrue("drawn as an opening", LayerBounds.starts[LayerBounds.layer][60] < LayerBounds.ends[LayerBounds.layer][60]);
	}
}
