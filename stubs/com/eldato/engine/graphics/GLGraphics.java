/*
 * Stand-in for the game engine's renderer, which is not rebuilt here: each call prints one line
 * naming it and its arguments (colours in hex) instead of drawing pixels.
 */
package com.eldato.engine.graphics;

import javax.microedition.khronos.opengles.GL10;

public class GLGraphics
{
	private static GLGraphics instance;

	public static GLGraphics getInstance(GL10 gl)
	{
		if (instance == null)
		{
			instance = new GLGraphics();
		}
		return instance;
	}

	public void drawPoints(GL10 gl, float vertices[], int color, int size)
	{
		System.out.println("GLGraphics.drawPoints " + vertices.length / 2 + " " + Integer.toHexString(color) + " " + size);
	}

	public void drawLine(GL10 gl, int x1, int y1, int x2, int y2, int color)
	{
		System.out.println("GLGraphics.drawLine " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
	}

	public void fillRect(GL10 gl, int x, int y, int w, int h, int color, boolean blend)
	{
		System.out.println("GLGraphics.fillRect " + x + " " + y + " " + w + " " + h + " " + Integer.toHexString(color) + " " + blend);
	}
}
