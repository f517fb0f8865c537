package com.nokia.mid.sound;

/**
 * Stand-in for the vendor tone player, a device API that no registry serves: it plays nothing.
 * The game's music goes through MMAPI instead.
 */
public class Sound
{
	public Sound(byte[] data, int type)
	{
	}

	public void play(int loops)
	{
	}

	public void stop()
	{
	}
}
