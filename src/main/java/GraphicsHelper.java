import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GraphicsHelper
{
	/**
	 * Draws the part of image chosen through ClipMath with the clip narrowed to it. The caller's
	 * clip is saved and restored on both paths.
	 */
	public static final void drawClippedImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor)
	{
		int pivotX = ClipMath.clipOriginX(destX, width, anchor);
		int pivotY = ClipMath.clipOriginY(destY, height, anchor);
		int regionW = ClipMath.clipSpanX(width, height, transform);
		int regionH = ClipMath.clipSpanY(width, height, transform);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		if (transform == 0)
		{
			g.clipRect(pivotX, pivotY, regionW, regionH);
			// Anchor 20 is TOP | LEFT. The image is shifted so point (srcX, srcY) lands on the
			// region's corner.
			g.drawImage(image, pivotX - srcX, pivotY - srcY, 20);
		}
		else
		{
			g.setClip(pivotX + g.getTranslateX(), pivotY + g.getTranslateY(), regionW, regionH);
			g.clipRect(pivotX + g.getTranslateX(), pivotY + g.getTranslateY(), regionW, regionH);
			int imgOffX = ClipMath.computeOffsetX(srcX, srcY, width, height, image.getWidth(), image.getHeight(), transform);
			int imgOffY = ClipMath.computeOffsetY(srcX, srcY, width, height, image.getWidth(), image.getHeight(), transform);
			// Nonzero transforms go through Nokia DirectGraphics, which takes a manipulation flag
			// that ClipMath.transformFlag derives from transform.
			dg.drawImage(image, pivotX - imgOffX, pivotY - imgOffY, 20, ClipMath.transformFlag(transform));
		}
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}


	/**
	 * Leaves g's color set to color.
	 */
	public static final void fillRectColor(Graphics g, int x, int y, int width, int height, int color)
	{
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}


	public static final void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color)
	{
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}
}
