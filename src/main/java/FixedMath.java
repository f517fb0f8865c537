/**
 * 16.16 fixed point: 65536 is 1.0. Angles are degrees shifted left by 16, so a full turn is
 * 23592960. The facing of heading t is (x, z) = (sin t, cos t): 0 faces +z, 90 degrees faces +x.
 */
abstract class FixedMath {

	/**
	 * sin of whole degrees 0..90 in 16.16; between entries the value is interpolated.
	 */
	private static final int[] sinTable = {
		0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
		11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336,
		22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772,
		32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243,
		42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461,
		50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175,
		56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
		61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
		64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526,
		65536
	};

	/**
	 * The long product keeps values such as 100000 * 65536 from overflowing.
	 */
	public static final int multiply(int a, int b){
		return (int)(((long)a * b) >> 16);
	}

	/**
	 * a / b in 16.16, for example divide(1, 2) = 32768. The scale cancels, so 20.12 inputs work
	 * too. b must not be 0.
	 */
	public static final int divide(int a, int b){
		return (int)(((long)a << 16) / b);
	}

	/**
	 * 1 / x in 16.16, the same as divide(65536, x). x must be at least 2.
	 */
	public static final int inverse(int x){
		return (int)((1L << 32) / x);
	}

	/**
	 * Moves from a toward b by the fraction t; t is held within 0..65536, so t = 0 gives a and
	 * t = 65536 or more gives b.
	 */
	public static final int lerp(int a, int b, int t){
		return a + multiply(b - a, MathUtil.clamp(t, 0, 65536));
	}

	public static final int fixedSquare(int x){
		return multiply(x, x);
	}

	/**
	 * Any angle is accepted. Past 90 degrees the quarter table is mirrored, and past 180 degrees
	 * the sign flips.
	 */
	public static final int sin(int angle){
		int reduced = MathUtil.wrap(angle, 0, 23592960);
		int sign = 1;
		if(reduced >= 11796480){
			reduced -= 11796480;
			sign = -1;
		}
		if(reduced > 5898240)
			reduced = 11796480 - reduced;
		int i = reduced >> 16;
		if(i == 90)
			return sign * 65536;
		return sign * (sinTable[i] + ((sinTable[i + 1] - sinTable[i]) * (reduced & 0xFFFF) >> 16));
	}

	public static final int cos(int angle){
		return sin(MathUtil.wrap(angle, 0, 23592960) + 5898240);
	}

	/**
	 * The angle whose tangent is the 16.16 ratio, between -90 and 90 degrees.
	 */
	public static final int atanFixed(int ratio){
		int t = AngleMath.atan2(ratio, 65536);
		return t > 11796480 ? t - 23592960 : t;
	}

}
