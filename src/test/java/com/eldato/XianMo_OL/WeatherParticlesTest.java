/*
 * Builds weather at 800 by 480 for each type and checks what one or two draw calls print, with
 * each line split into words. The checks read fields by position from the graphics classes' print
 * format. For example, Animation.draw lines hold the name, path, action, frame, x, y and flip, so
 * fields 4 and 5 are x and y. Tests cover each weather type, the drawRain area, respawn and type
 * 0.
 */
package com.eldato.XianMo_OL;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

/** Drives WeatherParticles as a game does and reads what the engine stand-in prints. */
public class WeatherParticlesTest
{
	/**
	 * A GL10 proxy whose every method returns null, shared by all tests.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);

	private static WeatherParticles weather(int type)
	{
		WeatherParticles w = new WeatherParticles();
		w.setSize(800, 480);
		w.setFlashSize(800, 480);
		w.setWeatherType(type);
		return w;
	}

	/** The lines printed during the call, each split into its words. */
	private static List<String[]> printed(Runnable call)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush sends every println to the buffer. The finally block restores the old stream
		// even if the call throws, so later tests print normally.
		System.setOut(new PrintStream(buf, true, UTF_8));
		try
		{
			call.run();
		}
		finally
		{
			System.setOut(old);
		}
		return buf.toString(UTF_8).lines().map(l -> l.split(" ")).collect(Collectors.toList());
	}

	private static List<String[]> frame(WeatherParticles w)
	{
		return printed(() -> w.draw(GL));
	}

	private static int num(String[] line, int i)
	{
		return Integer.parseInt(line[i]);
	}

	@Test
	public void cloudsDriftLeft()
	{
		WeatherParticles w = weather(1);
		List<String[]> a = frame(w), b = frame(w);
		// The particle count is the area divided by a per-type cell. Clouds use 40000, so
		// 800*480/40000 = 9 lines.
		assertEquals(800 * 480 / 40000, a.size());
		for (int i = 0; i < a.size(); i++)
		{
			assertEquals("/weather/yun01.av", a.get(i)[1]);
			// Line order follows particle order. Between frames each cloud moves one pixel left
			// while its y stays fixed.
			assertEquals(num(a.get(i), 4) - 1, num(b.get(i), 4));
			assertEquals(num(a.get(i), 5), num(b.get(i), 5));
		}
	}

	@Test
	public void lightOrbsDrawWithTheirTwoTextures()
	{
		List<String[]> f = frame(weather(2));
		// Orbs use 14400 per particle: 384000/14400 = 26. Field 4 is the anchor, always 3.
		assertEquals(800 * 480 / 14400, f.size());
		for (String[] l : f)
		{
			assertEquals("Texture.draw", l[0]);
			assertTrue(l[1].matches("/weather/guangqiu[12]\\.png"));
			assertEquals("3", l[4]);
		}
	}

	@Test
	public void sunshinePlaysAtOrigin()
	{
		WeatherParticles w = weather(3);
		for (int i = 0; i < 3; i++)
		{
			List<String[]> f = frame(w);
			assertEquals(1, f.size());
			// Sunshine is one animation at 0,0 whose frame stays 0 over three frames.
			assertEquals("Animation.draw /weather/sunshine01.av 0 0 0 0 false", String.join(" ", f.get(0)));
		}
	}

	@Test
	public void rainStreaksMoveEachFrame()
	{
		WeatherParticles w = weather(4);
		// With respawn off, the two frames can be compared streak by streak.
		w.setRespawn(false);
		List<String[]> a = frame(w), b = frame(w);
		assertEquals(800 * 480 / 10000, a.size());
		for (int i = 0; i < a.size(); i++)
		{
			String[] l = a.get(i);
			assertEquals("GLGraphics.drawLine", l[0]);
			// Each streak runs from (x, y) to (x-40, y+100) in one of two colours with alpha 7f.
			// On the next frame it starts 9 further left and 30 lower. 800*480/10000 = 38 streaks.
			assertEquals(num(l, 1) - 40, num(l, 3));
			assertEquals(num(l, 2) + 100, num(l, 4));
			assertTrue(l[5].equals("7fffffff") || l[5].equals("7fb8b8b8"));
			assertEquals(num(l, 1) - 9, num(b.get(i), 1));
			assertEquals(num(l, 2) + 30, num(b.get(i), 2));
		}
	}

	@Test
	public void snowIsOnePointPerFlake()
	{
		for (int type : new int[] { 5, 8 })
		{
			WeatherParticles w = weather(type);
			List<String[]> f = frame(w);
			assertEquals(1, f.size());
			// Snow is a single drawPoints call with area/400 points (800*480/400 = 960) at size 2,
			// with its colour set by type.
			assertEquals("GLGraphics.drawPoints " + 800 * 480 / 400 + " " + (type == 5 ? "ffae9d0a" : "ffffffff") + " 2", String.join(" ", f.get(0)));
			int atOrigin = 0;
			// vertices holds x,y pairs. Fewer than three pairs at 0,0 shows that the flakes were
			// spread out.
			for (int i = 0; i < w.vertices.length; i += 2)
			{
				if (w.vertices[i] == 0 && w.vertices[i + 1] == 0)
					atOrigin++;
			}
			assertTrue(atOrigin < 3);
			// After a resize, setting the type again counts for the new area: 1280*720/400 = 2304
			// points.
			w.setSize(1280, 720);
			w.setWeatherType(type);
			assertEquals("" + 1280 * 720 / 400, frame(w).get(0)[1]);
		}
	}

	@Test
	public void deadLeavesPickAnAction()
	{
		List<String[]> f = frame(weather(6));
		assertEquals(800 * 480 / 14400, f.size());
		for (String[] l : f)
		{
			assertEquals("/weather/kuye.av", l[1]);
			assertEquals(0, num(l, 2)); // the placeholder has one action
		}
	}

	@Test
	public void thunderstormFlashesWithinTwentyOneSeconds() throws InterruptedException
	{
		WeatherParticles w = weather(7);
		long end = System.currentTimeMillis() + 21000;
		String flash = null;
		// Polls for up to 21 seconds, 20 ms apart, until a frame ends in a full-screen fillRect.
		// Rain lines come first in every frame.
		while (flash == null && System.currentTimeMillis() < end)
		{
			List<String[]> f = frame(w);
			assertTrue(f.get(0)[0].equals("GLGraphics.drawLine"));
			if (f.get(f.size() - 1)[0].equals("GLGraphics.fillRect"))
			{
				flash = String.join(" ", f.get(f.size() - 1));
			}
			Thread.sleep(20);
		}
		assertEquals("GLGraphics.fillRect 0 0 800 480 efffffff true", flash);
	}

	@Test
	public void drawRainPlacesDropsInsideItsArea()
	{
		WeatherParticles w = weather(4);
		// The area at (100, 50), 400 by 300, gives 400*300/10000 = 12 drops. Fields 7 and 8 are
		// the drawRegion x and y, which must stay within 100..500 and 50..350.
		List<String[]> f = printed(() -> w.drawRain(GL, 100, 50, 400, 300));
		assertEquals(400 * 300 / 10000, f.size());
		for (String[] l : f)
		{
			assertEquals("/weather/drop.png", l[1]);
			assertTrue(num(l, 7) >= 100 && num(l, 7) <= 500);
			assertTrue(num(l, 8) >= 50 && num(l, 8) <= 350);
		}
	}

	@Test
	public void particlesThatLeaveRespawnUnlessRespawnIsOff()
	{
		WeatherParticles w = weather(4);
		List<String[]> f = null;
		// 20 frames at 30 pixels each move a streak 600 down, past the 480 height. Every y still
		// lies within 0..480 and active stays false.
		for (int i = 0; i < 20; i++)
			f = frame(w);
		assertFalse(w.active);
		for (String[] l : f)
		{
			assertTrue(num(l, 2) >= 0 && num(l, 2) <= 480);
		}

		w = weather(4);
		// With respawn off, active becomes true once the streaks have run off.
		w.setRespawn(false);
		frame(w);
		assertFalse(w.active);
		for (int i = 0; i < 20; i++)
			frame(w);
		assertTrue(w.active);
	}

	@Test
	public void typeZeroDrawsNothing()
	{
		WeatherParticles w = weather(4);
		// Type 0 after rain makes both draw and drawRain print nothing.
		w.setWeatherType(0);
		assertTrue(printed(() -> {
			w.draw(GL);
			w.drawRain(GL, 0, 0, 400, 300);
		}).isEmpty());
	}
}
