import javax.microedition.lcdui.Graphics;

abstract class SlotManager
{
	/**
	 * Holds one slot. -1 means empty; any other value indexes SlotDispatcher's tables.
	 */
	private static int[] slots = new int[1];
	
	/**
	 * Ids not listed fall into category 2.
	 */
	public static final int badgeFrameOf(int p_id)
	{
		switch (p_id)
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

	private static final void setSlot(int p_idx, int p_screenId)
	{
		// The old dispatcher slot is freed before replacement so its teardown runs.
		if (slots[p_idx] != -1)
		{
			SlotDispatcher.freeSlot(slots[p_idx]);
		}
		slots[p_idx] = p_screenId;
	}

	private static final void startWithDelay(int p_idx, int p_screenId, int p_delay)
	{
		setSlot(0, p_idx);
		ScreenEffect.startFade(p_screenId, p_delay);
	}

	public static final void start(int p_idx, int p_screenId)
	{
		// A nonzero second argument fades over 500; zero switches with no delay.
		startWithDelay(p_idx, p_screenId, p_screenId != 0 ? 500 : 0);
	}

	public static final void paintAll(Graphics p_g)
	{
		for (int i = 0; i < 1; i++)
		{
			if (slots[i] != -1)
			{
				SlotDispatcher.paintSlot(slots[i], p_g);
			}
		}
		ScreenEffect.render(p_g);
	}

	public static final void dispatchSoftKey(int p_key)
	{
		// Input, key and tick routing are all suppressed while a screen effect runs.
		if (ScreenEffect.isActive())
			return;
		int i = 1;
		do
		{
			if (--i < 0)
				return;
		}
		while (slots[0] == -1 || !SlotDispatcher.querySlot(slots[i], p_key));
	}

	public static final void dispatchKeyPress(int p_eventId)
	{
		if (ScreenEffect.isActive())
			return;
		int i = 1;
		while (--i >= 0)
			if (slots[i] != -1)
			{
				SlotDispatcher.sendKeyPress(slots[i], p_eventId);
			}
		int slotId = slots[0] != -1 ? SlotDispatcher.screenIds[slots[0]] : -1;
		int eventId = p_eventId;
		int id = slotId;
	}

	public static final void dispatchKeyRelease(int p_key)
	{
		if (ScreenEffect.isActive())
			return;
		int i = 1;
		while (--i >= 0)
			if (slots[i] != -1)
				SlotDispatcher.sendKeyRelease(slots[i], p_key);
	}

	/**
	 * Effect and scroll advance even while an effect is active; slot ticks follow.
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

	public static final void forward(int p_screenId, int p_eventId)
	{
		MenuScreen.handleCommand(p_screenId, p_eventId);
	}
}
