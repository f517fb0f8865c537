import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

abstract class SettingsStore
{
	public static int volume;
	public static boolean soundOn;
	public static boolean paused;
	/**
	 * loadSettings resets this to 2 before reading the store.
	 */
	private static int difficulty = 4;

	public static final void toggleMusic()
	{
		paused = !paused;
		MusicPlayer.applyMusicSetting();
	}

	public static final void cycleDifficulty()
	{
		difficulty = MathUtil.wrap(difficulty + 1, 1, 5);
		MusicPlayer.applyVolume();
	}

	public static final int getDifficultyPercent()
	{
		// For example, 4 gives 100 and 2 gives 50.
		return difficulty * 100 / 4;
	}

	public static final void setLevel(int p_level)
	{
		volume = p_level;
		// For example, level 2 loads string set 81.
		StringTable.loadStrings(p_level + 79);
	}

	/**
	 * Defaults are set first so they stay in effect when the store or record 1 is missing. Record
	 * layout is int volume, boolean soundOn, int difficulty, matching saveSettings, so both must
	 * change together.
	 */
	public static final void loadSettings()
	{
		setLevel(0);
		paused = false;
		soundOn = true;
		difficulty = 2;
		RecordStore rstore = null;
		try
		{
			byte data[] = (rstore = RecordStore.openRecordStore("SettingsStore", false)).getRecord(1);
			rstore.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			setLevel(in.readInt());
			soundOn = in.readBoolean();
			difficulty = in.readInt();
		}
		catch (Exception e)
		{
			try
			{
				rstore.closeRecordStore();
			}
			catch (Exception _ex) { }
		}
	}


	public static final void saveSettings()
	{
		RecordStore rstore = null;
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(buf);
			data.writeInt(volume);
			data.writeBoolean(soundOn);
			data.writeInt(difficulty);
			data.close();
			byte bytes[] = buf.toByteArray();
			// Record 1 is overwritten when present; otherwise it is created as the store's first
			// record.
			if ((rstore = RecordStore.openRecordStore("SettingsStore", true)).getNumRecords() >= 1)
			{
				rstore.setRecord(1, bytes, 0, bytes.length);
			}
			else
			{
				rstore.addRecord(bytes, 0, bytes.length);
			}
			rstore.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
				rstore.closeRecordStore();
			}
			catch (Exception _ex) { }
		}
	}
}
