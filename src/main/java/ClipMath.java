import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Image;

/**
 * Region maths for GraphicsHelper.drawClippedImage, whose arguments follow Graphics.drawRegion
 * (transform t is a Sprite TRANS_ code 0..7; codes 4..7 swap the axes), and the stream readers
 * of the resource formats.
 */
abstract class ClipMath {

	/**
	 * Nokia manipulation for each transform code: counter-clockwise rotation, then the flip.
	 */
	private static final int[] MANIPULATIONS = {
		0,
		DirectGraphics.FLIP_VERTICAL,
		DirectGraphics.FLIP_HORIZONTAL,
		DirectGraphics.ROTATE_180,
		DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270,
		DirectGraphics.ROTATE_270,
		DirectGraphics.ROTATE_90,
		DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90
	};

	/**
	 * Left edge of a w wide region anchored at dx: HCENTER (1) centres it, RIGHT (8) ends it there.
	 */
	public static final int clipOriginX(int dx, int w, int anchor) {
		if ((anchor & 1) != 0) {
			return dx - w / 2;
		}
		if ((anchor & 8) != 0) {
			return dx - w;
		}
		return dx;
	}

	/**
	 * Top edge of an h high region anchored at dy: VCENTER (2) centres it, BOTTOM (32) ends it there.
	 */
	public static final int clipOriginY(int dy, int h, int anchor) {
		if ((anchor & 2) != 0) {
			return dy - h / 2;
		}
		if ((anchor & 32) != 0) {
			return dy - h;
		}
		return dy;
	}

	public static final int clipSpanX(int w, int h, int t) {
		return (t & 4) != 0 ? h : w;
	}

	public static final int clipSpanY(int w, int h, int t) {
		return (t & 4) != 0 ? w : h;
	}

	/**
	 * x of the region (x, y, w, h) inside the whole W by H image after transform t.
	 */
	public static final int computeOffsetX(int x, int y, int w, int h, int W, int H, int t) {
		switch (t) {
		case 2:
		case 3:
			return W - x - w;
		case 4:
		case 6:
			return y;
		case 5:
		case 7:
			return H - y - h;
		default:
			return x;
		}
	}

	/**
	 * y of the region (x, y, w, h) inside the whole W by H image after transform t.
	 */
	public static final int computeOffsetY(int x, int y, int w, int h, int W, int H, int t) {
		switch (t) {
		case 1:
		case 3:
			return H - y - h;
		case 4:
		case 5:
			return x;
		case 6:
		case 7:
			return W - x - w;
		default:
			return y;
		}
	}

	public static final int transformFlag(int t) {
		return MANIPULATIONS[t];
	}

	/**
	 * Four bytes, big-endian.
	 */
	public static final int readInt(InputStream in) throws IOException {
		return new DataInputStream(in).readInt();
	}

	/**
	 * An unsigned 16-bit count, then that many ints.
	 */
	public static final int[] readIntArray(DataInputStream in) throws IOException {
		int[] table = new int[in.readUnsignedShort()];
		for (int i = 0; i < table.length; i++) {
			table[i] = in.readInt();
		}
		return table;
	}

	public static final Image createImage(byte[] data, int off, int len) {
		return Image.createImage(data, off, len);
	}
}
