import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts MainMIDlet in MicroEmulator's headless device, as the emulator starts it, then stops the
 * game thread so that a test drives the frames itself: each frame is MainMIDlet.update and a paint,
 * as GameCanvas.run does, with a fixed frame time of 50 ms.
 */
final class GameHarness
{
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static Image screen;
	private static boolean booted;

	static void start() throws Exception
	{
		if (MainMIDlet.gameCanvas != null)
			return;
		Headless headless = new Headless();
		Common emulator = (Common) field(Headless.class, "emulator").get(headless);
		emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "MainMIDlet")),
			new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		for (int i = 0; i < 100 && MainMIDlet.gameCanvas == null; i++)
			Thread.sleep(50);
		MainMIDlet.gameCanvas.stopThread();
		Thread.sleep(100);
		field(GameCanvas.class, "frameTime").setInt(null, 50);
		screen = Image.createImage(240, 320);
	}

	static Field field(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void frame()
	{
		MainMIDlet.update();
		MainMIDlet.gameCanvas.paint(screen.getGraphics());
	}

	/** Runs frames until the condition holds; false if it did not within maxFrames. */
	static boolean runUntil(BooleanSupplier condition, int maxFrames)
	{
		for (int i = 0; i < maxFrames; i++)
		{
			if (condition.getAsBoolean())
				return true;
			frame();
		}
		return condition.getAsBoolean();
	}

	static void frames(int n)
	{
		runUntil(() -> false, n);
	}

	/** A key press and release as MIDP delivers them to the canvas, with a frame in between. */
	static void press(int keyCode)
	{
		MainMIDlet.gameCanvas.keyPressed(keyCode);
		frame();
		MainMIDlet.gameCanvas.keyReleased(keyCode);
		frame();
	}

	/** The allocateSlot id of the screen in slot 0, -1 for none. */
	static int screenId() throws Exception
	{
		int slot = ((int[]) field(SlotManager.class, "slots").get(null))[0];
		return slot < 0 ? -1 : SlotDispatcher.screenIds[slot];
	}

	/** Waits (running frames) until the screen in slot 0 is the given one and no effect runs. */
	static boolean reach(int id, int maxFrames)
	{
		return runUntil(() -> {
			try
			{
				return screenId() == id && !ScreenEffect.isActive();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}, maxFrames);
	}

	/**
	 * To the main menu as a player goes: at the first call English on the language picker and no
	 * to the sound question; a running level is quit through the in-game menu first.
	 */
	static void mainMenu() throws Exception
	{
		start();
		if (!booted)
		{
			assertTrue("language picker", reach(0, 400));
			MenuScreen.handleCommand(0, 51);
			assertTrue("sound question", reach(2, 200));
			MenuScreen.handleCommand(2, 15);
			booted = true;
		}
		if (GameState.getState() == 1)
		{
			press(SOFT_LEFT);
			assertTrue("in-game menu", reach(4, 200));
			MenuScreen.handleCommand(4, 16);
			assertTrue("quit confirmation", reach(9, 200));
			MenuScreen.handleCommand(9, 14);
		}
		assertTrue("main menu", reach(3, 3000));
	}

	/** Closes the objective screen that a level opens, with the left soft key as a player does. */
	static void closeObjective() throws Exception
	{
		if (screenId() == 13 && !ScreenEffect.isActive())
			press(SOFT_LEFT);
	}

	/** Runs frames until the level plays, closing its objective screen on the way. */
	static boolean play(int level)
	{
		return runUntil(() -> {
			try
			{
				closeObjective();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			return playing(level);
		}, 3000);
	}

	/** True while the game screen of the given level is up with no effect running. */
	static boolean playing(int level)
	{
		try
		{
			int slot = ((int[]) field(SlotManager.class, "slots").get(null))[0];
			return slot >= 0 && ((int[]) field(SlotDispatcher.class, "slotTypes").get(null))[slot] == 1
				&& !ScreenEffect.isActive() && GameState.getState() == 1
				&& field(GameManager.class, "levelIndex").getInt(null) == level;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
