import javax.microedition.lcdui.Graphics;

abstract class RenderFacade
{
	public static final void setViewport(int i, int i1) {
		SceneRenderer.initialize(i, i1);
	}

	public static final void reset() {
		SceneRenderer.release();
	}

	public static final void paint(Graphics g) {
		SceneRenderer.beginFrame(g);
	}

	public static final void flush() {
		SceneRenderer.endFrame();
	}

	/**
	 * This returns what SceneRenderer.drawEntity returns, so every call also runs that draw.
	 */
	public static final boolean isVisible(int i) {
		return SceneRenderer.drawEntity(i);
	}
}
