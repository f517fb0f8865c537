import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

abstract class SoundPlayer
{
	/**
	 * Four sound slots. types holds the detectFormat code, and 0 means not loaded.
	 */
	private static final byte[] types = new byte[4];
	private static final Object[] players = new Object[4];
	private static int current;


	private static final void createSound(int p_idx, byte p_data[])
	{
		try
		{
			players[p_idx] = new Sound(p_data, 1);
		}
		catch (Exception _ex) { }
	}


	private static final void loadSoundBytes(int p_idx, int p_resId)
	{
		createSound(p_idx, Resources.loadResource(p_resId));
	}


	private static final void createPlayer(int p_idx, int p_resId, String p_type)
	{
		try
		{
			Player player = Manager.createPlayer(Resources.openResource(p_resId), p_type);
			players[p_idx] = player;
		}
		catch (Exception _ex) { }
	}


	/**
	 * Reads the first four bytes big-endian and closes the stream, so callers must open a fresh
	 * stream to load the data. Codes 1, 4 and 6 go to MIDI, WAV and AMR players, 2 to the Nokia
	 * Sound byte path, and 0 is unknown.
	 */
	public static final byte detectFormat(InputStream p_in)
		throws IOException
	{
		int magic = new DataInputStream(p_in).readInt();
		p_in.close();
		if (magic == 0x4d546864)
			return 1;
		if ((magic & 0xffffff00) == 0x024a3a00)
			return 2;
		if (magic == 0x52494646)
			return 4;
		if (magic == 0x2321414d)
			return 6;
		else
			return 0;
	}


	public static final void loadSound(int p_idx, int p_resId)
	{
		try
		{
			byte format;
			switch (format = detectFormat(Resources.openResource(p_resId)))
			{
				case 2:
					loadSoundBytes(p_idx, p_resId);
					break;

				default:
					if (format == 1)
					{
						createPlayer(p_idx, p_resId, "audio/midi");
					}
					else if (format == 4)
					{
						createPlayer(p_idx, p_resId, "audio/x-wav");
					}
					else if (format == 6)
					{
						createPlayer(p_idx, p_resId, "audio/amr");
					}
					break;
			}
			// An unknown format stays 0, so prepareSound retries the load next time.
			types[p_idx] = (byte) format;
		}
		catch (Exception _ex) { }
	}


	private static final void playSound(int p_idx, int p_loops)
	{
		switch (types[p_idx])
		{
			case 2:
				if (current >= 0 && players[current] != null && types[current] != 2 && p_idx != current)
				{
					stopSound(current);
				}
				// -1 means loop forever for a Player, while Nokia Sound uses 0 for that, hence the
				// mapping.
				try
				{
					((Sound) players[p_idx]).play(p_loops != -1 ? p_loops : 0);
				}
				catch (Exception ex) { }
				break;

			default:
				try
				{
					if (current >= 0 && players[current] != null && p_idx != current)
					{
						stopSound(current);
					}
					// A started Player rejects setLoopCount, so it is stopped first. Each step's
					// failure is ignored so start still runs.
					try
					{
						((Player) players[p_idx]).stop();
					}
					catch (Exception _ex) { }
					try
					{
						((Player) players[p_idx]).setLoopCount(p_loops);
					}
					catch (Exception _ex) { }
					((Player) players[p_idx]).start();
					// current tracks only the last started Player, never a Nokia Sound slot.
					current = p_idx;
				}
				catch (Exception _ex) { }
				break;
		}
	}


	public static final void play(int p_idx, int p_loops)
	{
		playSound(p_idx, p_loops);
	}


	public static final void stopSound(int p_idx)
	{
		switch (types[p_idx])
		{
			case 2:
				if (players[p_idx] != null)
				{
					((Sound) players[p_idx]).stop();
				}
				break;

			default:
				if (players[p_idx] != null)
					try
					{
						((Player) players[p_idx]).stop();
					}
					catch (Exception _ex) { }
				break;
		}
		if (current == p_idx)
		{
			current = -1;
		}
	}


	public static final void stopAll()
	{
		int i = 4;
		while (--i >= 0)
			stopSound(i);
	}


	/**
	 * Only Player slots have volume; for a Sound slot the cast fails and nothing happens.
	 * realize() comes first because an unrealized Player offers no controls.
	 */
	public static final void setVolume(int p_idx, int p_level)
	{
		try
		{
			Player pl;
			(pl = (Player) players[p_idx]).realize();
			VolumeControl vc;
			if ((vc = (VolumeControl) pl.getControl("VolumeControl")) != null)
			{
				vc.setLevel(p_level);
			}
		}
		catch (Exception _ex) { }
	}


	/**
	 * Resource ids 69..72 map to slots 0..3, and each slot loads only once.
	 */
	public static final int prepareSound(int p_resId)
	{
		int idx = p_resId - 69;
		if (types[idx] == 0)
			loadSound(idx, p_resId);
		return idx;
	}


	public static final void releaseSound(int p_idx)
	{
	}
}
