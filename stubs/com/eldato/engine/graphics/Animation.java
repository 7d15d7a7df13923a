/*
 * Stand-in for the game engine's animation, which is not rebuilt here: reads a .av from the class
 * path as plain text, one line per action giving its frame count, and prints each draw.
 */
package com.eldato.engine.graphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.microedition.khronos.opengles.GL10;

public class Animation
{
	private String path;
	int frameCounts[];

	public void load(String path)
	{
		this.path = path;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(TextureLoader.open(path), StandardCharsets.UTF_8)))
		{
			frameCounts = reader.lines().filter(line -> !line.isBlank()).mapToInt(line -> Integer.parseInt(line.trim())).toArray();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void loadTextures(int flags)
	{
		// The plain-text .av names no images, so there is nothing to load.
	}

	public int getActionCount()
	{
		return frameCounts.length;
	}

	public void draw(GL10 gl, int action, int frame, int x, int y, boolean flip)
	{
		System.out.println("Animation.draw " + path + " " + action + " " + frame + " " + x + " " + y + " " + flip);
	}
}
