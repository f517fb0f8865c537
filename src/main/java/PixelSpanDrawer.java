/**
 * FrameBuffer.pixels has 240 ints per row, and every texel is written to two adjacent pixels.
 */
abstract class PixelSpanDrawer
{
	/**
	 * Draws a vertical run, one row (240) per step, two pixels wide. p_paletteMap is log2 of the
	 * source row width. pos keeps only the low bits of the 16.16 p_srcX, so columns wrap: with
	 * width 64 (6), p_srcX 70 << 16 reads column 6.
	 */
	public static final void drawScaledColumn(int p_offset, int p_srcX, int p_stepX, int p_pixelCount, byte p_srcRow[], int p_palette[], int p_paletteMap, int p_srcY)
	{
		int pixels[] = FrameBuffer.pixels;
		int rowIdx = (p_srcY >> 16) << p_paletteMap;
		int step;
		step = p_stepX << (16 - p_paletteMap);
		int pos;
		pos = p_srcX << (16 - p_paletteMap);
		int inv = 32 - p_paletteMap;
		for (int i = 0; i < p_pixelCount; i++)
		{
			pixels[p_offset + 1] = pixels[p_offset] = p_palette[p_srcRow[rowIdx + (pos >>> inv)]];
			p_offset += 240;
			pos += step;
		}
	}


	public static final void blendScaledColumn(int p_offset, int p_srcX, int p_stepX, int p_pixelCount, byte p_srcRow[], int p_palette[], int p_paletteMap, int p_srcY)
	{
		int pixels[] = FrameBuffer.pixels;
		int rowIdx = (p_srcY >> 16) << p_paletteMap;
		int step;
		step = p_stepX << (16 - p_paletteMap);
		int pos;
		pos = p_srcX << (16 - p_paletteMap);
		int inv = 32 - p_paletteMap;
		for (int i = 0; i < p_pixelCount; i++)
		{
			int blended;
			// 0xFF0000 over 0x0000FF gives 0x7F007F. The ~0x808080 mask drops bits shifted in from
			// the next channel, so each channel sum stays at most 254.
			pixels[p_offset] = (blended = (pixels[p_offset] >> 1 & ~0x808080) + (p_palette[p_srcRow[rowIdx + (pos >>> inv)]] >> 1 & ~0x808080));
			pixels[p_offset + 1] = blended;
			p_offset += 240;
			pos += step;
		}
	}


	/**
	 * off packs both coordinates. Its top 6 bits pick the texel column and bits 8-13 the row, so
	 * the texture is 64 by 64 and one add per pixel steps both. Writes go left to right, two
	 * pixels per texel.
	 */
	public static final void drawTexturedSpan(int p_offset, int p_length, int p_u, int p_deltaU, int p_v, int p_deltaV, byte p_texture[], int p_palette[])
	{
		int pixels[] = FrameBuffer.pixels;
		int off = p_u >> 8;
		int vOff = p_v >> 8;
		p_deltaU <<= 10;
		p_deltaV <<= 10;
		off &= 0xffff;
		p_deltaU &= ~0xffff;
		off |= p_deltaU;
		vOff &= 0xffff;
		p_deltaV &= ~0xffff;
		vOff |= p_deltaV;
		for (int i = 0; i < p_length; i++)
		{
			int pidx = (off >> 2 & 0xfc0) | (off >>> 26);
			pixels[p_offset + 1] = pixels[p_offset] = p_palette[p_texture[pidx]];
			p_offset += 2;
			off += vOff;
		}
	}


	/**
	 * Same packing for a texture 2^p_shift wide and p_texmask high, with p_texmask a power of two.
	 * p_shift 6 with p_texmask 64 matches drawTexturedSpan.
	 */
	public static final void drawTexturedSpanShift(int p_offset, int p_length, int p_u, int p_deltaU, int p_v, int p_deltaV, byte p_texture[], int p_palette[], int p_texmask, int p_shift)
	{
		int pixels[] = FrameBuffer.pixels;
		int off = p_u >> 8;
		int vOff = p_v >> 8;
		p_deltaU <<= 16 - p_shift;
		p_deltaV <<= 16 - p_shift;
		off &= 0xffff;
		p_deltaU &= ~0xffff;
		off |= p_deltaU;
		vOff &= 0xffff;
		p_deltaV &= ~0xffff;
		vOff |= p_deltaV;
		for (int i = 0; i < p_length; i++)
		{
			int pidx = (off >> 8 - p_shift & (p_texmask - 1) << p_shift) | (off >>> 32 - p_shift);
			pixels[p_offset + 1] = pixels[p_offset] = p_palette[p_texture[pidx]];
			p_offset += 2;
			off += vOff;
		}
	}


	public static final void blendTexturedSpan(int p_offset, int p_length, int p_u, int p_deltaU, int p_v, int p_deltaV, byte p_texture[], int p_palette[], int p_texmask, int p_shift)
	{
		int pixels[] = FrameBuffer.pixels;
		int off = p_u >> 8;
		int vOff = p_v >> 8;
		p_deltaU <<= 16 - p_shift;
		p_deltaV <<= 16 - p_shift;
		off &= 0xffff;
		p_deltaU &= ~0xffff;
		off |= p_deltaU;
		vOff &= 0xffff;
		p_deltaV &= ~0xffff;
		vOff |= p_deltaV;
		for (int i = 0; i < p_length; i++)
		{
			int pxDst;
			int pxSrc;
			pxDst = pixels[p_offset];
			// computing index = ((v % height) * width) + (u % width)
			// "u % width" is just a bitmask
			// "(v % height) * width" is a bitshift
			pxSrc = p_texture[(off >>> (32 - p_shift)) | ((off >> (8 - p_shift)) & ((p_texmask - 1) << p_shift))];
			pxSrc = p_palette[pxSrc];
			// 50% blend: halve each colour channel of both pixels and add them
			pxDst = ((pxDst >> 1) & ~0x808080) + ((pxSrc >> 1) & ~0x808080);
			pixels[p_offset] = pxDst;
			pixels[p_offset + 1] = pxDst;
			p_offset += 2;
			off += vOff;
		}
	}


	/**
	 * Fills a two-pixel-wide column down p_length rows.
	 */
	public static final void fillColumn(int p_offset, int p_length, int p_color)
	{
		int pixels[] = FrameBuffer.pixels;
		for (int i = 0; i < p_length; i++)
		{
			pixels[p_offset] = p_color;
			pixels[p_offset + 1] = p_color;
			p_offset += 240;
		}
	}
}
