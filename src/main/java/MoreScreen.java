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

    public static final int init(final int n) {
        final int slot = SlotDispatcher.allocSlot(6);
        SlotDispatcher.screenIds[slot] = n;
        final int n2 = 0;
        MoreScreen.targetScroll = n2;
        MoreScreen.scroll = n2;
        MoreScreen.label = StringTable.getString(185);
        TextBlock.clear();
        MoreScreen.rightPulse = 0;
        MoreScreen.leftPulse = 0;
        return slot;
    }

    /**
     * dragging records whether the text is longer than the view. Only then is the bar drawn and
     * scrolling allowed, and the text is laid out again with gridLast.
     */
    public static final void refreshLabel(final int n) {
        final int snappedWidth = MenuLayout.snappedTitledHeight;
        TextBlock.setText(MoreScreen.label, MenuLayout.textWidth, snappedWidth, 1);
        if (MoreScreen.scrollable = (TextBlock.getViewScroll() < TextBlock.getContentScroll())) {
            TextBlock.setText(MoreScreen.label, MenuLayout.narrowTextWidth, snappedWidth, 1);
        }
    }

    public static final void paint(final int n, final Graphics graphics) {
        if (MoreScreen.pageSprites[MoreScreen.pageIndex] != -1) {
            SpriteBank.draw(SpriteBank.ensureLoaded(MoreScreen.pageSprites[MoreScreen.pageIndex]), graphics, 120, 160, 3);
            return;
        }
        if (TextBlock.lines == null) {
            refreshLabel(n);
        }
        final int textY = MenuLayout.snapToCellHeight(MenuLayout.plainTop + (MenuLayout.plainHeight - TextBlock.height) / 2);
        final int textX = MenuLayout.snapToCellWidth(MenuLayout.scaledCellWidth);
        TextBlock.setScroll(MoreScreen.targetScroll);
        // While target trails value, the text is drawn offset by the gap between them.
        if (MoreScreen.scroll != MoreScreen.targetScroll) {
            TextBlock.paintScrolled(graphics, textX, textY, false, MoreScreen.scroll - MoreScreen.targetScroll);
        }
        else {
            TextBlock.paint(graphics, textX, textY, false);
        }
        if (MoreScreen.scrollable) {
            // Maps the view onto height - 3 pixels. Example: height 103, value 0 and a view half
            // the content give a thumb from 0 to 50.
            final int n2 = MoreScreen.targetScroll * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
            final int n3 = (MoreScreen.targetScroll + TextBlock.getViewScroll()) * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
            MenuLayout.drawScrollBar(graphics, textY, TextBlock.height, n2, n3, 0);
        }
    }

    /**
     * Left and right wrap through the four pages, and each sets a velocity of 65536 that tick
     * decays.
     */
    public static final void onKey(final int n, final int n2) {
        final int softKey;
        if ((softKey = GameCanvas.toKeyBit(n2)) == 4) {
            MoreScreen.pageIndex = MathUtil.wrap(MoreScreen.pageIndex - 1, 0, MoreScreen.pageSprites.length);
            MoreScreen.leftPulse = 65536;
        }
        else if (softKey == 8) {
            MoreScreen.pageIndex = MathUtil.wrap(MoreScreen.pageIndex + 1, 0, MoreScreen.pageSprites.length);
            MoreScreen.rightPulse = 65536;
        }
        else if (softKey == 16) {
            onSelect(n, 0);
        }
    }

    public static final boolean onSelect(final int n, final int n2) {
        return false;
    }

    public static final void tick(final int n) {
        if (MoreScreen.pageSprites[MoreScreen.pageIndex] == -1) {
            // A new step starts only once target has caught up, so one key press moves one step of
            // 65536. keyState must be exactly 1 or 2, so holding any other key as well blocks
            // scrolling. value stays between 0 and content minus view.
            if (MoreScreen.scrollable && MoreScreen.scroll == MoreScreen.targetScroll) {
                final int n2 = TextBlock.getContentScroll() - TextBlock.getViewScroll();
                if (GameCanvas.keyState == 1) {
                    MoreScreen.targetScroll = MathUtil.clamp(MoreScreen.targetScroll - 65536, 0, n2);
                }
                else if (GameCanvas.keyState == 2) {
                    MoreScreen.targetScroll = MathUtil.clamp(MoreScreen.targetScroll + 65536, 0, n2);
                }
            }
            // target moves 196608 per second of frame time, so an 83 ms frame gives 16318.
            final int n3 = 196608 * GameCanvas.getFrameTime() / 1000;
            if (MoreScreen.scroll < MoreScreen.targetScroll) {
                MoreScreen.scroll = MathUtil.min(MoreScreen.scroll + n3, MoreScreen.targetScroll);
            }
            else if (MoreScreen.scroll > MoreScreen.targetScroll) {
                MoreScreen.scroll = MathUtil.max(MoreScreen.scroll - n3, MoreScreen.targetScroll);
            }
        }
        // The velocities fall from 65536 to 0 in 300 ms, so an 83 ms frame removes 18131.
        final int n4 = (GameCanvas.getFrameTime() << 16) / 300;
        MoreScreen.leftPulse = MathUtil.max(MoreScreen.leftPulse - n4, 0);
        MoreScreen.rightPulse = MathUtil.max(MoreScreen.rightPulse - n4, 0);
    }
}
