package com.nokia.mid.sound;

/**
 * Stand-in for the vendor tone player, a device API that no registry serves: it keeps the tone
 * data and plays nothing. The game's music goes through MMAPI instead.
 */
public class Sound
{
	private final byte[] data;

	public Sound(byte[] data, int type)
	{
		this.data = data;
	}

	public void play(int loops)
	{
	}

	public void stop()
	{
	}
}
