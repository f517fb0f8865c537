import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shipped level data through the game's own paths - a level loading with the
 * player at its spawn point and the objective set, the exit line finishing the level, a villager
 * killed by a controlled villager's weapon, dropping its item, a switch cutting the view to another
 * object and back, and a doorway teleporting the player. The methods run in name order on one
 * game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelDataTest
{

	/** True if the HUD queue holds the string (wrapped into lines). */
	private static boolean hudShows(int stringId) throws Exception
	{
		String[] m = (String[]) GameHarness.field(HudOverlay.class, "messages").get(null);
		int n = GameHarness.field(HudOverlay.class, "messageCount").getInt(null);
		return m != null && String.join(" ", java.util.Arrays.copyOf(m, n)).contains(StringTable.getString(stringId));
	}

	/**
	 * From the main menu, GameState.startLevel queues the loading stages; frames run them until
	 * the level plays. True if the HUD showed the given string on the way.
	 */
	private static boolean enterLevel(int level, int hudString) throws Exception
	{
		GameHarness.mainMenu();
		GameState.startLevel(level);
		return playing(level, hudString);
	}

	/** Puts the body at (x, z) in whole units, facing the heading in degrees (0 is +z, 90 is +x). */
	private static void place(Villager body, int x, int z, int heading)
	{
		body.position[0] = x << 12;
		body.position[2] = z << 12;
		body.heading = heading << 16;
		body.refresh();
	}

	private static boolean playing(int level, int hudString) throws Exception
	{
		boolean[] seen = { false };
		assertTrue("level " + level + " plays", GameHarness.runUntil(() -> {
			try
			{
				GameHarness.closeObjective();
				seen[0] |= hudShows(hudString);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			return GameHarness.playing(level);
		}, 3000));
		return seen[0];
	}

	@Test
	public void a_levelLoadsWithThePlayerAtTheSpawnPointAndTheObjectiveSet() throws Exception
	{
		assertTrue("HUD \"Find the exit.\" (script 0)", enterLevel(5, 74));
		Player p = GameManager.getPlayer();
		assertEquals(64 << 12, p.position[0]);
		assertEquals(128 << 12, p.position[2]);
		assertEquals("faces +x", 90 << 16, p.heading);
		assertEquals("stands on room A's floor", 0, p.position[1]);
		assertEquals("room A is leaf 0", 0, ResourceLoader.findLeaf(p.position[0], p.position[2]));
		assertEquals("objective of level 5", 5, GameManager.objectiveIndex);
		assertEquals(StringTable.getString(63), GameManager.getMessageText(GameManager.objectiveIndex));
		assertTrue(StringTable.getString(63).length() > 0);
		Villager v = (Villager) GameObjects.findByKey(3);
		assertEquals(7, v.subtype);
		assertEquals(480 << 12, v.position[0]);
		assertEquals(320 << 12, v.position[2]);
		assertEquals("on room C's raised floor", 16 << 12, v.position[1]);
	}

	@Test
	public void b_crossingTheExitLineFinishesTheLevel() throws Exception
	{
		enterLevel(0, 74);
		int unlocked = GameState.getFinishedLevelCount();
		Player p = GameManager.getPlayer();
		// Room C, just before the exit line z = 384, facing it (+z).
		place(p, 416, 368, 0);
		assertEquals("on room C's floor", 16 << 12, p.position[1]);
		MainMIDlet.gameCanvas.keyPressed(GameHarness.UP);
		assertTrue("HUD \"You found the exit.\" (script 2)", GameHarness.runUntil(() -> {
			try
			{
				return hudShows(73);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}, 40));
		MainMIDlet.gameCanvas.keyReleased(GameHarness.UP);
		assertTrue("crossed into the alcove", p.position[2] > 384 << 12);
		playing(1, 74);
		assertEquals("progress saved", MathUtil.max(unlocked, 1), GameState.getFinishedLevelCount());
		assertEquals("the next level starts at the spawn point", 64 << 12, GameManager.getPlayer().position[0]);
	}

	@Test
	public void c_aControlledVillagersWeaponKillsAVillagerThatDropsItsItem() throws Exception
	{
		enterLevel(0, 74);
		Player p = GameManager.getPlayer();
		Villager victim = (Villager) GameObjects.findByKey(2);
		// Script event 3 to the player (key 254): it takes over villager 3 (type 7, weapon level 3).
		p.onEvent(3, 3, 0);
		Villager own = p.getControlledBody();
		assertEquals(7, own.subtype);
		assertEquals(3, own.weapon.level);
		// In room B, 56 units before villager 2 (type 4 at (480,64)), facing it (+x).
		place(own, 424, 64, 90);
		assertEquals("type 4 at full health", 130, victim.health);
		MainMIDlet.gameCanvas.keyPressed(GameHarness.FIRE);
		assertTrue("villager 2 dies", GameHarness.runUntil(() -> victim.mode == 2, 400));
		MainMIDlet.gameCanvas.keyReleased(GameHarness.FIRE);
		assertEquals(0, victim.health);
		int x = victim.position[0], z = victim.position[2];
		assertTrue("the body is removed", GameHarness.runUntil(() -> GameObjects.findByKey(2) == null, 200));
		ItemObject item = null;
		for (int i = 0; i < GameObjects.objectCount; i++)
			if (GameObjects.objects[i] instanceof ItemObject && GameObjects.objects[i].position[0] == x
				&& GameObjects.objects[i].position[2] == z)
				item = (ItemObject) GameObjects.objects[i];
		assertNotNull("dropped item", item);
		assertEquals("weapon level 1 drops item 2", 2, item.subtype);
	}

	/** Holds a key down until the condition holds or maxFrames have run. */
	private static boolean holdUntil(int key, java.util.function.BooleanSupplier condition, int maxFrames)
	{
		MainMIDlet.gameCanvas.keyPressed(key);
		boolean done = GameHarness.runUntil(condition, maxFrames);
		MainMIDlet.gameCanvas.keyReleased(key);
		return done;
	}

	@Test
	public void d_theYardSwitchCutsToTheGateAndBack() throws Exception
	{
		enterLevel(2, 74);
		Player p = GameManager.getPlayer();
		assertEquals("the gate (alcove) is shut", 16, LevelData.ceilingHeights[4]);
		// Room B, before the switch on the east wall x = 544, facing it (+x).
		place(p, 530, 128, 90);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(5);
		// Cut to marker 21 (room B (416,176), facing +z), 80 units up; it glides to marker 22 at (416,336).
		Actor cam = GameScreen.cameraActor;
		assertTrue("the view cut away", cam instanceof FollowActor);
		assertEquals(416 << 12, cam.position[0]);
		assertEquals(80 << 12, cam.position[1]);
		assertTrue("on its way", cam.position[2] > 176 << 12 && cam.position[2] < 336 << 12);
		assertEquals("heading for marker 22 (+z)", 0, cam.heading);
		assertTrue("the view returns to the player", GameHarness.runUntil(() -> GameScreen.cameraActor == p, 200));
		assertTrue("the camera had reached marker 22", Math.abs(cam.position[2] - (336 << 12)) < 16 << 12);
		assertEquals("the gate is open", 96, LevelData.ceilingHeights[4]);
	}

	@Test
	public void e_theChapelDoorwayTeleportsThePlayer() throws Exception
	{
		enterLevel(5, 74);
		Player p = GameManager.getPlayer();
		// Room A, before the door (line 3, x = 256), facing it: fire opens it, and 1.5 s later
		// the doorway teleports to marker 20 (room C (416,288), facing +z).
		place(p, 240, 128, 90);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(40);
		// Walking in 12 units left of the doorway's middle comes out 12 units left of the marker.
		place(p, 250, 140, 90);
		assertTrue("teleported", holdUntil(GameHarness.UP, () -> p.position[0] > 300 << 12, 5));
		assertEquals(404, p.position[0] + 2048 >> 12);
		assertTrue("just past the marker", p.position[2] >= 288 << 12 && p.position[2] < 296 << 12);
		assertEquals("on room C's floor", 16 << 12, p.position[1]);
		int off = AngleMath.normalizeAngle(p.heading + (1 << 16)) - (1 << 16);
		assertTrue("facing the marker's way (+z): " + p.heading, Math.abs(off) < 1 << 16);
	}

	@Test
	public void f_aCheckpointTakenInAVillagersBodyIsThePlayersOwn() throws Exception
	{
		enterLevel(0, 74);
		Player p = GameManager.getPlayer();
		p.onEvent(3, 2, 0);
		Villager body = p.getControlledBody();
		// Onto the checkpoint item (key 14, room B (320,128)) in villager 2's body.
		place(body, 320, 136, 0);
		assertTrue("checkpoint taken", GameHarness.runUntil(() -> GameObjects.findByKey(14) == null, 20));
		assertEquals("the player's own death restarts at the checkpoint (script 4)", 4, p.eventScripts[0]);
		assertEquals("the villager's death does not", 0, body.eventScripts[0]);
	}

	@Test
	public void g_aRecoveredVillagerIsStunnedAgainAndEventsMayNameMissingObjects() throws Exception
	{
		enterLevel(0, 74);
		Player p = GameManager.getPlayer();
		Villager v = (Villager) GameObjects.findByKey(1);
		for (int i = 0; i < 4 && v.mode != Villager.MODE_REGEN; i++)
			v.onAttacked(p);
		assertEquals("hits knock it into regen", Villager.MODE_REGEN, v.mode);
		assertTrue("it stands up", GameHarness.runUntil(() -> v.mode != Villager.MODE_REGEN, 200));
		v.onAttacked(p);
		assertNotEquals("one more hit only stuns it", Villager.MODE_REGEN, v.mode);
		// Script events naming key 99, which no object has: 5 turns a camera toward it, 2 puts a
		// villager at it, 3 gives the player its body. Each does nothing.
		FollowActor cam = new FollowActor(v);
		int turn = cam.heading, x = v.position[0];
		cam.onEvent(5, 99, 0);
		v.onEvent(2, 99, 0);
		p.onEvent(3, 99, 0);
		ObjectIndex.unregister(cam);
		assertEquals(turn, cam.heading);
		assertEquals(x, v.position[0]);
		assertSame(p, p.getControlledBody());
	}
}
