import javax.microedition.lcdui.Graphics;

abstract class PlayScreen {
    public static final int create() {
        return SlotDispatcher.allocSlot(1);
    }

    public static final void paintScreen(final int slot, final Graphics graphics) {
        GameScreen.render(graphics);
    }

    public static final void updateScreen(final int slot) {
        GameManager.updateFrame();
        GameScreen.tick();
    }

    public static final void onPress(final int slot, final int keyCode) {
        PlayerUtils.onKeyPressed(keyCode);
    }

    public static final void onRelease(final int slot, final int keyCode) {
        PlayerUtils.onKeyReleased(keyCode);
    }

    /**
     * Any command pauses and starts a 500-unit wipe that forwards to 18, 257 when it ends. It
     * always reports the command as handled.
     */
    public static final boolean onCommand(final int slot, final int softKey) {

        GameManager.pauseGame(false);
        ScreenEffect.startTimed(18, 257, 2);
        return true;
    }
}
