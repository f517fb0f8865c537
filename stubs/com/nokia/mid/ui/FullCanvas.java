package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the vendor full-screen canvas, which no registry serves: a MIDP 2.0 Canvas that
 * switches itself to full-screen mode.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
