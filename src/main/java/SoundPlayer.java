/*
 * Manages four sound slots, each holding either a Nokia Sound built from raw bytes or an MMAPI
 * Player streamed from a resource. types records which format each slot was loaded as.
 * prepareSound maps a resource id to a slot and loads it, with detectFormat sniffing the header
 * before the matching loader reopens the resource. current tracks the slot whose Player last
 * started, so starting another sound stops it first.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

abstract class SoundPlayer
{
	private static final byte[] types = new byte[4];
	private static final Object[] players = new Object[4];
	/**
	 * Starts at 0 and becomes -1 whenever its slot is stopped.
	 */
	private static int current;


	private static final void createSound(int slot, byte data[])
	{
		try
		{
			players[slot] = new Sound(data, 1);
		}
		catch (Exception ignored) { }
	}


	private static final void loadSoundBytes(int slot, int resId)
	{
		createSound(slot, Resources.loadResource(resId));
	}


	private static final void createPlayer(int slot, int resId, String contentType)
	{
		try
		{
			players[slot] = Manager.createPlayer(Resources.openResource(resId), contentType);
		}
		catch (Exception ignored) { }
	}


	/**
	 * Reads the first four bytes big-endian and closes the stream, so callers must open a fresh
	 * stream to load the data. Codes 1, 4 and 6 go to MIDI, WAV and AMR players, 2 to the Nokia
	 * Sound byte path, and 0 is unknown.
	 */
	public static final byte detectFormat(InputStream in)
		throws IOException
	{
		int magic = new DataInputStream(in).readInt();
		in.close();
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


	public static final void loadSound(int slot, int resId)
	{
		try
		{
			byte format = detectFormat(Resources.openResource(resId));
			switch (format)
			{
				case 2:
					loadSoundBytes(slot, resId);
					break;

				default:
					if (format == 1)
					{
						createPlayer(slot, resId, "audio/midi");
					}
					else if (format == 4)
					{
						createPlayer(slot, resId, "audio/x-wav");
					}
					else if (format == 6)
					{
						createPlayer(slot, resId, "audio/amr");
					}
					break;
			}
			// Set even when the loader failed and left players[slot] null, in which case playing
			// the slot does nothing because the resulting exceptions are caught.
			types[slot] = format;
		}
		catch (Exception ignored) { }
	}


	private static final void playSound(int slot, int loops)
	{
		switch (types[slot])
		{
			case 2:
				// A Nokia Sound stops only a running Player, so other Sound slots keep playing and
				// current does not move to this slot.
				if (current >= 0 && players[current] != null && types[current] != 2 && slot != current)
				{
					stopSound(current);
				}
				try
				{
					((Sound) players[slot]).play(loops != -1 ? loops : 0);
				}
				catch (Exception ignored) { }
				break;

			default:
				try
				{
					if (current >= 0 && players[current] != null && slot != current)
					{
						stopSound(current);
					}
					// The Player is stopped first because MMAPI rejects setLoopCount on a started
					// player, and a loop count of -1 asks it to loop forever.
					try
					{
						((Player) players[slot]).stop();
					}
					catch (Exception ignored) { }
					try
					{
						((Player) players[slot]).setLoopCount(loops);
					}
					catch (Exception ignored) { }
					((Player) players[slot]).start();
					current = slot;
				}
				catch (Exception ignored) { }
				break;
		}
	}


	public static final void play(int slot, int loops)
	{
		playSound(slot, loops);
	}


	public static final void stopSound(int slot)
	{
		switch (types[slot])
		{
			case 2:
				if (players[slot] != null)
				{
					((Sound) players[slot]).stop();
				}
				break;

			default:
				if (players[slot] != null)
					try
					{
						((Player) players[slot]).stop();
					}
					catch (Exception ignored) { }
				break;
		}
		if (current == slot)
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


	public static final void setVolume(int slot, int level)
	{
		try
		{
			Player player = (Player) players[slot];
			// Controls are taken from a realized player. A slot holding a Sound fails the cast,
			// and the catch turns the call into a no-op.
			player.realize();
			VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
			if (volumeControl != null)
			{
				volumeControl.setLevel(level);
			}
		}
		catch (Exception ignored) { }
	}


	public static final int prepareSound(int resId)
	{
		// Resource ids 69 to 72 map to slots 0 to 3, so resource 70 uses slot 1. A slot whose
		// format came out as 0 is loaded again on every call.
		int slot = resId - 69;
		if (types[slot] == 0)
			loadSound(slot, resId);
		return slot;
	}


	public static final void releaseSound(int resId)
	{
	}
}
