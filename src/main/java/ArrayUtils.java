/**
 * Resizes arrays by allocating a new array of the requested length and copying the leading
 * min(old, new) elements, so growing pads with zeros or nulls and shrinking drops the tail. The
 * nested-array versions copy only the outer level, so the rows stay shared between the source and
 * the result. A negative length throws NegativeArraySizeException.
 */
abstract class ArrayUtils {

	public static final int[] copy(int[] src, int newLen) {
		int[] dst = new int[newLen];
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, newLen));
		return dst;
	}

	public static final String[] copy(String[] src, int newLen) {
		String[] dst = new String[newLen];
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, newLen));
		return dst;
	}

	public static final byte[] copy(byte[] src, int newLen) {
		byte[] dst = new byte[newLen];
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, newLen));
		return dst;
	}

	/**
	 * Only the row references are copied, so writing into a row of the result also changes the
	 * source.
	 */
	public static final int[][] copy(int[][] src, int newLen) {
		int[][] dst = new int[newLen][];
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, newLen));
		return dst;
	}

	public static final int[][][] copy(int[][][] src, int newLen) {
		int[][][] dst = new int[newLen][][];
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, newLen));
		return dst;
	}

	public static final byte[][] copy(byte[][] src, int newLen) {
		byte[][] dst = new byte[newLen][];
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, newLen));
		return dst;
	}

	public static final int[] copy(int[] src) {
		return copy(src, src.length);
	}

	/**
	 * Writes from the last index down to 0 and returns the same array, so the call can be chained.
	 */
	public static final int[] fill(int[] arr, int val) {
		int i = arr.length;
		while (--i >= 0)
			arr[i] = val;
		return arr;
	}
}
