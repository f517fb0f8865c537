/*
 * Keeps the language, sound and music settings in static fields. It persists the language, the
 * sound flag and the music volume as record 1 of the "SettingsStore" record store. Music and
 * volume changes are pushed to MusicPlayer at once, and a language change reloads the string
 * table.
 */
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
		// A volume of 4 gives 100, and 2, the default set on load, gives 50.
		return musicVolume * 100 / 4;
	}

	public static final void setLanguage(int languageIndex)
	{
		language = languageIndex;
		// For example, language 2 loads string set 81.
		StringTable.loadStrings(languageIndex + 79);
	}

	/**
	 * Defaults are set first so they stay in effect when the store or record 1 is missing. Record
	 * layout is int language, boolean soundOn, int musicVolume, matching saveSettings, so both
	 * must change together.
	 */
	public static final void loadSettings()
	{
		setLanguage(0);
		// musicOn is not part of the saved record, so loading always leaves music off.
		musicOn = false;
		soundOn = true;
		musicVolume = 2;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("SettingsStore", false);
			byte data[] = store.getRecord(1);
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			setLanguage(in.readInt());
			soundOn = in.readBoolean();
			musicVolume = in.readInt();
		}
		catch (Exception e)
		{
			try
			{
				// If opening the store failed, store is still null and this close throws, which
				// the inner catch absorbs.
				store.closeRecordStore();
			}
			catch (Exception ignored) { }
		}
	}


	public static final void saveSettings()
	{
		RecordStore store = null;
		try
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytesOut);
			out.writeInt(language);
			out.writeBoolean(soundOn);
			out.writeInt(musicVolume);
			out.close();
			byte bytes[] = bytesOut.toByteArray();
			store = RecordStore.openRecordStore("SettingsStore", true);
			// The first record added to a store gets id 1, so every later save overwrites that
			// same record.
			if (store.getNumRecords() >= 1)
			{
				store.setRecord(1, bytes, 0, bytes.length);
			}
			else
			{
				store.addRecord(bytes, 0, bytes.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception ignored) { }
		}
	}
}
