package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the vendor extended graphics, which no registry serves. drawImage does the real
 * draw through MIDP 2.0 drawRegion: the manipulation (a counter-clockwise rotation of 0, 90, 180
 * or 270 degrees, then the flips) is turned into the Sprite transform with the same mapping of
 * the image axes.
 */
public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	/**
	 * Sprite transforms 0..7 (TRANS_NONE, TRANS_MIRROR_ROT180, TRANS_MIRROR, TRANS_ROT180,
	 * TRANS_MIRROR_ROT270, TRANS_ROT90, TRANS_ROT270, TRANS_MIRROR_ROT90) as the images of the x and
	 * y axes: {xx, xy, yx, yy}.
	 */
	private static final int[][] AXES = {
		{1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
		{0, 1, 1, 0}, {0, 1, -1, 0}, {0, -1, 1, 0}, {0, -1, -1, 0}
	};

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		// Screen y points down, so a counter-clockwise quarter turn sends (x, y) to (y, -x).
		int xx = 1, xy = 0, yx = 0, yy = 1;
		for (int r = (manipulation & 0x1FF) / 90; r > 0; r--)
		{
			int t = xx; xx = xy; xy = -t;
			t = yx; yx = yy; yy = -t;
		}
		if ((manipulation & FLIP_HORIZONTAL) != 0)
		{
			xx = -xx; yx = -yx;
		}
		if ((manipulation & FLIP_VERTICAL) != 0)
		{
			xy = -xy; yy = -yy;
		}
		for (int i = 0; i < 8; i++)
		{
			int[] a = AXES[i];
			if (a[0] == xx && a[1] == xy && a[2] == yx && a[3] == yy)
			{
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), i, x, y, anchor);
				return;
			}
		}
	}
}
