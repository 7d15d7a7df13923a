/*
 * Extracts a zip file from disk into a directory on a new thread, or hands a zip stream to
 * ZipStreamThread. startUnzip stores source, destination and listener in fields that run then
 * reads. run opens the archive twice: first to count entries for the progress total, then to write
 * each file, putting off any ver.txt or ver.bin entry until the rest are written. Progress codes
 * match the stream path: 0 total, 1 running count, 2 done, 3 error message.
 */
package com.eldato.XianMo_OL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUnpacker implements Runnable
{	
	private ProgressListener listener;
	private String sourcePath;
	private String destDir;
	private ZipEntry verEntry;
	
	public void startStreamUnzip(InputStream dataStream, String destDir, ProgressListener listener)
	{
		ZipStreamThread zip = new ZipStreamThread(this);
		zip.input = dataStream;
		zip.destDir = destDir;
		zip.listener = listener;
		zip.start();
	}
	
	public void startUnzip(String sourcePath, String destDir, ProgressListener listener)
	{
		// Clears a version entry left from an earlier run.
		verEntry = null;
		this.sourcePath = sourcePath;
		this.destDir = destDir;
		this.listener = listener;
		new Thread(this).start();
		
	}

	@Override
	public void run()
	{
		try
		{
			long totalCount = 0;
			long currentCount = 0;
			// First pass only counts entries, directories included, so the total matches the
			// per-entry count below.
			ZipFile countFile = new ZipFile(new File(sourcePath));
			Enumeration enumeration = countFile.entries();
			while (enumeration.hasMoreElements())
			{
				totalCount++;
				enumeration.nextElement();
			}
			countFile.close();
			listener.onProgress(0, totalCount + "");
			ZipFile zipFile = new ZipFile(new File(sourcePath));
			enumeration = zipFile.entries();
			byte[] buffer = new byte[4096];
			while (enumeration.hasMoreElements())
			{
				// Counted before the directory check so the last report equals the total.
				currentCount++;
				listener.onProgress(1, currentCount + "");
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				if (entry.isDirectory())
					continue;
				File f = entryFile(destDir, entry.getName());
				if (!f.getParentFile().exists())
				{
					f.getParentFile().mkdirs();
				}
				if (entry.getName().endsWith("ver.txt") || entry.getName().endsWith("ver.bin"))
				{
					// Only the last matching entry is kept; it is written after the loop.
					verEntry = entry;
				}
				else
				{
					OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
					InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
					int length = 0;
					while ((length = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, length);
					}
					in.close();
					out.close();
				}
			}
			// ver文件放到最后写
			if (verEntry != null)
			{
				File f = entryFile(destDir, verEntry.getName());
				OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
				InputStream in = new BufferedInputStream(zipFile.getInputStream(verEntry));
				int length = 0;
				while ((length = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, length);
				}
				in.close();
				out.close();
			}
			zipFile.close();
			listener.onProgress(2, "解压完成");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			listener.onProgress(3, e.getMessage());
		}
	}

	/**
	 * Same canonical-path check as in ZipStreamThread; the thrown exception ends the run with code
	 * 3.
	 */
	private static File entryFile(String destDir, String name) throws IOException
	{
		File f = new File(destDir + "/" + name);
		String base = new File(destDir + "/").getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		if (!f.getCanonicalPath().startsWith(base))
		{
			throw new IOException("Invalid zip entry: " + name);
		}
		return f;
	}
}
