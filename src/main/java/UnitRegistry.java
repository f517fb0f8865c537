/**
 * Every villager, the player included, registers when its type is set up. Nothing reads the
 * registry back, and the player's own body may use tiles of every action.
 */
abstract class UnitRegistry
{
	public static final void register(Villager villager)
	{
	}

	public static final boolean canPlayerPerform(Player player, int action)
	{
		return true;
	}
}
