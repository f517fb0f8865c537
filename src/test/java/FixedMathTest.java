import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FixedMath and AngleMath as the game uses them in level 1, player at the middle of the
 * start room (x, z 0..256 units). Heading t faces (sin t, cos t): 0 is +z, 90 degrees is +x.
 */
public class FixedMathTest
{
	static final int QUARTER = 5898240, MID = 128 << 12;

	@BeforeClass
	public static void levelOne() throws Exception
	{
		GameHarness.mainMenu();
		MenuScreen.handleCommand(3, 1);
		assertTrue(GameHarness.reach(15, 200));
		MenuScreen.handleCommand(15, 11);
		assertTrue("level 1 shown", GameHarness.play(0));
	}

	static Player playerAt(int x, int z, int turn)
	{
		Player p = GameManager.getPlayer();
		p.position[0] = x;
		p.position[2] = z;
		p.heading = turn;
		p.refresh();
		GameHarness.frames(5);
		return p;
	}

	@Test
	public void walkingForwardFollowsTheView()
	{
		int[][] facing = { { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };
		for (int n = 0; n < 4; n++)
		{
			Player p = playerAt(MID, MID, n * QUARTER);
			assertEquals("camera x forward", facing[n][0] << 16, CameraTransform.inverseViewMatrix[6]);
			assertEquals("camera z forward", facing[n][1] << 16, CameraTransform.inverseViewMatrix[8]);
			MainMIDlet.gameCanvas.keyPressed(GameHarness.UP);
			GameHarness.frames(10);
			MainMIDlet.gameCanvas.keyReleased(GameHarness.UP);
			int dx = p.position[0] - MID, dz = p.position[2] - MID;
			int along = dx * facing[n][0] + dz * facing[n][1];
			assertTrue("heading " + n * 90 + " moved " + dx + "," + dz, along > 40 << 12);
			assertEquals("no sideways drift at " + n * 90, 0, dx * facing[n][1] - dz * facing[n][0]);
		}
		// At 45 degrees into the wall at z = 256 the wall's normal (found with divide) turns the
		// step along the wall: about 54 * cos 45 units along x, none through the wall.
		Player p = playerAt(MID, 240 << 12, QUARTER / 2);
		MainMIDlet.gameCanvas.keyPressed(GameHarness.UP);
		GameHarness.frames(10);
		MainMIDlet.gameCanvas.keyReleased(GameHarness.UP);
		assertTrue("slid along the wall to " + p.position[0] + "," + p.position[2],
			p.position[0] > MID + (30 << 12) && p.position[2] > 240 << 12 && p.position[2] < 256 << 12);
	}

	/** Records where the HUD draws its sprite regions. */
	static class Recorder extends Graphics
	{
		final List<Integer> xs = new ArrayList<>();

		public void clipRect(int x, int y, int w, int h)
		{
			xs.add(x + w / 2);
		}

		public void drawImage(Image img, int x, int y, int anchor)
		{
		}

		public void setClip(int x, int y, int w, int h)
		{
		}

		public void setColor(int rgb)
		{
		}

		public void fillRect(int x, int y, int w, int h)
		{
		}

		public int getClipX()
		{
			return 0;
		}

		public int getClipY()
		{
			return 0;
		}

		public int getClipWidth()
		{
			return 0;
		}

		public int getClipHeight()
		{
			return 0;
		}
	}

	@Test
	public void pointsAheadProjectToTheScreenCentre()
	{
		playerAt(MID, MID, QUARTER);
		Villager ahead = new Villager(), aside = new Villager();
		ahead.placeAt(MID + (64 << 12), MID, 0, 1);
		// 16 units right of the view (-z when facing +x) at depth 64: 120 + 171 * 16 / 64.
		aside.placeAt(MID + (64 << 12), MID - (16 << 12), 0, 1);
		Actor[] saved = GameManager.actors;
		GameManager.actors = new Actor[] { ahead, aside };
		Recorder g = new Recorder();
		HudOverlay.drawHud(g);
		GameManager.actors = saved;
		ObjectIndex.unregister(ahead);
		ObjectIndex.unregister(aside);
		assertTrue("marker x " + g.xs, g.xs.contains(120));
		assertTrue("marker x " + g.xs, g.xs.contains(162));
	}

	@Test
	public void villagerTurnsTowardItsTargetInEveryQuadrant()
	{
		playerAt(64 << 12, 64 << 12, 0);
		int[][] offsets = { { 30, 40 }, { 40, -30 }, { -30, -40 }, { -40, 30 } };
		int[] hundredths = { 3687, 12687, 21687, 30687 };
		for (int q = 0; q < 4; q++)
		{
			Villager v = new Villager();
			v.placeAt(MID + (32 << 12), MID + (32 << 12), 0, 1);
			int[] start = v.copyPosition(v);
			v.setMoveTarget(new int[] { start[0] + (offsets[q][0] << 12), start[1], start[2] + (offsets[q][1] << 12) });
			v.moveStep();
			int want = hundredths[q] * 65536 / 100;
			assertTrue("quadrant " + q + " heading " + v.heading, Math.abs(v.heading - want) < 32768);
			int dx = v.position[0] - start[0], dz = v.position[2] - start[2];
			// The step goes toward the target, within 3 degrees (cross product / dot product < 1/20).
			long dot = (long) dx * offsets[q][0] + (long) dz * offsets[q][1];
			assertTrue("moved " + dx + "," + dz, dot > 0 && 20 * Math.abs((long) dx * offsets[q][1] - (long) dz * offsets[q][0]) < dot);
			ObjectIndex.unregister(v);
		}
	}
}
