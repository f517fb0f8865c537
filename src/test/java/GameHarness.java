import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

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

	static void start() throws Exception
	{
		if (MainMIDlet.gameScreen != null)
			return;
		Headless headless = new Headless();
		Common emulator = (Common) field(Headless.class, "emulator").get(headless);
		emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "MainMIDlet")),
			new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		for (int i = 0; i < 100 && MainMIDlet.gameScreen == null; i++)
			Thread.sleep(50);
		MainMIDlet.gameScreen.stopThread();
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
		MainMIDlet.gameScreen.paint(screen.getGraphics());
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
		MainMIDlet.gameScreen.keyPressed(keyCode);
		frame();
		MainMIDlet.gameScreen.keyReleased(keyCode);
		frame();
	}

	/** The allocateSlot id of the screen in slot 0, -1 for none. */
	static int screenId() throws Exception
	{
		int slot = ((int[]) field(SlotManager.class, "slots").get(null))[0];
		return slot < 0 ? -1 : SlotDispatcher.slotIds[slot];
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
}
