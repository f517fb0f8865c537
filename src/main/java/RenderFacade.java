import javax.microedition.lcdui.Graphics;

abstract class RenderFacade
{
	public static final void initialize(int i, int i1) {
		SceneRenderer.initialize(i, i1);
	}

	public static final void release() {
		SceneRenderer.release();
	}

	public static final void beginFrame(Graphics g) {
		SceneRenderer.beginFrame(g);
	}

	public static final void flush() {
		SceneRenderer.endFrame();
	}

	/**
	 * This returns what SceneRenderer.drawEntity returns, so every call also runs that draw.
	 */
	public static final boolean drawLeaf(int i) {
		return SceneRenderer.drawLeaf(i);
	}
}
