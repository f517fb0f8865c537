import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GraphicsHelper
{
	/**
	 * Draws the part of p_img chosen through ClipMath with the clip narrowed to it. The caller's
	 * clip is saved and restored on both paths.
	 */
	public static final void drawClippedImage(Graphics g, Image p_img, int x, int y, int p_offX, int p_offY, int p_transform, int p_clipX, int p_clipY, int p_clipAnchor)
	{
		int pivotX = ClipMath.clipOriginX(p_clipX, p_offX, p_clipAnchor);
		int pivotY = ClipMath.clipOriginY(p_clipY, p_offY, p_clipAnchor);
		int regionW = ClipMath.clipSpanX(p_offX, p_offY, p_transform);
		int regionH = ClipMath.clipSpanY(p_offX, p_offY, p_transform);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		if (p_transform == 0)
		{
			g.clipRect(pivotX, pivotY, regionW, regionH);
			// Anchor 20 is TOP | LEFT. The image is shifted so point (x, y) lands on the region's
			// corner.
			g.drawImage(p_img, pivotX - x, pivotY - y, 20);
		}
		else
		{
			g.setClip(pivotX + g.getTranslateX(), pivotY + g.getTranslateY(), regionW, regionH);
			g.clipRect(pivotX + g.getTranslateX(), pivotY + g.getTranslateY(), regionW, regionH);
			int imgOffX = ClipMath.computeOffsetX(x, y, p_offX, p_offY, p_img.getWidth(), p_img.getHeight(), p_transform);
			int imgOffY = ClipMath.computeOffsetY(x, y, p_offX, p_offY, p_img.getWidth(), p_img.getHeight(), p_transform);
			// Nonzero transforms go through Nokia DirectGraphics, which takes a manipulation flag
			// that ClipMath.transformFlag derives from p_transform.
			dg.drawImage(p_img, pivotX - imgOffX, pivotY - imgOffY, 20, ClipMath.transformFlag(p_transform));
		}
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}


	/**
	 * Leaves g's color set to p_color.
	 */
	public static final void fillRectColor(Graphics g, int p_rx, int p_ry, int p_rw, int p_rh, int p_color)
	{
		g.setColor(p_color);
		g.fillRect(p_rx, p_ry, p_rw, p_rh);
	}


	public static final void drawLineColor(Graphics g, int p_x1, int p_y1, int p_x2, int p_y2, int p_color)
	{
		g.setColor(p_color);
		g.drawLine(p_x1, p_y1, p_x2, p_y2);
	}
}
