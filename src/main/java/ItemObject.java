/**
 * An item lying on the floor: category 3 (TargetFilter kind 1 finds it), the item type 0..4 in
 * subtype. Villager.pickUp gives its effect and removes it.
 */
final class ItemObject extends Actor
{
	/**
	 * x and z are 12-bit fixed point. Type t is drawn as path 27 + t.
	 */
	public final void spawnAt(int x, int z, int type)
	{
		init(3, type);
		position[0] = x;
		position[2] = z;
		setRadius(32768);
		setPathFrame(27 + type, 4096);
		refresh();
	}
}
