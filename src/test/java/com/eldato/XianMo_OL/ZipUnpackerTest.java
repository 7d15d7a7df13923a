/*
 * Runs both ZipUnpacker entry points on small zips written to a temporary folder, then checks the
 * progress calls, the unpacked files and refused entries. Each start call returns before unpacking
 * finishes. Recorder collects callbacks from the worker thread, and its latch opens on code 2 or
 * 3. For that reason, await must come before any output file is read.
 */
package com.eldato.XianMo_OL;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUnpackerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records each callback as "code msg"; await waits for code 2 or 3. */
	static class Recorder implements ProgressListener
	{
		/**
		 * Synchronized because callbacks arrive on the worker thread while the test thread reads
		 * the list.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public void onProgress(int code, String msg)
		{
			calls.add(code + " " + msg);
			// Codes 2 and 3 both end a run, so either one opens the latch. With a count of one, a
			// later countDown does nothing.
			if (code >= 2)
			{
				done.countDown();
			}
		}

		List<String> await() throws InterruptedException
		{
			// Fails the test if no end code arrives within 10 seconds, rather than blocking.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return calls;
		}
	}

	/** Writes a zip of alternating entry names and contents. */
	private File zip(String... namesAndContents) throws IOException
	{
		File f = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f)))
		{
			for (int i = 0; i < namesAndContents.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				// Names and contents must come in pairs. A name ending in a slash with empty
				// content makes a folder entry.
				out.write(namesAndContents[i + 1].getBytes(UTF_8));
			}
		}
		return f;
	}

	private File sample() throws IOException
	{
		// Four entries: ver.txt first, then a folder, a file inside it, and a top-level file.
		return zip("ver.txt", "v7", "d/", "", "d/a.txt", "alpha", "b.txt", "beta");
	}

	private static void assertUnpacked(File dir) throws IOException
	{
		assertEquals("alpha", Files.readString(new File(dir, "d/a.txt").toPath()));
		assertEquals("beta", Files.readString(new File(dir, "b.txt").toPath()));
		assertEquals("v7", Files.readString(new File(dir, "ver.txt").toPath()));
	}

	@Test
	public void unzipsFileCountingFoldersAndWritingVerLast() throws Exception
	{
		File dir = new File(tmp.getRoot(), "out");
		Recorder r = new Recorder();
		new ZipUnpacker().startUnzip(sample().getPath(), dir.getPath(), r);
		// From a file, the total of 4 entries comes first. The folder counts as processed, and the
		// finished message comes last.
		assertEquals(List.of("0 4", "1 1", "1 2", "1 3", "1 4", "2 解压完成"), r.await());
		assertUnpacked(dir);
	}

	@Test
	public void unzipsStreamLoggingEachEntry() throws Exception
	{
		File dir = new File(tmp.getRoot(), "out");
		Recorder r = new Recorder();
		PrintStream old = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, UTF_8));
		try
		{
			new ZipUnpacker().startStreamUnzip(new FileInputStream(sample()), dir.getPath(), r);
			// From a stream, code 0 carries 3500 rather than the entry count. The folder gets no
			// code 1, so there are three of them but four log lines, one per entry.
			assertEquals(List.of("0 3500", "1 1", "1 2", "1 3", "2 解压完成"), r.await());
		}
		finally
		{
			System.setOut(old);
		}
		assertEquals(4, log.toString(UTF_8).lines().filter(l -> l.startsWith("UpZipThread.run")).count());
		assertUnpacked(dir);
	}

	@Test
	public void entryOutsideDestIsRefusedAndVerLeftUnwritten() throws Exception
	{
		// The second name climbs out of the destination. The output dir is outN/x, so the escape
		// target outN/evil.txt stays inside the temporary folder where it can be checked.
		File evil = zip("ver.txt", "v", "../evil.txt", "bad");
		for (int stream = 0; stream < 2; stream++)
		{
			File dir = new File(tmp.getRoot(), "out" + stream + "/x");
			Recorder r = new Recorder();
			if (stream == 0)
			{
				new ZipUnpacker().startUnzip(evil.getPath(), dir.getPath(), r);
			}
			else
			{
				new ZipUnpacker().startStreamUnzip(new FileInputStream(evil), dir.getPath(), r);
			}
			List<String> calls = r.await();
			assertTrue(calls.get(calls.size() - 1).startsWith("3 "));
			// Both paths end with code 3 and write nothing outside. They also leave ver.txt
			// unwritten, even though it came first.
			assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
			assertFalse(new File(dir, "ver.txt").exists());
		}
	}

	@Test
	public void missingZipOrNullStream() throws Exception
	{
		Recorder r = new Recorder();
		// A missing file reports code 3 as its first call.
		new ZipUnpacker().startUnzip(new File(tmp.getRoot(), "none.zip").getPath(), tmp.getRoot().getPath(), r);
		assertTrue(r.await().get(0).startsWith("3 "));

		Recorder none = new Recorder();
		new ZipUnpacker().startStreamUnzip(null, tmp.getRoot().getPath(), none);
		// A null stream gives no callback at all, so the latch is expected to time out after 300
		// ms.
		assertFalse(none.done.await(300, TimeUnit.MILLISECONDS));
		assertTrue(none.calls.isEmpty());
	}
}
