/*
 * Runs one command picked by the first argument: unzip a ZIP file, unzip the same kind of file
 * read as a stream, or draw a weather type for a given number of frames. Any other word does
 * nothing. Unzip progress prints as its code and message.
 */
import java.io.FileInputStream;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.ProgressListener;
import com.eldato.XianMo_OL.WeatherParticles;
import com.eldato.XianMo_OL.ZipUnpacker;

/**
 * Does the game's part: unzip ZIP DIR, unzip-stream ZIP DIR, or weather TYPE FRAMES.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		ProgressListener listener = (code, msg) -> System.out.println(code + " " + msg);
		if (args[0].equals("unzip"))
		{
			new ZipUnpacker().startUnzip(args[1], args[2], listener);
		}
		else if (args[0].equals("unzip-stream"))
		{
			new ZipUnpacker().startStreamUnzip(new FileInputStream(args[1]), args[2], listener);
		}
		else if (args[0].equals("weather"))
		{
			// Stands in for the GL surface's GL10: every call does nothing.
			GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, a) -> null);
			int type = Integer.parseInt(args[1]);
			WeatherParticles weather = new WeatherParticles();
			weather.setSize(800, 480);
			weather.setFlashSize(800, 480);
			// The type is set after both sizes, as the tests do.
			weather.setWeatherType(type);
			for (int frame = Integer.parseInt(args[2]); frame > 0; frame--)
			{
				weather.draw(gl);
				// Types 4 and 7 already draw rain lines in draw. This call adds drops inside a 200
				// by 100 area at the top left, 200*100/10000 = 2 of them.
				if (type == 4 || type == 7)
				{
					weather.drawRain(gl, 0, 0, 200, 100);
				}
				// About 25 frames a second.
				Thread.sleep(40);
			}
		}
	}
}
