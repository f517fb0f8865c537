/*
 * Runs the game loop on its own thread over a full-screen canvas. Each pass measures the time
 * since the previous frame, calls MainMIDlet.update under the canvas lock, then repaints and waits
 * for paint, which calls MainMIDlet.render. The paused flag makes the loop wait on the canvas
 * monitor until resumeGame or stopThread calls notify. Clearing gameThread ends the loop. Key
 * presses set bits in the shared keyState through toKeyBit and are passed on to MainMIDlet.
 * hideNotify and showNotify pause and resume the loop.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

final class GameCanvas extends FullCanvas implements Runnable
{
    private static boolean fullSpeed = true;
    private static int frameTime;
    public static int keyState;
    /**
     * The loop keeps running only while this field still holds the running thread. It is volatile
     * so that a change made by stopThread or startThread on another thread ends the old loop at
     * its next check.
     */
    private static  volatile Thread gameThread;
    private static volatile boolean paused;

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    public final synchronized void startThread()
    {
        GameCanvas.gameThread = new Thread(this);
        GameCanvas.gameThread.start();
    }

    public final synchronized void stopThread()
    {
        GameCanvas.gameThread = null;
        // This wakes a loop that is waiting while paused, so it can see the cleared field and
        // exit.
        notify();
    }

    public final synchronized void pauseGame()
    {
        GameCanvas.paused = true;
        SoundPlayer.stopAll();
        // Clearing the bits here means no direction or action stays pressed across the pause.
        GameCanvas.keyState = 0;
    }

    public final synchronized void resumeGame()
    {
        GameCanvas.paused = false;
        notify();
        MusicPlayer.resume();
    }

    public final synchronized void paint(final Graphics graphics)
    {
        MainMIDlet.render(graphics);
    }

    public static final int getFrameTime()
    {
        // fullSpeed is never cleared in this class, so the measured time is always returned. The
        // 83 ms value would mean about 12 frames per second.
        if (GameCanvas.fullSpeed)
        {
            return GameCanvas.frameTime;
        }
        return 83;
    }

    public final void run()
    {
        final Thread currentThread = Thread.currentThread();
        long lastFrameStart = System.currentTimeMillis();
        while (currentThread == GameCanvas.gameThread)
        {
            while (GameCanvas.paused && currentThread == GameCanvas.gameThread) {
            	synchronized (this) {
            		try {
            			// Checked again under the lock, so a resume or stop just before cannot be missed.
            			if (GameCanvas.paused && currentThread == GameCanvas.gameThread)
            				wait();
            		}
            		catch (Exception e)
            		{}
            	}
            }
            // The wait loop can also end because the thread was replaced while still paused. The
            // continue then goes back to the outer check, which exits.
            if (GameCanvas.paused)
            {
                continue;
            }
            final long frameStart = System.currentTimeMillis();
            // This is the time in ms from the start of one frame to the start of the next,
            // including update, paint and any throttle wait. lastFrameStart is not moved during a
            // pause, so the first frame after a 2 s pause measures about 2000.
            GameCanvas.frameTime = (int)(frameStart - lastFrameStart);
            // Update runs under the canvas lock, as paint and keyPressed do, so key presses cannot
            // change state in the middle of an update.
            synchronized (this) {
            	MainMIDlet.update();
            }
            lastFrameStart = frameStart;
            // stopThread may run during update, so this stops the loop before it repaints.
            if (currentThread != GameCanvas.gameThread)
            {
                break;
            }
            repaint();
            // serviceRepaints blocks until paint has run, so each update's state is drawn before
            // the next update.
            serviceRepaints();
            final long elapsed = System.currentTimeMillis() - frameStart;
            // throttle to about 12 frames per second when not in full-speed mode
            if (!GameCanvas.fullSpeed && elapsed < 83L) {
                try {
                	synchronized (this) {
                		wait(83L - elapsed);
                	}
                }
                catch (Exception e)
                {
                }
                continue;
            }
            // At full speed there is no sleep. Yielding lets other threads, such as key event
            // delivery, run between frames.
            Thread.yield();
        }
    }

    /**
     * Game actions are checked before key codes, so a number key that the device maps to a game
     * action returns that action's bit. Any key that matches nothing returns 0, which leaves
     * keyState unchanged.
     */
    public static final int toKeyBit(final int keyCode)
    {
        final int gameAction = MainMIDlet.gameCanvas.getGameAction(keyCode);
        if (gameAction == UP)
        {
            return 1;
        }
        if (gameAction == DOWN)
        {
            return 2;
        }
        if (gameAction == RIGHT)
        {
            return 8;
        }
        if (gameAction == LEFT)
        {
            return 4;
        }
        if (gameAction == FIRE)
        {
            return 16;
        }
        if (keyCode == KEY_POUND)
        {
            return 2048;
        }
        if (keyCode == KEY_NUM7)
        {
            return 128;
        }
        if (keyCode == KEY_NUM9)
        {
            return 256;
        }
        if (keyCode == KEY_NUM0)
        {
            return 1024;
        }
        if (keyCode == KEY_NUM1)
        {
            return 32;
        }
        if (keyCode == KEY_NUM3)
        {
            return 64;
        }
        return 0;
    }

    public final synchronized void keyPressed(final int keyCode)
    {
        // Codes -6 and -7 go to onSoftKey as 0 and 1 and never set keyState bits.
        if (keyCode == -6)
        {
            MainMIDlet.onSoftKey(0);
            return;
        }
        if (keyCode == -7)
        {
            MainMIDlet.onSoftKey(1);
            return;
        }
        keyState |= toKeyBit(keyCode);
        MainMIDlet.onKey(keyCode);
    }

    public final void keyReleased(final int keyCode)
    {
        // A release clears the same bit that the press set.
        GameCanvas.keyState &= ~toKeyBit(keyCode);
        MainMIDlet.onKeyRelease(keyCode);
    }

    public final void hideNotify()
    {
        pauseGame();
        SoundPlayer.stopAll();
        GameCanvas.keyState = 0;
    }

    public final void showNotify()
    {
        resumeGame();
        MusicPlayer.resume();
    }
}
