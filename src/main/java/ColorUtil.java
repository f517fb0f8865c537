abstract class ColorUtil {

	/**
	 * Blends the 0xAARRGGBB colours c1 and c2 byte by byte, alpha included: t = 0 gives c1 and
	 * t = 65536 gives c2 (16.16).
	 */
	public static final int blend(int c1, int c2, int t) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int from = c1 >>> shift & 255;
			int to = c2 >>> shift & 255;
			result |= (from + ((to - from) * t >> 16) & 255) << shift;
		}
		return result;
	}
}
