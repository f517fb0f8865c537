import javax.microedition.lcdui.Graphics;

/**
 * Fixed table of eight slots. slotTypes picks which screen class handles a slot, and type 0 marks
 * the slot free.
 */
abstract class SlotDispatcher
{
	private static final int[] slotTypes = new int[8];
	protected static final int[] screenIds = new int[8];


	/**
	 * Takes the highest free index, scanning from 7 down to 0, and returns -1 when all eight are
	 * in use. p_type must be nonzero, or the slot still counts as free.
	 */
	public static final int allocSlot(int p_type)
	{
		int l = 8;
		while (--l >= 0)
		{
			if (slotTypes[l] == 0)
			{
				slotTypes[l] = p_type;
				// Stays -1 until a caller stores an id for sendToSlot to forward.
				screenIds[l] = -1;
				break;
			}
		}
		return l;
	}


	public static final void freeSlot(int p_idx)
	{
		// Type-specific teardown runs before the type is cleared, while the index still refers to
		// that screen.
		if (slotTypes[p_idx] == 3)
		{
			OverlayLayers.releaseSlot(p_idx);
		}
		else if (slotTypes[p_idx] == 5)
		{
			ProgressScreen.release(p_idx);
		}
		slotTypes[p_idx] = 0;
	}


	public static final void paintSlot(int p_idx, Graphics p_graphics)
	{
		switch (slotTypes[p_idx])
		{
			case 1:
				PlayScreen.paintScreen(p_idx, p_graphics);
				break;

			case 2:
				ScrollPicker.paint(p_idx, p_graphics);
				break;

			case 3:
				OverlayLayers.paintSlot(p_idx, p_graphics);
				break;

			case 4:
				TextScreen.paintMenu(p_idx, p_graphics);
				break;

			case 5:
				ProgressScreen.paint(p_idx, p_graphics);
				break;

			case 6:
				MoreScreen.paint(p_idx, p_graphics);
				break;
		}
	}


	/**
	 * Type 5 takes no key input here. querySlot returns false for it, as it does for free or
	 * unknown types.
	 */
	public static final void sendKeyPress(int p_idx, int p_key)
	{
		switch (slotTypes[p_idx])
		{
			case 1:
				PlayScreen.onPress(p_idx, p_key);
				break;

			case 2:
				ScrollPicker.handleKey(p_idx, p_key);
				break;

			case 3:
				OverlayLayers.updateSlot(p_idx, p_key);
				break;

			case 4:
				TextScreen.handleKey(p_idx, p_key);
				break;

			case 6:
				MoreScreen.onKey(p_idx, p_key);
				break;
		}
	}


	public static final void sendKeyRelease(int p_idx, int p_key)
	{
		switch (slotTypes[p_idx])
		{
			case 1:
				PlayScreen.onRelease(p_idx, p_key);
				break;
		}
	}


	public static final boolean querySlot(int p_idx, int p_arg)
	{
		switch (slotTypes[p_idx])
		{
			case 1:
				return PlayScreen.onCommand(p_idx, p_arg);

			case 2:
				return ScrollPicker.activate(p_idx, p_arg);

			case 3:
				return OverlayLayers.dispatchInput(p_idx, p_arg);

			case 4:
				return TextScreen.moveNextOnFire(p_idx, p_arg);

			case 6:
				return MoreScreen.onSelect(p_idx, p_arg);
		}
		return false;
	}


	public static final void tickSlot(int p_idx)
	{
		switch (slotTypes[p_idx])
		{
			case 1:
				PlayScreen.updateScreen(p_idx);
				break;

			case 2:
				ScrollPicker.animate(p_idx);
				break;

			case 3:
				OverlayLayers.tickSlot(p_idx);
				break;

			case 4:
				TextScreen.updateMenu(p_idx);
				break;

			case 5:
				ProgressScreen.update(p_idx);
				break;

			case 6:
				MoreScreen.tick(p_idx);
				break;
		}
	}


	protected static final void sendToSlot(int p_idx, int p_eventId)
	{
		SlotManager.forward(screenIds[p_idx], p_eventId);
	}


	public static final int typeOf(int p_idx)
	{
		return slotTypes[p_idx];
	}
}
