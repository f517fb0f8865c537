import javax.microedition.lcdui.Graphics;

abstract class RenderFacade
{
	public static final void initialize(int screenWidth, int screenHeight) {
		SceneRenderer.initialize(screenWidth, screenHeight);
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
	 * This returns what SceneRenderer.drawLeaf returns, so every call also runs that draw.
	 */
	public static final boolean drawLeaf(int leaf) {
		return SceneRenderer.drawLeaf(leaf);
	}
}
