import javax.microedition.lcdui.Graphics;

abstract class MoreScreen {
    /**
     * Sprite ids for the pages; -1 marks the text page.
     */
    private static int[] pageSprites = new int[]{0, 1, 2, -1};

    private static String label;

    private static int targetScroll;

    private static int scroll;

    private static boolean scrollable;

    private static int pageIndex;

    private static int leftPulse;

    private static int rightPulse;

    public static final int init(final int screenId) {
        final int slot = SlotDispatcher.allocSlot(6);
        SlotDispatcher.screenIds[slot] = screenId;
        MoreScreen.targetScroll = 0;
        MoreScreen.scroll = 0;
        MoreScreen.label = StringTable.getString(185);
        TextBlock.clear();
        MoreScreen.rightPulse = 0;
        MoreScreen.leftPulse = 0;
        return slot;
    }

    /**
     * scrollable records whether the text is longer than the view. Only then is the bar drawn and
     * scrolling allowed, and the text is laid out again with narrowTextWidth.
     */
    public static final void refreshLabel(final int slot) {
        final int maxHeight = MenuLayout.snappedTitledHeight;
        TextBlock.setText(MoreScreen.label, MenuLayout.textWidth, maxHeight, 1);
        MoreScreen.scrollable = (TextBlock.getViewScroll() < TextBlock.getContentScroll());
        if (MoreScreen.scrollable) {
            TextBlock.setText(MoreScreen.label, MenuLayout.narrowTextWidth, maxHeight, 1);
        }
    }

    public static final void paint(final int slot, final Graphics graphics) {
        if (MoreScreen.pageSprites[MoreScreen.pageIndex] != -1) {
            SpriteBank.draw(SpriteBank.ensureLoaded(MoreScreen.pageSprites[MoreScreen.pageIndex]), graphics, 120, 160, 3);
            return;
        }
        if (TextBlock.lines == null) {
            refreshLabel(slot);
        }
        final int textY = MenuLayout.snapToCellHeight(MenuLayout.plainTop + (MenuLayout.plainHeight - TextBlock.height) / 2);
        final int textX = MenuLayout.snapToCellWidth(MenuLayout.scaledCellWidth);
        TextBlock.setScroll(MoreScreen.targetScroll);
        // While scroll trails targetScroll, the text is drawn offset by the gap between them.
        if (MoreScreen.scroll != MoreScreen.targetScroll) {
            TextBlock.paintScrolled(graphics, textX, textY, false, MoreScreen.scroll - MoreScreen.targetScroll);
        }
        else {
            TextBlock.paint(graphics, textX, textY, false);
        }
        if (MoreScreen.scrollable) {
            // Maps the view onto height - 3 pixels. Example: height 103, targetScroll 0 and a view
            // half the content give a thumb from 0 to 50.
            final int thumbTop = MoreScreen.targetScroll * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
            final int thumbBottom = (MoreScreen.targetScroll + TextBlock.getViewScroll()) * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
            MenuLayout.drawScrollBar(graphics, textY, TextBlock.height, thumbTop, thumbBottom, 0);
        }
    }

    /**
     * Left and right wrap through the four pages, and each sets its pulse (leftPulse or
     * rightPulse) to 65536, which tick decays.
     */
    public static final void onKey(final int slot, final int keyCode) {
        final int key = GameCanvas.toKeyBit(keyCode);
        if (key == 4) {
            MoreScreen.pageIndex = MathUtil.wrap(MoreScreen.pageIndex - 1, 0, MoreScreen.pageSprites.length);
            MoreScreen.leftPulse = 65536;
        }
        else if (key == 8) {
            MoreScreen.pageIndex = MathUtil.wrap(MoreScreen.pageIndex + 1, 0, MoreScreen.pageSprites.length);
            MoreScreen.rightPulse = 65536;
        }
        else if (key == 16) {
            onSelect(slot, 0);
        }
    }

    public static final boolean onSelect(final int slot, final int softKey) {
        return false;
    }

    public static final void tick(final int slot) {
        if (MoreScreen.pageSprites[MoreScreen.pageIndex] == -1) {
            // A new step starts only once scroll has caught up, so one key press moves one step of
            // 65536. keyState must be exactly 1 or 2, so holding any other key as well blocks
            // scrolling. targetScroll stays between 0 and content minus view.
            if (MoreScreen.scrollable && MoreScreen.scroll == MoreScreen.targetScroll) {
                final int range = TextBlock.getContentScroll() - TextBlock.getViewScroll();
                if (GameCanvas.keyState == 1) {
                    MoreScreen.targetScroll = MathUtil.clamp(MoreScreen.targetScroll - 65536, 0, range);
                }
                else if (GameCanvas.keyState == 2) {
                    MoreScreen.targetScroll = MathUtil.clamp(MoreScreen.targetScroll + 65536, 0, range);
                }
            }
            // scroll moves 196608 per second of frame time, so an 83 ms frame gives 16318.
            final int step = 196608 * GameCanvas.getFrameTime() / 1000;
            if (MoreScreen.scroll < MoreScreen.targetScroll) {
                MoreScreen.scroll = MathUtil.min(MoreScreen.scroll + step, MoreScreen.targetScroll);
            }
            else if (MoreScreen.scroll > MoreScreen.targetScroll) {
                MoreScreen.scroll = MathUtil.max(MoreScreen.scroll - step, MoreScreen.targetScroll);
            }
        }
        // The pulses fall from 65536 to 0 in 300 ms, so an 83 ms frame removes 18131.
        final int decay = (GameCanvas.getFrameTime() << 16) / 300;
        MoreScreen.leftPulse = MathUtil.max(MoreScreen.leftPulse - decay, 0);
        MoreScreen.rightPulse = MathUtil.max(MoreScreen.rightPulse - decay, 0);

    }
}
