/*
 * Simulates and draws full-screen weather with OpenGL ES. setSize must run before setWeatherType,
 * which loads the chosen type's textures and fills a flat short array with particles scattered
 * across the screen. Each draw call moves every particle by its step and respawns or retires those
 * that leave the screen. It then renders them as sprites, lines or points in a space shifted by
 * the offset, and lightning adds timed full-screen flashes on top. drawRain instead scatters drop
 * textures at new random spots inside a world rectangle on every call, apart from the particle
 * array.
 */
package com.eldato.XianMo_OL;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.graphics.Animation;
import com.eldato.engine.graphics.AnimationPlayer;
import com.eldato.engine.graphics.GLGraphics;
import com.eldato.engine.graphics.Texture;
import com.eldato.engine.graphics.TextureLoader;

public class WeatherParticles
{
	/**
	 * 天气粒子
	 * [stride]0=起始贴图坐标x
	 * [stride]1=起始贴图坐标y
	 * [stride]2=当前位置的x
	 * [stride]3=当前位置的y
	 * [stride]4=移动的x
	 * [stride]5=移动的y
	 * [stride]6=是否是数据恢复0恢复1没恢复
	 */
	private short particles[];
	/**
	 * Seven shorts per particle; every index i used below is the first slot of one particle, a
	 * multiple of stride.
	 */
	private byte stride = 7;
	private short width;
	private short height;
	/**
	 * When false, particles that leave the screen are retired (slot 6 set to 0) instead of being
	 * re-seeded.
	 */
	private boolean respawn = true;
	private Random random;
	// 无天气=0、有云=1、有光球=2、阳光=3、雨=4
	public byte weatherType;
	private Animation cloudSprite;
	private Texture dropSprite, lightSprites[];
	private AnimationPlayer sunshineSprite;
	private Animation kuyeSprite;
	private long lastFlashTime, currentTime;
	private short offsetX, offsetY;
	private int nextFlashDelay;
	private short flashWidth, flashHeight;
	/**
	 * Reused x,y pairs for point-drawn snow, reallocated only when the particle count changes.
	 */
	float vertices[];//世界坐标
	/**
	 * Recomputed each frame: true only when no particle still has slot 6 equal to 1, and slot 6 is
	 * only cleared while respawn is off.
	 */
	public boolean active;

	public WeatherParticles()
	{
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		weatherType = 0;
	}
	
	/**
	 * Sets a particle's frame choice and per-frame step for the current type; position slots are
	 * left to the caller.
	 */
	private void initParticle(int i)
	{
		if (weatherType == 6) // 枯叶
		{
			particles[i] = (short) Math.abs(random.nextInt() % kuyeSprite.getActionCount()); // 起始贴图坐标
			particles[i + 1] = 0;
			particles[i + 4] = (short) randomRange(-3, -1); // 移动的x
			particles[i + 5] = (short) randomRange(1, 3); // 移动的y
		}
		else if (weatherType == 4 || weatherType == 7)
		{
			particles[i] = (short) Math.abs(random.nextInt() % 2); // 起始贴图坐标
			// Rain falls 30 down and 9 left per frame, while its drawn streak runs 40 left per 100
			// down.
			particles[i + 4] = -9;
			particles[i + 5] = 30;
		}
		else if (weatherType == 5) // 下雪
		{
			particles[i] = (short) Math.abs(random.nextInt() % 2); // 起始贴图坐标
			particles[i + 4] = (short) randomRange(-10, -5); // 移动的x
			particles[i + 5] = 3; // 移动的y
		}
		else if (weatherType == 2)// 光球
		{
			particles[i] = (short) Math.abs(random.nextInt() % 2); // 起始贴图坐标
			particles[i + 4] = (short) randomRange(-3, -1); // 移动的x
			particles[i + 5] = (short) randomRange(1, 3); // 移动的y
		}
		else if (weatherType == 8) // 落雪
		{
			particles[i] = (short) Math.abs(random.nextInt() % 2); // 起始贴图坐标
			particles[i + 4] = (short) randomRange(-3, -1); // 移动的x
			particles[i + 5] = (short) randomRange(1, 3); // 移动的y
		}
		else if (weatherType == 1)// 云层
		{
			particles[i] = 0; // 起始贴图坐标
			particles[i + 1] = 0; // 起始贴图坐标
			particles[i + 4] = -1; // 移动的x
			particles[i + 5] = 0; // 移动的y
		}
	}

	private int randomRange(int begin, int end)
	{
		// Inclusive range: randomRange(-3, -1) takes a remainder mod 3 (0..2) and adds -3, giving
		// -3, -2 or -1.
		return Math.abs(random.nextInt()) % (end - begin + 1) + begin;
	}

	private void updateAndDraw(final GL10 gl)
	{
		active = true;
		for (int i = 0; i < particles.length; i += stride)
		{
			particles[i + 2] += particles[i + 4];
			particles[i + 3] += particles[i + 5];
			// Gone once more than 80 left of x=0 or below height; 80 matches the extra range
			// clouds spawn in.
			if (particles[i + 2]+80 < 0 || particles[i + 3] > height)
			{
				if (!respawn)
				{
					particles[i + 6] = 0;
				}
				else
				{

					initParticle(i);
					if (particles[i + 4] == 0)// 左右两边出现要飞到另外一边掉落在地面
					{
						particles[i + 2] = (short) Math.abs(width);
					}
					else if (particles[i + 5] == 0)
					{
						// Horizontal movers such as clouds (y step 0) restart 0..79 past the right
						// edge and drift in from off-screen.
						particles[i + 2] = (short) (width + Math.abs(random.nextInt() % getSpawnRange(i)));
					}
					else
					{
						// Diagonal movers pick x in 0..width+range-1, so drops starting right of
						// the screen still cross it while moving left.
						particles[i + 2] = (short) Math.abs(random.nextInt() % (width + getSpawnRange(i)));
					}
					// Particles starting over the screen enter from the top; those past the right
					// edge get a random height so that side fills too.
					if (particles[i + 2] <= width)
					{
						particles[i + 3] = 0;
					}
					else
					{
						particles[i + 3] = (short) Math.abs(random.nextInt() % height);
					}
				}
			}
			if (particles[i + 6] == 1)
				active = false;
		}

		// Shift by the negative offset, undone at the end so later drawing is unaffected.
		gl.glTranslatef(-offsetX, -offsetY, 0);
		if (weatherType == 5 || weatherType == 8)
		{
			if (vertices == null || vertices.length != particles.length / stride * 2)
			{
				// Two floats per particle: a 400x240 screen at density 400 has 240 particles, so
				// 480 floats.
				vertices = new float[particles.length / stride * 2];
			}

			for(int j = 0; j < particles.length / stride; j++)
			{
				vertices[j * 2] = particles[stride * j + 2];
				vertices[j * 2 + 1] = particles[stride * j + 3];
			}
			int color = -5333750;
			if(weatherType == 8)
			{
				color = -1;
			}
			GLGraphics.getInstance(gl).drawPoints(gl, vertices, color, 2);
		}
		else
		{
			for (int i = 0; i < particles.length; i += stride)
			{
				if (weatherType == 6) // 枯叶
				{
					kuyeSprite.draw(gl, particles[i], particles[i + 1], particles[i + 2], particles[i + 3], false);
				}
				else if (weatherType == 4 || weatherType == 7)
				{

					if (particles[i] == 0)
					{
						// Slot 0, set to 0 or 1 in initParticle, picks one of two translucent
						// colours for the streak.
						GLGraphics.getInstance(gl).drawLine(gl, particles[i + 2], particles[i + 3], particles[i + 2] - 40, particles[i + 3] + 100, 0x7fffffff);
					}
					else if (particles[i] == 1)
					{
						GLGraphics.getInstance(gl).drawLine(gl, particles[i + 2], particles[i + 3], particles[i + 2] - 40, particles[i + 3] + 100, 0x7fB8B8B8);
					}
				}
				else if (weatherType == 2)// 光球
				{
					// Slot 0 is 0 or 1, selecting one of the two loaded textures.
					lightSprites[particles[i]].draw(gl, particles[i + 2], particles[i + 3], 3);
				}
				else if (weatherType == 1)// 云层
				{
					cloudSprite.draw(gl, particles[i], particles[i + 1], particles[i + 2], particles[i + 3], false);
				}
			}
		}
		gl.glTranslatef(offsetX, offsetY, 0);
	}

	/**
	 * 在已知下落速度，Y偏移量的情况下，计算出X偏移量
	 */
	private int getSpawnRange(int i)
	{
		// Horizontal drift while falling flashHeight, with division done first: for rain 480 / 30
		// = 16, times -9 is -144, absolute 144. Clouds get a fixed 80.
		if (particles[i + 4] == 0)
			return 0;
		else if (particles[i + 5] == 0)
		{
			return 80;
		}
		else
		{
			return Math.abs(flashHeight / particles[i + 5] * particles[i + 4]);
		}
	}

	private void drawFlash(final GL10 gl)
	{
		/**
		 * 闪电分三次闪
		 * 第一次闪0到100毫秒
		 * 间隔100毫秒
		 * 第二次 200-300
		 * 间隔100毫秒
		 * 第三次 400-500
		 * 下次重新计算
		 */
		currentTime = System.currentTimeMillis();
		// Elapsed time picks the phase: with nextFlashDelay 12000 the screen flashes at
		// 12001-12099 ms, 12200-12299 and 12400-12499, and the cycle restarts at 12500.
		if (currentTime - lastFlashTime > nextFlashDelay && currentTime - lastFlashTime < nextFlashDelay + 100)
		{
			GLGraphics.getInstance(gl).fillRect(gl, 0, 0, flashWidth, flashHeight, 0xefffffff, true);
		}
		else if (currentTime - lastFlashTime >= nextFlashDelay + 200 && currentTime - lastFlashTime < nextFlashDelay + 300)
		{
			GLGraphics.getInstance(gl).fillRect(gl, 0, 0, flashWidth, flashHeight, 0xefffffff, true);
		}
		else if (currentTime - lastFlashTime >= nextFlashDelay + 400 && currentTime - lastFlashTime < nextFlashDelay + 500)
		{
			GLGraphics.getInstance(gl).fillRect(gl, 0, 0, flashWidth, flashHeight, 0xefffffff, true);
		}
		else if (currentTime - lastFlashTime >= nextFlashDelay + 500)
		{
			// Also taken on the first call, since lastFlashTime starts at 0, so the first flash
			// waits a full delay from the first draw.
			lastFlashTime = currentTime;
			// Later cycles wait 10 to 20 seconds; the first delay, set in setWeatherType, is 1 to
			// 3 seconds.
			nextFlashDelay = randomRange(10000, 20000);
		}
	}

	// 0：清空天气效果
	// 1：云
	// 2:光球
	// 3：阳光
	// 4：雨
	// 5：雪
	// 6：枯叶
	// 7：闪电
	// 8: 落雪

	/**
	 * 设置天气类型，加载对应资源并生成粒子
	 */
	public void setWeatherType(int type)
	{
		// Drops the previous type's resources before loading; dropSprite is not cleared here.
		particles = null;
		cloudSprite = null;
		lightSprites = null;
		sunshineSprite = null;
		kuyeSprite = null;
		weatherType = (byte) type;
		int density = 0;
		if (type == 1) // 云层
		{
			cloudSprite = new Animation();
			cloudSprite.load("/weather/yun01.av");
			cloudSprite.loadTextures(14);
			density = 40000;
		}
		else if (type == 2)// 光球
		{
			String lightPaths[] =
			{ "/weather/guangqiu1.png", "/weather/guangqiu2.png" };
			lightSprites = new Texture[lightPaths.length];
			for (int i = 0; i < lightSprites.length; i++)
			{
				lightSprites[i] = TextureLoader.load(lightPaths[i], 14);
			}
			density = 14400;
		}
		else if (type == 3) // 阳光
		{
			sunshineSprite = new AnimationPlayer();
			sunshineSprite.load("/weather/sunshine01.av", "pics", 14);
			sunshineSprite.setPosition(0, 0);
		}
		else if (type == 4 || type == 7) // 雨
		{
			if (type == 7)
			{
				nextFlashDelay = randomRange(1000, 3000);
			}
			dropSprite = TextureLoader.load("/weather/drop.png", 14);
			density = 10000;
		}
		else if (type == 5 || type == 8) // 雪
		{
			// Snow loads no texture because it is drawn as points.
			density = 400;
		}
		else if (type == 6)
		{
			kuyeSprite = new Animation();
			kuyeSprite.load("/weather/kuye.av");
			kuyeSprite.loadTextures(14);
			density = 14400;
		}

		if (density > 0)
		{
			// One particle per density square pixels: 800x480 rain gives 384000 / 10000 = 38
			// particles, 266 shorts. A screen smaller than density gives an empty array.
			particles = new short[width * height / density * stride];
			for (int i = 0; i < particles.length; i += stride)
			{
				initParticle(i);
				particles[i + 2] = (short) Math.abs(random.nextInt() % (width + getSpawnRange(i)));
				// Initial y spans the whole height so the screen starts full instead of everything
				// entering from the top.
				particles[i + 3] = (short) Math.abs(random.nextInt() % height);
				// Marks the particle live; updateAndDraw clears this only when respawn is off.
				particles[i + 6] = 1;
			}
		}
	}

	public void setSize(int width, int height)
	{
		this.width = (short) width;
		this.height = (short) height;
	}
	
	/**
	 * 绘制屏幕坐标系
	 */
	public void draw(final GL10 gl)
	{
		if (weatherType != 0)
		{
			// Sunshine uses an animation player and no particle array.
			if (weatherType == 3)
			{
				if (sunshineSprite != null)
				{
					sunshineSprite.draw(gl);
					sunshineSprite.nextFrame(true);
				}
			}
			else
			{
				updateAndDraw(gl);
				if (weatherType == 7) // 闪电
				{
					// Drawn after the particles so the flash covers them.
					drawFlash(gl);
				}
			}
		}
	}

	/**
	 * 绘制世界坐标系中的坐标
	 */
	public void drawRain(final GL10 gl, int x, int y, int w, int h)
	{
		if (weatherType == 4 || weatherType == 7)
		{
			// Drop count scales with area, e.g. a 500x400 rectangle gives 20 drops, placed afresh
			// on every call.
			int density = w * h / 10000;
			for (int i = 0; i < density; i++)
			{
				int drawX = randomRange(x, x + w);
				int drawY = randomRange(y, y + h);

				dropSprite.drawRegion(gl, 0, 0, dropSprite.getWidth(), dropSprite.getHeight(), 0, 
						drawX, drawY, 3, 150, 1.0, 1.0);
				
			}
		}
	}

	public void setRespawn(boolean respawn)
	{
		this.respawn = respawn;
	}

	public void setFlashSize(int w, int h)
	{
		this.flashWidth = (short) w;
		flashHeight = (short) h;
	}

	public void setOffset(int x, int y)
	{
		offsetX = (short) x;
		offsetY = (short) y;
	}
}
