/*
 * Stand-in for the game engine's texture, which is not rebuilt here: knows its size and prints
 * each draw instead of drawing.
 */
package com.eldato.engine.graphics;

import javax.microedition.khronos.opengles.GL10;

public class Texture
{
	private final String path;
	private final int width, height;

	Texture(String path, int width, int height)
	{
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void draw(GL10 gl, int x, int y, int anchor)
	{
		System.out.println("Texture.draw " + path + " " + x + " " + y + " " + anchor);
	}

	public void drawRegion(GL10 gl, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor, int alpha, double scaleX, double scaleY)
	{
		System.out.println("Texture.drawRegion " + path + " " + srcX + " " + srcY + " " + w + " " + h + " " + transform + " " + x + " " + y + " " + anchor + " " + alpha + " " + scaleX + " " + scaleY);
	}
}
