/*
 * Shows loading progress as the fraction EventQueue.dispatchedCount over totalCount. Mode 0 draws
 * a pixel bar under sprite 3 on white, and mode 1 draws a row of glyph cells over the menu
 * pattern. update pumps the event queue only while no ScreenEffect is active, so loading stops
 * during a wipe or fade. The layout fields are computed once, when the class initialises, from
 * MenuLayout's values at that moment.
 */
import javax.microedition.lcdui.Graphics;

abstract class ProgressScreen {
    /**
     * The bar is inset by three scaled cells from each side. For example, scaledCellWidth 8 gives
     * barX 24 and a barWidth of 192.
     */
    private static int barX = 3 * MenuLayout.scaledCellWidth;

    private static int bottomMargin = MenuLayout.scaledCellHeight;

    private static int barWidth = 240 - 2 * barX;

    private static int barLeft = barX;

    private static int barTop = 320 - bottomMargin - 6;

    /**
     * This is how many unscaled cells fit in the bar width. A width of 192 with cellWidth 8 gives
     * 24 steps.
     */
    private static int stepCount = barWidth / MenuLayout.cellWidth;

    private static int rowHeight = MenuLayout.cellHeight;

    private static int textX = MenuLayout.snapToCellWidth(barX);

    private static int textY = MenuLayout.snapToCellHeight(320 - bottomMargin - rowHeight);

    public static final char[] glyphs = new char[]{'\u00bc', '\u00bd', '\u00be'};

    private static int mode;

    private static int timer;

    public static final int enter(final int mode) {
        final int slot = SlotDispatcher.allocSlot(5);
        ProgressScreen.mode = mode;
        ProgressScreen.timer = 0;
        return slot;
    }

    public static final void release(final int slot) {
        // Only mode 0 draws sprite 3, so only that mode unloads it.
        if (ProgressScreen.mode == 0) {
            SpriteBank.unload(3);
        }
    }

    public static final void paint(final int slot, final Graphics graphics) {
        if (ProgressScreen.mode == 0) {
            // The value is in pixels, and a total of 0 gives an empty bar. For example, 3 of 12
            // events with a width of 192 fill 48 pixels.
            final int filled = (EventQueue.totalCount > 0) ? (EventQueue.dispatchedCount * ProgressScreen.barWidth / EventQueue.totalCount) : 0;
            GraphicsHelper.fillRectColor(graphics, 0, 0, 240, 320, 16777215);
            SpriteBank.draw(SpriteBank.ensureLoaded(3), graphics, 120, 160, 3);
            MenuLayout.drawProgressBar(graphics, ProgressScreen.barLeft, ProgressScreen.barTop, ProgressScreen.barWidth, 6, filled, 491968, 7785976, 173033, 16777215);
        }
        else if (ProgressScreen.mode == 1) {
            // Integer division rounds down, so the last step fills only when every event has been
            // dispatched.
            final int filledSteps = (EventQueue.totalCount > 0) ? (EventQueue.dispatchedCount * ProgressScreen.stepCount / EventQueue.totalCount) : 0;
            MenuLayout.drawPattern(graphics);
            final int font = BitmapFont.getFontIndex(44);
            int x = ProgressScreen.textX;
            // filled steps, the current step, then the empty rest
            int i = filledSteps;
            while (--i >= 0) {
                BitmapFont.drawChar(font, graphics, ProgressScreen.glyphs[0], x, ProgressScreen.textY, 20);
                x += MenuLayout.cellWidth;
            }
            if (filledSteps < ProgressScreen.stepCount) {
                BitmapFont.drawChar(font, graphics, ProgressScreen.glyphs[1], x, ProgressScreen.textY, 20);
                x += MenuLayout.cellWidth;
            }
            // filledSteps + 1 + this count gives stepCount glyphs in all. When filledSteps equals
            // stepCount, this is -1 and nothing is drawn.
            int j = ProgressScreen.stepCount - filledSteps - 1;
            while (--j >= 0) {
                BitmapFont.drawChar(font, graphics, ProgressScreen.glyphs[2], x, ProgressScreen.textY, 20);
                x += MenuLayout.cellWidth;
            }
        }
    }

    public static final void update(final int slot) {

        ProgressScreen.timer += GameCanvas.getFrameTime();
        // While an effect runs, the queue is not advanced, so its forwarded screen change happens
        // before any more loading.
        if (!ScreenEffect.isActive()) {
            EventQueue.pump();
        }
    }
}
