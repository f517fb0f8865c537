import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The world's tables on plain input, with no running game - the texture table's default
 * entries, the task slots' cell marks and hold times, and the bound tree's leaf list.
 */
public class WorldRulesTest
{
	@Test
	public void defaultTexturesHavePaletteAndScrollEntries()
	{
		// Loading stage 0: the texture table (resource 47), then the eight defaults.
		ResourceLoader.runStage(0);
		for (int n = 0; n < 8; n++)
		{
			assertEquals(-1, TextureTable.getPaletteId(TextureTable.indexFromEnd(n)));
			assertEquals(0, TextureTable.getScrollX(TextureTable.indexFromEnd(n)) | TextureTable.getScrollY(TextureTable.indexFromEnd(n)));
		}
	}

	@Test
	public void tasksKeepOtherTasksCellsAndHoldTheirFullTime() throws Exception
	{
		LevelData.taskSlots = new byte[] { -1, -1, -1, -1 };
		LevelData.floorHeights = new short[4];
		WallTable.tileFlags = new byte[0];
		TaskTable.allocate();
		// A door task on cell 2 ends; a timed one-shot takes its slot, a second door task cell 2.
		TaskTable.cancelTask(TaskTable.addTask(1, 2));
		int timed = TaskTable.addTask(7, -1), door = TaskTable.addTask(1, 2);
		TaskTable.cancelTask(timed);
		assertEquals("the second door task keeps its cell", door, LevelData.taskSlots[2]);
		assertFalse("a move of kind 9 starts nothing", TaskTable.tryStartMove(1, 9));
		assertEquals("and leaves its cell free", -1, LevelData.taskSlots[1]);
		// Type 1 holds 3000 ms in state 1, type 4 4000 ms in state 4, at 50 ms a frame.
		GameHarness.field(GameCanvas.class, "frameTime").setInt(null, 50);
		int[][] holds = { { 1, 1, 3000 }, { 4, 4, 4000 } };
		for (int[] h : holds)
		{
			TaskTable.allocate();
			byte[] state = (byte[]) GameHarness.field(TaskTable.class, "taskState").get(null);
			int[] timer = (int[]) GameHarness.field(TaskTable.class, "taskTimer").get(null);
			int i = TaskTable.addTask(h[0], -1), frames = 0;
			state[i] = (byte) h[1];
			timer[i] = h[2];
			for (; state[i] == h[1] && frames < 100; frames++)
				TaskTable.updateAll();
			assertEquals("frames held in state " + h[1], h[2] / 50 + 1, frames);
		}
	}

	@Test
	public void aMoveAcrossTwelveLeavesCollectsThemAll() throws Exception
	{
		// Eleven nodes split on the line x = 0: node n has leaf n and node n - 1, node 0 leaf 11.
		VertexTable.data = new short[] { 0, -10, 0, 10 };
		WallTable.tileVertices = new short[] { 0, 1 };
		GameHarness.field(BoundTree.class, "splitLines").set(null, new short[11]);
		GameHarness.field(BoundTree.class, "splitFlipped").set(null, new byte[11]);
		BoundTree.count = 11;
		BoundTree.children = new short[22];
		for (int n = 0; n < 11; n++)
		{
			BoundTree.children[2 * n] = (short) (0x8000 | n);
			BoundTree.children[2 * n + 1] = (short) (n == 0 ? 0x8000 | 11 : n - 1);
		}
		// A move from x = -1 to x = 1 crosses every split.
		int[] leaves = ResourceLoader.collectLeavesAlongMove(-4096, 0, 4096, 0, 4096);
		assertEquals(12, ResourceLoader.getCount());
		for (int n = 0; n < 12; n++)
			assertEquals(11 - (n + 1) % 12, leaves[n]);
	}
}
