/**
 * Shared scratch vectors and 4x3 matrix helpers. A matrix holds the images of the x, y and z axes
 * in 0..2, 3..5 and 6..8 (16.16) and the translation in 9..11; a vector v maps to
 * out[j] = v0*m[j] + v1*m[3+j] + v2*m[6+j] (+ m[9+j] for points).
 */
abstract class MatrixMath {

	public static final int[] input = new int[3];

	public static final int[] output = new int[3];

	/**
	 * Writes a rotation by angle about the vertical axis into m[0..8]; the translation is left as
	 * it is. The forward axis (z) goes to (sin angle, 0, cos angle).
	 */
	public static final void setRotation(int[] m, int angle) {
		int c = FixedMath.cos(angle);
		int s = FixedMath.sin(angle);
		m[0] = c;
		m[1] = 0;
		m[2] = -s;
		m[3] = 0;
		m[4] = 65536;
		m[5] = 0;
		m[6] = s;
		m[7] = 0;
		m[8] = c;
	}

	/**
	 * Rotates and translates the point v. All of v is read before out is written, so v and out
	 * may be the same array.
	 */
	public static final void transformPoint(int[] v, int[] m, int[] out) {
		int x = v[0];
		int y = v[1];
		int z = v[2];
		out[0] = FixedMath.multiply(x, m[0]) + FixedMath.multiply(y, m[3]) + FixedMath.multiply(z, m[6]) + m[9];
		out[1] = FixedMath.multiply(x, m[1]) + FixedMath.multiply(y, m[4]) + FixedMath.multiply(z, m[7]) + m[10];
		out[2] = FixedMath.multiply(x, m[2]) + FixedMath.multiply(y, m[5]) + FixedMath.multiply(z, m[8]) + m[11];
	}

	/**
	 * Rotates the direction v without the translation.
	 */
	public static final void transformDirection(int[] v, int[] m, int[] out) {
		int x = v[0];
		int y = v[1];
		int z = v[2];
		out[0] = FixedMath.multiply(x, m[0]) + FixedMath.multiply(y, m[3]) + FixedMath.multiply(z, m[6]);
		out[1] = FixedMath.multiply(x, m[1]) + FixedMath.multiply(y, m[4]) + FixedMath.multiply(z, m[7]);
		out[2] = FixedMath.multiply(x, m[2]) + FixedMath.multiply(y, m[5]) + FixedMath.multiply(z, m[8]);
	}
}
