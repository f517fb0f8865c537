/*
 * Runs one scrolling menu at a time. Every field is static, so create wipes the previous picker's
 * state, and the slot arguments matter only in activate, which routes the chosen value. setItems
 * must come before selectItem, since selectItem and getVisibleCount read both arrays. Keys change
 * selected at once. animate then slides scrollPos, a 16.16 row position, toward it while moving
 * topIndex so the selection stays among the visible rows, and paint draws from scrollPos.
 */
import javax.microedition.lcdui.Graphics;

abstract class ScrollPicker {
    public static int visibleRows;
    private static String labels[];
    private static int values[];
    private static int extraValues[];
    private static int selected;
    private static int topIndex;
    private static int scrollPos;
    public static int elapsed;

    public static final int create(int screenId)
    {
        labels = null;
        values = null;
        extraValues = null;
        selected = 0;
        scrollPos = 0;
        topIndex = 0;
        elapsed = 0;
        int slot = SlotDispatcher.allocSlot(2);
        SlotDispatcher.screenIds[slot] = screenId;
        return slot;
    }

    public static final int getVisibleCount(int slot)
    {
        return MathUtil.min(visibleRows, labels.length);
    }

    public static final void setItems(int slot, String itemLabels[], int itemValues[])
    {
        labels = itemLabels;
        values = itemValues;
    }

    public static final void selectItem(int slot, int index)
    {
        // Clamping keeps a saved index valid, and setting scrollPos directly makes the menu open
        // already settled. With 4 visible rows and index 5, the loop below stops at topIndex 3.
        selected = MathUtil.clamp(index, 0, values.length - 1);
        scrollPos = selected << 16;
        // Scroll down until the selection is inside the visible rows
        for(; scrollPos > ((topIndex + getVisibleCount(slot)) - 2) << 16; topIndex++);
    }

    public static final int getSelectedIndex(int slot)
    {
        // Key moves do not clamp selected, so reads pass it through MathUtil.wrap against
        // values.length.
        return MathUtil.wrap(selected, 0, values.length);
    }

    public static final void setSelectedIndex(int slot, int index)
    {
        // With one row or none, the selection never changes.
        if(labels.length > 1)
            selected = index;
    }

    public static final void paint(int slot, Graphics g)
    {
        int progress = ScreenEffect.progress();
        MenuLayout.drawMenuItems(g, labels, null, scrollPos, getVisibleCount(slot), progress);
        MenuLayout.drawBadge(g, values[MathUtil.wrap(selected, 0, values.length)], 4);
    }

    public static final void handleKey(int slot, int keyCode)
    {
        int key = GameCanvas.toKeyBit(keyCode);
        if(key == 16)
        {
            // Fire activates only once scrolling has settled, so the value sent matches the row
            // shown.
            if(getMoveState() == 0)
                activate(slot, 0);
        } else
        if(key == 1)
            setSelectedIndex(slot, selected - 1);
        else
        if(key == 2)
            setSelectedIndex(slot, selected + 1);
    }

    public static final boolean activate(int slot, int softKey)
    {
        if(softKey == 0)
        {
            SlotDispatcher.sendToSlot(slot, values[MathUtil.wrap(selected, 0, values.length)]);
            return true;
        } else
        {
            return false;
        }
    }

    public static final int getMoveState()
    {
        // Returns 1 while scrollPos is behind the selection and must grow, -1 while it is ahead,
        // and 0 when they match.
        int offset = scrollPos - (selected << 16);
        if(offset < 0)
            return 1;
        return offset > 0 ? -1 : 0;
    }

    public static final void animate(int slot)

    {
        elapsed += GameCanvas.getFrameTime();
        if(getMoveState() == 0)
            return;
        if(getMoveState() == 1)
        {
            // The step is two rows per second. At 50 ms per frame it is 0x20000 * 50 / 1000 =
            // 6553, about 0.1 row.
            scrollPos += 0x20000 * GameCanvas.getFrameTime() / 1000;
            // Snaps to the selection once within one step, so the next call reports state 0.
            if(MathUtil.inRange(scrollPos, selected << 16, (selected << 16) + 0x20000 * GameCanvas.getFrameTime() / 1000))
                scrollPos = selected << 16;
            if(getVisibleCount(slot) == 1)
            {
                // With one visible row, the top row just follows the integer part of scrollPos.
                topIndex = scrollPos >> 16;
                return;
            }
            // Raises topIndex until at least one row below the scroll position is in view.
            for(; scrollPos > ((topIndex + getVisibleCount(slot)) - 2) << 16; topIndex++);
        } else
        if(getMoveState() == -1)
        {
            scrollPos -= 0x20000 * GameCanvas.getFrameTime() / 1000;
            if(MathUtil.inRange(scrollPos, (selected << 16) - 0x20000 * GameCanvas.getFrameTime() / 1000, selected << 16))
                scrollPos = selected << 16;
            if(getVisibleCount(slot) == 1)
            {
                topIndex = scrollPos >> 16;
                return;
            }
            // Lowers topIndex until it sits below the integer row of scrollPos, keeping one row
            // above it in view.
            for(; scrollPos >> 16 < topIndex + 1; topIndex--);
        }
    }
}
