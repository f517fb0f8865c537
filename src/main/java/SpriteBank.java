/*
 * Caches up to 23 images by slot id. Images come from numbered resources or from byte ranges whose
 * first four bytes are a header word. loadStream reads that word, puts it back in front of the
 * rest of the data and builds the Image. loadImage then records the size. A nonzero header marks a
 * slot as used. The header also decides whether draw uses a direct drawImage or clipped drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class SpriteBank
{
	/**
	 * Three sections of 23: the header word at id, the width at id + 23 and the height at id + 46.
	 */
	private static int[] meta = new int[69];
	private static Image[] images = new Image[23];

	private static final void loadImage(int id, byte[] data, int offset, int length) {
		images[id] = ClipMath.createImage(data, offset, length);
		meta[id + 23] = images[id].getWidth();
		meta[id + 46] = images[id].getHeight();
	}

	private static final void loadStream(int id, InputStream stream) throws IOException 
	{
		meta[id + 0] = ClipMath.readInt(stream);
		byte[] bytes         = Resources.readAllBytes(stream);
		byte[] data   = new byte[4 + bytes.length];
		// The data is shifted by four bytes to leave room for the header, since ClipMath.readInt
		// has already consumed it.
		System.arraycopy(bytes, 0, data, 4, bytes.length);
		// Put the header word read above back in front of the image data
		data[0] = (byte) (meta[id + 0] >> 24);
		// The bytes go in big-endian order, matching the int read from the stream.
		data[1] = (byte) (meta[id + 0] >> 16 & 255);
		data[2] = (byte) (meta[id + 0] >> 8 & 255);
		data[3] = (byte) (meta[id + 0] & 255);
		loadImage(id, data, 0, data.length);
	}

	private static final void loadResource(int id, int resId) {
		try {
			InputStream stream = Resources.openResource(resId);
			loadStream(id, stream);
			stream.close();
		} catch (Exception ignored) {
		}
	}

	public static final int load(int id) {
		// The resource number doubles as the slot id, so it must be below 23.
		loadResource(id, id);
		return id;
	}

	private static final int findFreeSlot() {
		int slot;
		// Scans down from slot 22 to the first zero header. If every slot is taken, the scan
		// reaches -1 and the array access throws, which loadBytes turns into -1.
		for (slot = 22; meta[slot + 0] != 0; --slot) {
		}
		return slot;
	}

	public static final int loadBytes(byte[] data, int offset, int length) {
		try {
			int slot = findFreeSlot();
			loadStream(slot, new ByteArrayInputStream(data, offset, length));
			return slot;
		} catch (Exception ignored) {
			return -1;
		}
	}

	public static final int getWidth(int id) {
		return meta[id + 23];
	}

	public static final int getHeight(int id) {
		return meta[id + 46];
	}

	public static final Image getImage(int id) {
		return images[id];
	}

	public static final void draw(int id, Graphics graphics, int x, int y, int anchor) {
		// These three header values draw the Image directly. Any other value goes through clipped
		// drawing over the full stored size.
		if (meta[id + 0] == -1991225785 || meta[id + 0] == -2555936 || meta[id + 0] == -1) {
			graphics.drawImage(getImage(id), x, y, anchor);
		} else {
			drawSized(id, graphics, 0, 0, meta[id + 23], meta[id + 46], x, y, anchor);
		}
	}

	public static final void drawSized(int id, Graphics graphics, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
		drawTransformed(id, graphics, srcX, srcY, w, h, 0, x, y, anchor);
	}

	public static final void drawTransformed(int id, Graphics graphics, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		GraphicsHelper.drawClippedImage(graphics, getImage(id), srcX, srcY, w, h, transform, x, y, anchor);
	}

	public static final int ensureLoaded(int id) {
		// A zero header counts as not loaded, so a resource whose header word is 0 is read again
		// on every call.
		if (meta[id + 0] == 0) {
			loadResource(id, id);
		}
		return id;
	}

	public static final void unload(int id) {
	}
}
