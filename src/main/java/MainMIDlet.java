import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the MIDP entry point. The first startApp builds the canvas, resets slots, queues init,
 * shows the canvas, starts its thread and marks the game started. Later startApp calls only reshow
 * and resume it. The static hooks forward painting, keys, soft keys and updates to CheatCodes and
 * SlotManager, but only once started is 1.
 */
public final class MainMIDlet extends MIDlet {

	private static MainMIDlet instance;
	static GameCanvas gameCanvas;
	private static int started;

	public MainMIDlet() {
		instance = this;
	}

	public final void startApp() {
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas();
			SlotManager.reset();
			EventQueue.enqueueInit();
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(gameCanvas);
			gameCanvas.startThread();
			started = 1;
		} else {
			// Setting the canvas current again when it already is would hide it after showing it
			// in hosts that queue both notifications, and the hide would pause the game again.
			if (javax.microedition.lcdui.Display.getDisplay(this).getCurrent() != gameCanvas)
				javax.microedition.lcdui.Display.getDisplay(this).setCurrent(gameCanvas);
			// Runs on every startApp after the first, such as on return from pauseApp.
			gameCanvas.resumeGame();
		}
	}

	public final void pauseApp() {
		if (gameCanvas != null)
			gameCanvas.pauseGame();
	}

	public static final void quit() {
		SoundPlayer.stopAll();
		// Stops the canvas thread through destroyApp before telling the platform the MIDlet has
		// finished.
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}

	public final void destroyApp(boolean unconditional) {
		if (gameCanvas != null)
			gameCanvas.stopThread();
	}

	public static final void render(Graphics g) {
		if (started == 1) {
			SlotManager.paintAll(g);
			CheatCodes.render(g);
		}
	}

	public static final void onKey(int key) {
		if (started == 1) {
			// The cheat matcher sees each key before the slots, and both always receive it.
			CheatCodes.onKey(key);
			SlotManager.dispatchKeyPress(key);
		}
	}

	public static final void onKeyRelease(int key) {
		if (started == 1)
			SlotManager.dispatchKeyRelease(key);
	}

	public static final void update() {
		CheatCodes.tick();
		// While a banner shows, the slots are not updated, but the banner still counts down.
		if (!CheatCodes.isBannerShown()) {
			if (started == 1)
				SlotManager.updateAll();
		}
	}

	public static final void onSoftKey(int softKey) {
		if (started == 1)
			SlotManager.dispatchSoftKey(softKey);
	}
}
