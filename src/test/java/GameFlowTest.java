import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The way from the main menu into a level and back, progress kept
 * in the record store, the credits after the last level, and exit. The methods run in name order
 * on one game, each from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest
{
	private static void mainMenu() throws Exception
	{
		GameHarness.mainMenu();
	}

	private static void inLevel(int level) throws Exception
	{
		assertTrue("level " + level + " loaded", GameHarness.play(level));
	}

	/** In-game menu (soft key), quit, confirm: back to the main menu. */
	private static void quit() throws Exception
	{
		GameHarness.mainMenu();
		assertEquals(0, GameState.getState());
	}

	/** Play with nothing finished: the story, then level 1. */
	private static void playFromTheMainMenu() throws Exception
	{
		mainMenu();
		MenuScreen.handleCommand(3, 1);
		assertTrue("story", GameHarness.reach(15, 200));
		MenuScreen.handleCommand(15, 11);
		inLevel(0);
	}

	private static int[] levelList() throws Exception
	{
		MenuScreen.handleCommand(3, 1);
		assertTrue("level list", GameHarness.reach(5, 200));
		return (int[]) GameHarness.field(ScrollPicker.class, "values").get(null);
	}

	@Test
	public void a_playShowsTheStoryThenLevelOneAndQuitReturnsToTheMenu() throws Exception
	{
		playFromTheMainMenu();
		quit();
	}

	@Test
	public void b_itemsAreDrawnAndPickedUp() throws Exception
	{
		playFromTheMainMenu();
		Player player = GameManager.getPlayer();
		player.health = 50;
		int count = GameObjects.objectCount;
		// A level object of kind 3, item type 3 (health), where the player stands.
		GameObjects.createObject(3 << 5 | 3, player.position[0], player.position[2], 0, 0, 0, 0);
		assertEquals(count + 1, GameObjects.objectCount);
		GameHarness.frames(3);
		assertEquals(70, player.health);
		assertEquals(count, GameObjects.objectCount);
		quit();
	}

	@Test
	public void c_finishingALevelUnlocksTheNextOneAlsoAfterAReload() throws Exception
	{
		playFromTheMainMenu();
		// Script command 0x01 finishes the level; the next one follows.
		CommandExecutor.executeCommand(0, 0x01, 0, 0);
		inLevel(1);
		// The boot's load (queue code 1) runs again before the menu: progress comes from the store.
		EventQueue.enqueue(1);
		quit();
		assertArrayEquals(new int[] { 100, 101 }, levelList());
		MenuScreen.handleCommand(5, 101);
		inLevel(1);
		quit();
	}

	@Test
	public void d_finishingTheLastLevelShowsTheCredits() throws Exception
	{
		mainMenu();
		// WHOSDAMAN typed on the keypad lists all 13 levels.
		for (char c : "946732626".toCharArray())
			GameHarness.press(c);
		assertEquals(13, levelList().length);
		MenuScreen.handleCommand(5, 112);
		inLevel(12);
		CommandExecutor.executeCommand(0, 0x01, 0, 0);
		assertTrue("credits", GameHarness.reach(16, 3000));
		MenuScreen.handleCommand(16, 11);
		assertTrue("main menu after the credits", GameHarness.reach(3, 400));
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception
	{
		mainMenu();
		MenuScreen.handleCommand(3, 5);
		assertTrue("exit confirmation", GameHarness.reach(12, 200));
		MenuScreen.handleCommand(12, 14);
		Object midlet = GameHarness.field(MainMIDlet.class, "instance").get(null);
		assertTrue((Boolean) GameHarness.field(javax.microedition.midlet.MIDlet.class, "destroyed").get(midlet));
	}
}
