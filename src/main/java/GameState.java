import javax.microedition.rms.RecordStore;

/**
 * Game flow between the menus and the 13 levels. State 0 is the menus and 1 a running level. The
 * count of finished levels is kept in record 1 of the store "GameState" as one byte; SettingsStore
 * keeps its own store.
 */
abstract class GameState
{
	private static int state;
	private static int level;
	private static int finishedLevels;

	/**
	 * Runs once at boot, after the settings load. A missing store means no level is finished.
	 */
	public static final void initialize()
	{
		state = 0;
		level = 0;
		finishedLevels = 0;
		RecordStore rstore = null;
		try
		{
			rstore = RecordStore.openRecordStore("GameState", false);
			finishedLevels = rstore.getRecord(1)[0];
			rstore.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
				rstore.closeRecordStore();
			}
			catch (Exception ignored) { }
		}
	}

	public static final int getState()
	{
		return state;
	}

	public static final void setState(int newState)
	{
		state = newState;
	}

	/**
	 * Until a level is finished, play shows the story (screen 15), which then starts level 0.
	 * Afterwards, or with cheat 2, it shows the level list.
	 */
	public static final void startGame()
	{
		if (finishedLevels == 0 && !CheatCodes.isEnabled(2))
			ScreenEffect.startTimed(18, 267, 12);
		else
			ScreenEffect.startTimed(18, 254, 8);
	}

	public static final void startLevel(int newLevel)
	{
		level = newLevel;
		GameManager.init(0, level);
	}

	/**
	 * Code 212, started by finishLevel: the level after the one just finished.
	 */
	public static final void startNextLevel()
	{
		startLevel(level + 1);
	}

	/**
	 * The current level is finished: progress is saved, then the next level follows through 212,
	 * or after the last one the credits. Either leaves the game screen, so 215 does not fire
	 * again.
	 */
	public static final void finishLevel()
	{
		finishedLevels = MathUtil.max(finishedLevels, level + 1);
		RecordStore rstore = null;
		try
		{
			byte data[] = { (byte)finishedLevels };
			rstore = RecordStore.openRecordStore("GameState", true);
			if (rstore.getNumRecords() >= 1)
				rstore.setRecord(1, data, 0, 1);
			else
				rstore.addRecord(data, 0, 1);
			rstore.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
				rstore.closeRecordStore();
			}
			catch (Exception ignored) { }
		}
		if (level + 1 < 13)
			ScreenEffect.startTimed(18, 212, 2);
		else
			EventQueue.enqueueExitLevel(5);
	}

	public static final void quitToMenu()
	{
		EventQueue.enqueueExitLevel(4);
	}

	/**
	 * The number of finished levels, 0..13.
	 */
	public static final int getFinishedLevelCount()
	{
		return finishedLevels;
	}

	/**
	 * Level titles are string ids 0..12.
	 */
	public static final String getLevelTitle(int levelIndex)
	{
		return StringTable.getString(levelIndex);
	}
}
