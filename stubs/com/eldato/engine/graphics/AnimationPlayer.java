/*
 * Stand-in for the game engine's animation player, which is not rebuilt here: plays action 0 of an
 * Animation at a position, drawing through Animation.draw.
 */
package com.eldato.engine.graphics;

import javax.microedition.khronos.opengles.GL10;

public class AnimationPlayer
{
	private Animation animation;
	private int frame, x, y;

	public void load(String path, String imageDir, int flags)
	{
		animation = new Animation();
		animation.load(path);
		animation.loadTextures(flags);
		frame = 0;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void draw(GL10 gl)
	{
		animation.draw(gl, 0, frame, x, y, false);
	}

	public void nextFrame(boolean loop)
	{
		if (frame + 1 < animation.frameCounts[0])
		{
			frame++;
		}
		else if (loop)
		{
			frame = 0;
		}
	}
}
