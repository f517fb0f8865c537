import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

abstract class SettingsStore
{
	public static int language;
	public static boolean soundOn;
	public static boolean musicOn;
	/**
	 * loadSettings resets this to 2 before reading the store.
	 */
	private static int musicVolume = 4;

	public static final void toggleMusic()
	{
		musicOn = !musicOn;
		MusicPlayer.applyMusicSetting();
	}

	public static final void cycleVolume()
	{
		musicVolume = MathUtil.wrap(musicVolume + 1, 1, 5);
		MusicPlayer.applyVolume();
	}

	public static final int getVolumePercent()
	{
		// For example, 4 gives 100 and 2 gives 50.
		return musicVolume * 100 / 4;
	}

	public static final void setLanguage(int p_level)
	{
		language = p_level;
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
		setLanguage(0);
		musicOn = false;
		soundOn = true;
		musicVolume = 2;
		RecordStore rstore = null;
		try
		{
			byte data[] = (rstore = RecordStore.openRecordStore("SettingsStore", false)).getRecord(1);
			rstore.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			setLanguage(in.readInt());
			soundOn = in.readBoolean();
			musicVolume = in.readInt();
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
			data.writeInt(language);
			data.writeBoolean(soundOn);
			data.writeInt(musicVolume);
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
