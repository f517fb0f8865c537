import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Start-up, keys as MIDP delivers them, and hiding/showing the canvas. */
public class GameCanvasTest
{
	@Test
	public void keysReachTheGameFromStartUp() throws Exception
	{
		GameHarness.start();
		assertTrue("language picker after the loading screen", GameHarness.reach(0, 400));
		// A key that comes while no screen is in the slot (as after reset) is dropped.
		int[] slots = (int[]) GameHarness.field(SlotManager.class, "slots").get(null);
		int shown = slots[0];
		slots[0] = -1;
		MainMIDlet.gameCanvas.keyPressed(GameHarness.FIRE);
		MainMIDlet.gameCanvas.keyReleased(GameHarness.FIRE);
		slots[0] = shown;
		MainMIDlet.gameCanvas.keyPressed(GameHarness.FIRE);
		assertEquals(16, GameCanvas.keyState);
		MainMIDlet.gameCanvas.keyReleased(GameHarness.FIRE);
		assertEquals(0, GameCanvas.keyState);
		assertTrue("fire on the picker opens the sound question", GameHarness.reach(2, 100));
	}

	@Test
	public void hidingTheCanvasPausesTheGame() throws Exception
	{
		GameHarness.start();
		MainMIDlet.gameCanvas.keyPressed(GameHarness.UP);
		MainMIDlet.gameCanvas.hideNotify();
		assertEquals("held keys are dropped", 0, GameCanvas.keyState);
		assertTrue((Boolean) GameHarness.field(GameCanvas.class, "paused").get(null));
		MainMIDlet.gameCanvas.showNotify();
		assertTrue(!(Boolean) GameHarness.field(GameCanvas.class, "paused").get(null));

		// Minimise and restore: the host calls pauseApp, then startApp, then runs what the
		// display queued (a show may queue a hide behind it, and under load the host may queue
		// them late, hence rounds until the game runs again, at most ten).
		MainMIDlet midlet = (MainMIDlet) GameHarness.field(MainMIDlet.class, "instance").get(null);
		midlet.pauseApp();
		assertTrue((Boolean) GameHarness.field(GameCanvas.class, "paused").get(null));
		midlet.startApp();
		for (int i = 0; i < 10 && (i < 2 || (Boolean) GameHarness.field(GameCanvas.class, "paused").get(null)); i++)
		{
			CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(midlet).callSerially(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
		assertTrue("not left paused after the restore", !(Boolean) GameHarness.field(GameCanvas.class, "paused").get(null));
	}
}
