/*
 * Owns a single active screen handle given out by SlotDispatcher. It forwards painting, input and
 * per-frame updates to that handle, while ScreenEffect fades between screens. start replaces the
 * handle, freeing the old one, and begins a fade. Key routing is skipped while that effect runs,
 * but updateAll keeps ticking.
 */
import javax.microedition.lcdui.Graphics;

abstract class SlotManager
{
	/**
	 * Starts as {0}, which reads as handle 0 rather than empty, so reset must run first to mark it
	 * -1.
	 */
	private static int[] slots = new int[1];
	
	/**
	 * Codes not listed get badge frame 2.
	 */
	public static final int badgeFrameOf(int command)
	{
		switch (command)
		{
			case 42:
			case 43:
			case 45:
				return 5;

			case 13:
			case 15:
				return 3;

			case 10:
				return 4;

			case 11:
				return 0;

			case 16:
				return 1;

			default:
				return 2;
		}
	}

	public static final void reset()
	{
		int i = 1;
		while (--i >= 0)
			slots[0] = -1;
		MenuLayout.init();
	}

	private static final void setSlot(int index, int handle)
	{
		if (slots[index] != -1)
		{
			// The previous handle is freed first so that its dispatcher slot returns to the free
			// pool.
			SlotDispatcher.freeSlot(slots[index]);
		}
		slots[index] = handle;
	}

	private static final void startWithDelay(int handle, int effectFlags, int delay)
	{
		setSlot(0, handle);
		ScreenEffect.startFade(effectFlags, delay);
	}

	public static final void start(int handle, int effectFlags)
	{
		// Nonzero effectFlags fade over 500; zero switches with no delay.
		startWithDelay(handle, effectFlags, effectFlags != 0 ? 500 : 0);
	}

	public static final void paintAll(Graphics g)
	{
		for (int i = 0; i < 1; i++)
		{
			if (slots[i] != -1)
			{
				SlotDispatcher.paintSlot(slots[i], g);
			}
		}
		ScreenEffect.render(g);
	}

	public static final void dispatchSoftKey(int softKey)
	{
		// Soft-key, key press and key release routing are all suppressed while a screen effect runs.
		if (ScreenEffect.isActive())
			return;
		int i = 1;
		do
		{
			// Trace: i drops from 1 to 0, the lone slot is queried once if it holds a handle, then
			// i drops to -1 and the method returns whatever the answer was.
			if (--i < 0)
				return;
		}
		while (slots[0] == -1 || !SlotDispatcher.querySlot(slots[i], softKey));
	}

	public static final void dispatchKeyPress(int keyCode)
	{
		if (ScreenEffect.isActive())
			return;
		int i = 1;
		while (--i >= 0)
			if (slots[i] != -1)
			{
				SlotDispatcher.sendKeyPress(slots[i], keyCode);
			}
	}

	public static final void dispatchKeyRelease(int keyCode)
	{
		if (ScreenEffect.isActive())
			return;
		int i = 1;
		while (--i >= 0)
			if (slots[i] != -1)
				SlotDispatcher.sendKeyRelease(slots[i], keyCode);
	}

	/**
	 * Effect and pattern timer advance even while an effect is active; slot ticks follow.
	 */
	public static final void updateAll()
	{
		ScreenEffect.decrement();
		MenuLayout.updatePattern();
		int i = 1;
		while (--i >= 0)
			if (slots[i] != -1)
				SlotDispatcher.tickSlot(slots[i]);
	}

	public static final void forward(int screenId, int code)
	{
		// screenId is the value SlotDispatcher.screenIds held for the slot that called sendToSlot.
		MenuScreen.handleCommand(screenId, code);

	}
}
