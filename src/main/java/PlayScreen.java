import javax.microedition.lcdui.Graphics;

abstract class PlayScreen {
    public static final int create() {
        return SlotDispatcher.allocSlot(1);
    }

    public static final void paintScreen(final int n, final Graphics graphics) {
        GameScreen.render(graphics);
    }

    public static final void updateScreen(final int n) {
        GameManager.updateFrame();
        GameScreen.tick();
    }

    public static final void onPress(final int n, final int n2) {
        PlayerUtils.onKeyPressed(n2);
    }

    public static final void onRelease(final int n, final int n2) {
        PlayerUtils.onKeyReleased(n2);
    }

    /**
     * Any command unpauses and starts a 500-unit wipe that forwards to 18, 257 when it ends. It
     * always reports the command as handled.
     */
    public static final boolean onCommand(final int n, final int n2) {
        GameManager.pauseGame(false);
        ScreenEffect.startTimed(18, 257, 2);
        return true;
    }
}
