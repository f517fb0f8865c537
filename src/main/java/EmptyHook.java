/**
 * Provides a static method that takes an int and does nothing with it.
 */
abstract class EmptyHook
{
	public static final void doNothing(int value) {
	}
}
