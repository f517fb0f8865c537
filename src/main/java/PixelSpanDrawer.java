/**
 * FrameBuffer.pixels has 240 ints per row, and every texel is written to two adjacent pixels.
 */
abstract class PixelSpanDrawer
{
	/**
	 * Draws a vertical run, one row (240) per step, two pixels wide. log2Height is log2 of the
	 * texture column height. pos keeps only the low bits of the 16.16 v, so rows wrap: with
	 * height 64 (6), v 70 << 16 reads row 6.
	 */
	public static final void drawScaledColumn(int offset, int v, int vStep, int count, byte texture[], int palette[], int log2Height, int u)
	{
		int pixels[] = FrameBuffer.pixels;
		int columnStart = (u >> 16) << log2Height;
		int step;
		step = vStep << (16 - log2Height);
		int pos;
		pos = v << (16 - log2Height);
		int shift = 32 - log2Height;
		for (int i = 0; i < count; i++)
		{
			pixels[offset + 1] = pixels[offset] = palette[texture[columnStart + (pos >>> shift)]];
			offset += 240;
			pos += step;
		}
	}


	public static final void blendScaledColumn(int offset, int v, int vStep, int count, byte texture[], int palette[], int log2Height, int u)
	{
		int pixels[] = FrameBuffer.pixels;
		int columnStart = (u >> 16) << log2Height;
		int step;
		step = vStep << (16 - log2Height);
		int pos;
		pos = v << (16 - log2Height);
		int shift = 32 - log2Height;
		for (int i = 0; i < count; i++)
		{
			// 0xFF0000 over 0x0000FF gives 0x7F007F. The ~0x808080 mask drops bits shifted in from
			// the next channel, so each channel sum stays at most 254.
			int blended = (pixels[offset] >> 1 & ~0x808080) + (palette[texture[columnStart + (pos >>> shift)]] >> 1 & ~0x808080);
			pixels[offset] = blended;
			pixels[offset + 1] = blended;
			offset += 240;
			pos += step;
		}
	}


	/**
	 * uv packs both coordinates. Its top 6 bits pick the texel row and bits 8-13 the column, so
	 * the texture is 64 by 64 and one add per pixel steps both. Writes go left to right, two
	 * pixels per texel.
	 */
	public static final void drawTexturedSpan(int offset, int length, int u, int v, int du, int dv, byte texture[], int palette[])
	{
		int pixels[] = FrameBuffer.pixels;
		int uv = u >> 8;
		int uvStep = du >> 8;
		v <<= 10;
		dv <<= 10;
		uv &= 0xffff;
		v &= ~0xffff;
		uv |= v;
		uvStep &= 0xffff;
		dv &= ~0xffff;
		uvStep |= dv;
		for (int i = 0; i < length; i++)
		{
			int texel = (uv >> 2 & 0xfc0) | (uv >>> 26);
			pixels[offset + 1] = pixels[offset] = palette[texture[texel]];
			offset += 2;
			uv += uvStep;
		}
	}


	/**
	 * Same packing for a texture width wide and 2^log2Height high, with width a power of two.
	 * log2Height 6 with width 64 matches drawTexturedSpan.
	 */
	public static final void drawTexturedSpanShift(int offset, int length, int u, int v, int du, int dv, byte texture[], int palette[], int width, int log2Height)
	{
		int pixels[] = FrameBuffer.pixels;
		int uv = u >> 8;
		int uvStep = du >> 8;
		v <<= 16 - log2Height;
		dv <<= 16 - log2Height;
		uv &= 0xffff;
		v &= ~0xffff;
		uv |= v;
		uvStep &= 0xffff;
		dv &= ~0xffff;
		uvStep |= dv;
		for (int i = 0; i < length; i++)
		{
			int texel = (uv >> 8 - log2Height & (width - 1) << log2Height) | (uv >>> 32 - log2Height);
			pixels[offset + 1] = pixels[offset] = palette[texture[texel]];
			offset += 2;
			uv += uvStep;
		}
	}


	public static final void blendTexturedSpan(int offset, int length, int u, int v, int du, int dv, byte texture[], int palette[], int width, int log2Height)
	{
		int pixels[] = FrameBuffer.pixels;
		int uv = u >> 8;
		int uvStep = du >> 8;
		v <<= 16 - log2Height;
		dv <<= 16 - log2Height;
		uv &= 0xffff;
		v &= ~0xffff;
		uv |= v;
		uvStep &= 0xffff;
		dv &= ~0xffff;
		uvStep |= dv;
		for (int i = 0; i < length; i++)
		{
			int pxDst;
			int pxSrc;
			pxDst = pixels[offset];
			// computing index = ((u % width) * height) + (v % height)
			// "(u % width) * height" is just a bitmask
			// "v % height" is a bitshift
			pxSrc = texture[(uv >>> (32 - log2Height)) | ((uv >> (8 - log2Height)) & ((width - 1) << log2Height))];
			pxSrc = palette[pxSrc];
			// 50% blend: halve each colour channel of both pixels and add them
			pxDst = ((pxDst >> 1) & ~0x808080) + ((pxSrc >> 1) & ~0x808080);
			pixels[offset] = pxDst;
			pixels[offset + 1] = pxDst;
			offset += 2;
			uv += uvStep;
		}
	}


	/**
	 * Fills a two-pixel-wide column down length rows.
	 */
	public static final void fillColumn(int offset, int length, int color)
	{
		int pixels[] = FrameBuffer.pixels;
		for (int i = 0; i < length; i++)
		{
			pixels[offset] = color;
			pixels[offset + 1] = color;
			offset += 240;
		}
	}
}
