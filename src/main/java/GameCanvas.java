import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

final class GameCanvas extends FullCanvas implements Runnable
{
    private static boolean fullSpeed = true;
    private static int frameTime;
    public static int keyState;
    private static  volatile Thread gameThread;
    private static volatile boolean paused;

    public GameCanvas()
    {
        ((FullCanvas)this).setFullScreenMode(true);
    }

    public final synchronized void startThread()
    {
        (GameCanvas.gameThread = new Thread(this)).start();
    }

    /**
     * Clearing gameThread ends run at its next check, and notify wakes it if it is waiting while
     * paused.
     */
    public final synchronized void stopThread()
    {
        GameCanvas.gameThread = null;
        ((Object)this).notify();
    }

    public final synchronized void pauseGame()
    {
        // keyState is cleared so that keys held at pause are not seen as still down.
        GameCanvas.paused = true;
        SoundPlayer.stopAll();
        GameCanvas.keyState = 0;
    }

    public final synchronized void resumeGame()
    {
        GameCanvas.paused = false;
        ((Object)this).notify();
        MusicPlayer.resume();
    }

    public final synchronized void paint(final Graphics graphics)
    {
        MainMIDlet.render(graphics);
    }

    public static final int getFrameTime()
    {
        // fullScreen is never cleared in this class, so the measured time is always returned. The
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
        long currentTimeMillis = System.currentTimeMillis();
        // A thread runs only while it is gameThread, so startThread replaces an older loop.
        while (currentThread == GameCanvas.gameThread)
        {
            while (GameCanvas.paused && currentThread == GameCanvas.gameThread) {
            	synchronized (this) {
            		try {
            			// Checked again under the lock, so a resume or stop just before cannot be missed.
            			if (GameCanvas.paused && currentThread == GameCanvas.gameThread)
            				((Object)this).wait();
            		}
            		catch (Exception e)
            		{}
            	}
            }
            if (GameCanvas.paused)
            {
                continue;
            }
            final long currentTimeMillis2;
            GameCanvas.frameTime = (int)((currentTimeMillis2 = System.currentTimeMillis()) - currentTimeMillis);
            // Update runs under the canvas lock, as paint and keyPressed do, so key presses cannot
            // change state in the middle of an update.
            synchronized (this) {
            	MainMIDlet.update();
            }
            currentTimeMillis = currentTimeMillis2;
            // A stop during update skips the repaint.
            if (currentThread != GameCanvas.gameThread)
            {
                break;
            }
            ((FullCanvas)this).repaint();
            ((FullCanvas)this).serviceRepaints();
            final long n = System.currentTimeMillis() - currentTimeMillis2;
            // throttle to about 12 frames per second when not in full-speed mode
            if (!GameCanvas.fullSpeed && n < 83L) {
                try {
                	synchronized (this) {
                		((Object)this).wait(83L - n);
                	}
                }
                catch (Exception ex2)
                {
                }
                continue;
            }
            Thread.yield();
        }
    }

    /**
     * The game actions UP, DOWN, RIGHT, LEFT and FIRE map to bits 1, 2, 8, 4 and 16. They are
     * checked first, so a key with a game action never reaches the digit checks. After that, '#',
     * '7', '9', '0', '1' and '3' give 2048, 128, 256, 1024, 32 and 64. Any other key gives 0,
     * which leaves keyState unchanged.
     */
    public static final int toKeyBit(final int keyCode)
    {
        final int gameAction;
        if ((gameAction = ((FullCanvas)MainMIDlet.gameCanvas).getGameAction(keyCode)) == 1)
        {
            return 1;
        }
        if (gameAction == 6)
        {
            return 2;
        }
        if (gameAction == 5)
        {
            return 8;
        }
        if (gameAction == 2)
        {
            return 4;
        }
        if (gameAction == 8)
        {
            return 16;
        }
        if (keyCode == 35)
        {
            return 2048;
        }
        if (keyCode == 55)
        {
            return 128;
        }
        if (keyCode == 57)
        {
            return 256;
        }
        if (keyCode == 48)
        {
            return 1024;
        }
        if (keyCode == 49)
        {
            return 32;
        }
        if (keyCode == 51)
        {
            return 64;
        }
        return 0;
    }

    public final synchronized void keyPressed(final int n)
    {
        // Codes -6 and -7 go to onPointer as 0 and 1 and never set keyState bits.
        if (n == -6)
        {
            MainMIDlet.onSoftKey(0);
            return;
        }
        if (n == -7)
        {
            MainMIDlet.onSoftKey(1);
            return;
        }
        keyState |= toKeyBit(n);
        MainMIDlet.onKey(n);
    }

    public final void keyReleased(final int n)
    {
        GameCanvas.keyState &= ~toKeyBit(n);
        MainMIDlet.onKeyRelease(n);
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
