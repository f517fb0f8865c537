import javax.microedition.lcdui.Graphics;

/**
 * Only one picker exists at a time. Its state is static, and most methods ignore the handle
 * argument.
 */
abstract class ScrollPicker {
    public static int visibleRows;
    private static String labels[];
    private static int values[];
    private static int extraValues[];
    private static int selected;
    private static int topIndex;
    private static int scrollPos;
    public static int elapsed;

    public static final int create(int i)
    {
        labels = null;
        values = null;
        extraValues = null;
        selected = 0;
        scrollPos = 0;
        topIndex = 0;
        elapsed = 0;
        int j = SlotDispatcher.allocSlot(2);
        SlotDispatcher.screenIds[j] = i;
        return j;
    }

    public static final int getVisibleCount(int i)
    {
        return MathUtil.min(visibleRows, labels.length);
    }

    public static final void setItems(int i, String as[], int ai[])
    {
        labels = as;
        values = ai;
    }

    public static final void selectItem(int i, int j)
    {
        // scrollPos is a row position in 16.16 fixed point. selectItem jumps straight there
        // without animating, then advances topIndex until the selection is no lower than the
        // second-to-last visible row.
        scrollPos = (selected = MathUtil.clamp(j, 0, values.length - 1)) << 16;
        // Scroll down until the selection is inside the visible rows
        for(; scrollPos > ((topIndex + getVisibleCount(i)) - 2) << 16; topIndex++);
    }

    public static final int getSelectedIndex(int i)
    {
        // setSelectedIndex does not bound selected, so it can step past either end. Every read
        // goes through MathUtil.wrap.
        return MathUtil.wrap(selected, 0, values.length);
    }

    public static final void setSelectedIndex(int i, int j)
    {
        // The selection of a one-row list never changes.
        if(labels.length > 1)
            selected = j;
    }

    public static final void paint(int i, Graphics g)
    {
        int j = ScreenEffect.progress();
        MenuLayout.drawMenuItems(g, labels, null, scrollPos, getVisibleCount(i), j);
        MenuLayout.drawBadge(g, values[MathUtil.wrap(selected, 0, values.length)], 4);
    }

    public static final void handleKey(int i, int j)
    {
        if((j = GameCanvas.toKeyBit(j)) == 16)
        {
            // Activation waits until the scroll has settled on the selection.
            if(getMoveState() == 0)
                activate(i, 0);
        } else
        if(j == 1)
            setSelectedIndex(i, selected - 1);
        else
        if(j == 2)
            setSelectedIndex(i, selected + 1);
    }

    public static final boolean activate(int i, int j)
    {
        if(j == 0)
        {
            SlotDispatcher.sendToSlot(i, values[MathUtil.wrap(selected, 0, values.length)]);
            return true;
        } else
        {
            return false;
        }
    }

    public static final int getMoveState()
    {
        int i;
        // Returns 1 while scrollPos is behind the selection, -1 while it is ahead, and 0 once they
        // are equal.
        if((i = scrollPos - (selected << 16)) < 0)
            return 1;
        return i > 0 ? -1 : 0;
    }

    public static final void animate(int i)
    {
        elapsed += GameCanvas.getFrameTime();
        if(getMoveState() == 0)
            return;
        if(getMoveState() == 1)
        {
            // 0x20000 per second is two rows per second. At 50 ms per frame the step is 6553,
            // about a tenth of a row, and a position within one step of the target snaps onto it.
            scrollPos += 0x20000 * GameCanvas.getFrameTime() / 1000;
            if(MathUtil.inRange(scrollPos, selected << 16, (selected << 16) + 0x20000 * GameCanvas.getFrameTime() / 1000))
                scrollPos = selected << 16;
            if(getVisibleCount(i) == 1)
            {
                topIndex = scrollPos >> 16;
                return;
            }
            for(; scrollPos > ((topIndex + getVisibleCount(i)) - 2) << 16; topIndex++);
        } else
        if(getMoveState() == -1)
        {
            scrollPos -= 0x20000 * GameCanvas.getFrameTime() / 1000;
            if(MathUtil.inRange(scrollPos, (selected << 16) - 0x20000 * GameCanvas.getFrameTime() / 1000, selected << 16))
                scrollPos = selected << 16;
            if(getVisibleCount(i) == 1)
            {
                topIndex = scrollPos >> 16;
                return;
            }
            // Keeps the selection at least one row below the top.
            for(; scrollPos >> 16 < topIndex + 1; topIndex--);
        }
    }
}
