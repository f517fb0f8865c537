import javax.microedition.lcdui.Graphics;

abstract class MenuSlider {
    /**
     * Sprite ids for the pages; -1 marks the text page.
     */
    private static int[] options = new int[]{0, 1, 2, -1};

    private static String label;

    private static int value;

    private static int target;

    private static boolean dragging;

    private static int index;

    private static int velocityX;

    private static int velocityY;

    public static final int init(final int n) {
        final int slot = SlotDispatcher.allocSlot(6);
        SlotDispatcher.slotIds[slot] = n;
        final int n2 = 0;
        MenuSlider.value = n2;
        MenuSlider.target = n2;
        MenuSlider.label = StringTable.getString(185);
        TextBlock.clear();
        MenuSlider.velocityY = 0;
        MenuSlider.velocityX = 0;
        return slot;
    }

    /**
     * dragging records whether the text is longer than the view. Only then is the bar drawn and
     * scrolling allowed, and the text is laid out again with gridLast.
     */
    public static final void refreshLabel(final int n) {
        final int snappedWidth = MenuLayout.snappedWidth;
        TextBlock.setText(MenuSlider.label, MenuLayout.gridEnd, snappedWidth, 1);
        if (MenuSlider.dragging = (TextBlock.getViewScroll() < TextBlock.getContentScroll())) {
            TextBlock.setText(MenuSlider.label, MenuLayout.gridLast, snappedWidth, 1);
        }
    }

    public static final void paint(final int n, final Graphics graphics) {
        if (MenuSlider.options[MenuSlider.index] != -1) {
            SpriteBank.draw(SpriteBank.ensureLoaded(MenuSlider.options[MenuSlider.index]), graphics, 120, 160, 3);
            return;
        }
        if (TextBlock.lines == null) {
            refreshLabel(n);
        }
        final int textY = MenuLayout.snapToCellHeight(MenuLayout.rightPanelX + (MenuLayout.contentBottom - TextBlock.height) / 2);
        final int textX = MenuLayout.snapToCellWidth(MenuLayout.scaledCellWidth);
        TextBlock.setScroll(MenuSlider.value);
        // While target trails value, the text is drawn offset by the gap between them.
        if (MenuSlider.target != MenuSlider.value) {
            TextBlock.paintScrolled(graphics, textX, textY, false, MenuSlider.target - MenuSlider.value);
        }
        else {
            TextBlock.paint(graphics, textX, textY, false);
        }
        if (MenuSlider.dragging) {
            // Maps the view onto height - 3 pixels. Example: height 103, value 0 and a view half
            // the content give a thumb from 0 to 50.
            final int n2 = MenuSlider.value * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
            final int n3 = (MenuSlider.value + TextBlock.getViewScroll()) * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
            MenuLayout.drawBox(graphics, textY, TextBlock.height, n2, n3, 0);
        }
    }

    /**
     * Left and right wrap through the four pages, and each sets a velocity of 65536 that tick
     * decays.
     */
    public static final void onKey(final int n, final int n2) {
        final int softKey;
        if ((softKey = GameCanvas.toSoftKey(n2)) == 4) {
            MenuSlider.index = MathUtil.wrap(MenuSlider.index - 1, 0, MenuSlider.options.length);
            MenuSlider.velocityX = 65536;
        }
        else if (softKey == 8) {
            MenuSlider.index = MathUtil.wrap(MenuSlider.index + 1, 0, MenuSlider.options.length);
            MenuSlider.velocityY = 65536;
        }
        else if (softKey == 16) {
            onSelect(n, 0);
        }
    }

    public static final boolean onSelect(final int n, final int n2) {
        return false;
    }

    public static final void tick(final int n) {
        if (MenuSlider.options[MenuSlider.index] == -1) {
            // A new step starts only once target has caught up, so one key press moves one step of
            // 65536. keyState must be exactly 1 or 2, so holding any other key as well blocks
            // scrolling. value stays between 0 and content minus view.
            if (MenuSlider.dragging && MenuSlider.target == MenuSlider.value) {
                final int n2 = TextBlock.getContentScroll() - TextBlock.getViewScroll();
                if (GameCanvas.keyState == 1) {
                    MenuSlider.value = MathUtil.clamp(MenuSlider.value - 65536, 0, n2);
                }
                else if (GameCanvas.keyState == 2) {
                    MenuSlider.value = MathUtil.clamp(MenuSlider.value + 65536, 0, n2);
                }
            }
            // target moves 196608 per second of frame time, so an 83 ms frame gives 16318.
            final int n3 = 196608 * GameCanvas.getFrameTime() / 1000;
            if (MenuSlider.target < MenuSlider.value) {
                MenuSlider.target = MathUtil.min(MenuSlider.target + n3, MenuSlider.value);
            }
            else if (MenuSlider.target > MenuSlider.value) {
                MenuSlider.target = MathUtil.max(MenuSlider.target - n3, MenuSlider.value);
            }
        }
        // The velocities fall from 65536 to 0 in 300 ms, so an 83 ms frame removes 18131.
        final int n4 = (GameCanvas.getFrameTime() << 16) / 300;
        MenuSlider.velocityX = MathUtil.max(MenuSlider.velocityX - n4, 0);
        MenuSlider.velocityY = MathUtil.max(MenuSlider.velocityY - n4, 0);
    }
}
