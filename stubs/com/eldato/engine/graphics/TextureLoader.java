/*
 * Stand-in for the game engine's texture loader, which is not rebuilt here: reads the PNG from the
 * class path (a leading "/" is its root) for its size only; a missing one throws.
 */
package com.eldato.engine.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class TextureLoader
{
	public static Texture load(String path, int flags)
	{
		try (InputStream in = open(path))
		{
			BufferedImage image = ImageIO.read(in);
			return new Texture(path, image.getWidth(), image.getHeight());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	static InputStream open(String path) throws IOException
	{
		InputStream in = TextureLoader.class.getResourceAsStream(path);
		if (in == null)
		{
			throw new IOException("Missing resource: " + path);
		}
		return in;
	}
}
