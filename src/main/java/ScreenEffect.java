/*
 * Holds one global transition state. Mode 0 is idle, mode 1 is a fade that counts remaining down,
 * and mode 2 is a timed effect that hands a pending screen id and command to SlotManager.forward
 * when it ends. decrement must be called once per frame to subtract the measured frame time.
 * render draws the black wipe only while flag bit 2 is set.
 */
import javax.microedition.lcdui.Graphics;

abstract class ScreenEffect {
    /**
     * This is a bit mask, and render draws the wipe only when bit 2 is set.
     */
    private static int effectFlags;

    private static int duration;

    private static int pendingScreenId;

    private static int pendingCommand;

    private static int mode;

    private static int remaining;

    public static final void startEffect(final int command, final int flags) {
        startTimed(18, command, flags);
    }

    /**
     * Nonzero flags start a 500-unit effect in mode 2, which forwards screenId, command only
     * when decrement runs it out. Zero flags forward at once.
     */
    public static final void startTimed(final int screenId, final int command, final int effectFlags) {
        if (effectFlags != 0) {
            ScreenEffect.effectFlags = effectFlags;
            ScreenEffect.pendingScreenId = screenId;
            ScreenEffect.pendingCommand = command;
            ScreenEffect.duration = 500;
            ScreenEffect.remaining = 500;
            ScreenEffect.mode = 2;
            return;
        }
        // With zero flags the timing is cleared and the forward happens inside this call, so the
        // screen changes at once.
        ScreenEffect.effectFlags = effectFlags;
        ScreenEffect.pendingScreenId = screenId;
        ScreenEffect.pendingCommand = command;
        ScreenEffect.remaining = 0;
        ScreenEffect.duration = 0;
        ScreenEffect.mode = 0;
        SlotManager.forward(ScreenEffect.pendingScreenId, ScreenEffect.pendingCommand);
    }

    /**
     * The pending screen and command are left untouched, so a fade that ends never forwards.
     */
    public static final void startFade(final int effectFlags, final int length) {
        if (effectFlags != 0) {
            ScreenEffect.effectFlags = effectFlags;
            ScreenEffect.duration = length;
            ScreenEffect.remaining = length;
            ScreenEffect.mode = 1;
            return;
        }
        ScreenEffect.effectFlags = effectFlags;
        ScreenEffect.duration = 0;
        ScreenEffect.remaining = 0;
        ScreenEffect.mode = 0;
    }

    public static final boolean isActive() {
        // Activity depends on remaining rather than mode.
        return ScreenEffect.remaining > 0;
    }

    public static final boolean hasFlag(final int flag) {
        return ScreenEffect.remaining > 0 && (ScreenEffect.effectFlags & flag) != 0;
    }

    /**
     * Returns a 16.16 fraction that falls from 65536 to 0 in mode 1 and rises in mode 2. Example:
     * 125 of 500 left in mode 2 gives (375 << 16) / 500 = 49152. Call it only through isActive or
     * hasFlag, because startFade with length 0 leaves duration at 0.
     */
    public static final int progress() {
        if (ScreenEffect.mode == 1) {
            return (ScreenEffect.remaining << 16) / ScreenEffect.duration;
        }
        if (ScreenEffect.mode == 2) {
            return (ScreenEffect.duration - ScreenEffect.remaining << 16) / ScreenEffect.duration;
        }
        return 0;
    }

    public static final int progressIfFlag(final int flag) {
        if (hasFlag(flag)) {
            return progress();
        }
        return 0;
    }

    public static final int getMode() {
        return ScreenEffect.mode;
    }

    public static final void decrement() {
        if (ScreenEffect.mode == 0) {
            return;
        }
        // The clamp keeps remaining at 0 or above. For example, 30 left with a 50 ms frame gives
        // 0.
        ScreenEffect.remaining = MathUtil.max(ScreenEffect.remaining - GameCanvas.getFrameTime(), 0);
        if (ScreenEffect.remaining == 0) {
            if (ScreenEffect.mode == 2) {
                // The mode is reset before forwarding, so a new effect started by the forwarded
                // screen is not overwritten afterwards.
                ScreenEffect.mode = 0;
                SlotManager.forward(ScreenEffect.pendingScreenId, ScreenEffect.pendingCommand);
            }
            else {
                ScreenEffect.mode = 0;
            }
        }
    }

    public static final void render(final Graphics graphics) {
        if (isActive() && hasFlag(2)) {
            drawWipe(graphics, progress());
        }
    }

    public static final void drawWipe(final Graphics graphics, final int progress) {
        // 21845 and 43690 are one third and two thirds of 65536. In a 500 ms mode 2 effect, the
        // grid appears after about 167 ms and full black after about 334 ms.
        if (progress >= 21845) {
            graphics.setColor(0);
            if (progress > 43690) {
                graphics.fillRect(0, 0, 240, 320);
            }
            else {
                // Lines on every even column and row leave only pixels with both coordinates odd
                // uncovered.
                for (int i = 0; i < 240; i += 2) {
                    graphics.drawLine(i, 0, i, 320);
                }
                for (int j = 0; j < 320; j += 2) {
                    graphics.drawLine(0, j, 240, j);
                }
            }
        }
    }
}
