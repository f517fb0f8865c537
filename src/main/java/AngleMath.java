/**
 * Headings and lengths on the x/z plane. Angles are degrees shifted left by 16 (a full turn is
 * 23592960) and heading t faces (x, z) = (FixedMath.sin t, FixedMath.cos t).
 */
abstract class AngleMath {

	/**
	 * The squares of 20.12 lengths pass 2^30, where MathUtil.isqrt stops being right, so the long
	 * sum is divided by 4 until it fits and the root is doubled as often.
	 */
	public static final int vectorLength(int dx, int dz){
		long sum = (long)dx * dx + (long)dz * dz;
		int shift = 0;
		while(sum >= 0x40000000L){
			sum >>= 2;
			shift++;
		}
		return MathUtil.isqrt((int)sum) << shift;
	}

	/**
	 * In the units of dx and dz squared the 16.16 way, as FixedMath.fixedSquare does.
	 */
	public static final int squaredDistance(int dx, int dz){
		return FixedMath.multiply(dx, dx) + FixedMath.multiply(dz, dz);
	}

	public static final int dotProduct(int ax, int az, int bx, int bz){
		return FixedMath.multiply(ax, bx) + FixedMath.multiply(az, bz);
	}

	/**
	 * The angle t in [0, 23592960) with sin t and cos t in the ratio y : x, so atan2(x, z) is the
	 * heading of the vector (x, z). The first-quadrant angle is found bit by bit as the largest one
	 * with sin t * |x| < cos t * |y|; (0, 0) gives 0.
	 */
	public static final int atan2(int y, int x){
		long ay = y < 0 ? -(long)y : y;
		long ax = x < 0 ? -(long)x : x;
		int t = 0;
		for(int bit = 0x400000; bit != 0; bit >>= 1){
			if(t + bit <= 5898240 && FixedMath.sin(t + bit) * ax < FixedMath.cos(t + bit) * ay)
				t += bit;
		}
		if(x < 0)
			t = 11796480 - t;
		return y < 0 ? normalizeAngle(-t) : t;
	}

	/**
	 * Heading of -(dx, dz). Called with p - q, it is the heading from p toward q.
	 */
	public static final int angleOf(int dx, int dz){
		return atan2(-dx, -dz);
	}

	/**
	 * Wraps into [0, 23592960), so a full turn becomes 0.
	 */
	public static final int normalizeAngle(int angle){
		return MathUtil.wrap(angle, 0, 23592960);
	}

}
