package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the vendor graphics factory, which no registry serves: wraps a MIDP Graphics.
 */
public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}
}
