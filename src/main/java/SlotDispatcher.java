/*
 * Keeps up to eight screen slots, each tagged with a type code where 0 means free. It routes
 * painting, key presses, key releases, soft-key queries and ticks to the screen class selected by
 * that code. Types 1 to 6 each pick one screen class. Type 5 is painted and ticked but gets no key
 * input, and every route ignores type 0 or an unknown code. screenIds holds a per-slot id that
 * sendToSlot passes on through SlotManager.forward.
 */
import javax.microedition.lcdui.Graphics;

abstract class SlotDispatcher
{
	private static final int[] slotTypes = new int[8];
	protected static final int[] screenIds = new int[8];


	/**
	 * Takes the highest free index, scanning from 7 down to 0, and returns -1 when all eight are
	 * in use. The type must be nonzero, or the slot still counts as free.
	 */
	public static final int allocSlot(int type)
	{
		int index = 8;
		while (--index >= 0)
		{
			if (slotTypes[index] == 0)
			{
				slotTypes[index] = type;
				// Reset to -1 so that a reused slot does not carry over the previous occupant's
				// id.
				screenIds[index] = -1;
				break;
			}
		}
		return index;
	}


	public static final void freeSlot(int slot)
	{
		// Types 3 and 5 let their screen classes drop per-slot state before the slot is marked
		// free.
		if (slotTypes[slot] == 3)
		{
			OverlayLayers.releaseSlot(slot);
		}
		else if (slotTypes[slot] == 5)
		{
			ProgressScreen.release(slot);
		}
		slotTypes[slot] = 0;
	}


	public static final void paintSlot(int slot, Graphics graphics)
	{
		switch (slotTypes[slot])
		{
			case 1:
				PlayScreen.paintScreen(slot, graphics);
				break;

			case 2:
				ScrollPicker.paint(slot, graphics);
				break;

			case 3:
				OverlayLayers.paintSlot(slot, graphics);
				break;

			case 4:
				TextScreen.paintMenu(slot, graphics);
				break;

			case 5:
				ProgressScreen.paint(slot, graphics);
				break;

			case 6:
				MoreScreen.paint(slot, graphics);
				break;
		}
	}


	public static final void sendKeyPress(int slot, int keyCode)
	{
		switch (slotTypes[slot])
		{
			case 1:
				PlayScreen.onPress(slot, keyCode);
				break;

			case 2:
				ScrollPicker.handleKey(slot, keyCode);
				break;

			case 3:
				OverlayLayers.updateSlot(slot, keyCode);
				break;

			case 4:
				TextScreen.handleKey(slot, keyCode);
				break;

			case 6:
				MoreScreen.onKey(slot, keyCode);
				break;
		}
	}


	public static final void sendKeyRelease(int slot, int keyCode)
	{
		switch (slotTypes[slot])
		{
			case 1:
				PlayScreen.onRelease(slot, keyCode);
				break;
		}
	}


	public static final boolean querySlot(int slot, int softKey)
	{
		// true means the screen consumed the soft key, and types 0 and 5 always report false.
		switch (slotTypes[slot])
		{
			case 1:
				return PlayScreen.onCommand(slot, softKey);

			case 2:
				return ScrollPicker.activate(slot, softKey);

			case 3:
				return OverlayLayers.dispatchInput(slot, softKey);

			case 4:
				return TextScreen.moveNextOnFire(slot, softKey);

			case 6:
				return MoreScreen.onSelect(slot, softKey);
		}
		return false;
	}


	public static final void tickSlot(int slot)
	{
		switch (slotTypes[slot])
		{
			case 1:
				PlayScreen.updateScreen(slot);
				break;

			case 2:
				ScrollPicker.animate(slot);
				break;

			case 3:
				OverlayLayers.tickSlot(slot);
				break;

			case 4:
				TextScreen.updateMenu(slot);
				break;

			case 5:
				ProgressScreen.update(slot);
				break;

			case 6:
				MoreScreen.tick(slot);
				break;
		}
	}


	protected static final void sendToSlot(int slot, int code)
	{
		// screenIds[slot] stays -1 until something sets it, so an unset slot forwards -1.
		SlotManager.forward(screenIds[slot], code);
	}


	public static final int typeOf(int slot)
	{
		return slotTypes[slot];
	}
}
