/*
 * Extracts a zip stream into destDir on its own thread, reporting through the listener code 0 at
 * start, 1 with the number of files written, 2 on completion and 3 with the exception message on
 * failure. The caller sets input, destDir and listener before start; with a null input nothing
 * happens. Entries ending in ver.txt or ver.bin are held in memory and written only after all
 * other files.
 */
package com.eldato.XianMo_OL;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * 解压zip流文件
 */
class ZipStreamThread extends Thread {

	ZipStreamThread(ZipUnpacker owner) {
		this.owner = owner;
	}

	final ZipUnpacker owner;

	InputStream input;

	ProgressListener listener;

	String destDir;

	private byte[] verBytes;
	private String verName;

	@Override
	public void run() {
		try {
			if (input != null) {
				// A stream gives no entry count up front, so the fixed figure 3500 is sent with
				// code 0.
				listener.onProgress(0, 3500 + "");
				byte[] buffer = new byte[4096];
				int length;
				ZipInputStream zin = new ZipInputStream(input);
				ZipEntry zipEntry = zin.getNextEntry();
				long currentCount = 0;
				while (zipEntry != null) {
					DebugLog.log("UpZipThread", "run", "当前已解压大小" + "=" + currentCount + ",名称" + "=" + zipEntry.getName() + ",是否是目录" + "=" + zipEntry.isDirectory() + ",大小"
							+ "=" + zipEntry.getSize());
					if (!zipEntry.isDirectory()) {
						File f = entryFile(destDir, zipEntry.getName());
						if (!f.getParentFile().exists()) {
							f.getParentFile().mkdirs();
						}
						if (zipEntry.getName().endsWith("ver.txt") || zipEntry.getName().endsWith("ver.bin")) {
							// 记录下来，最后再写
							this.verName = zipEntry.getName();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							while ((length = zin.read(buffer)) != -1) {
								baos.write(buffer, 0, length);
							}
							this.verBytes = baos.toByteArray();
						}
						else {
							OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
							while ((length = zin.read(buffer)) != -1) {
								out.write(buffer, 0, length);
							}
							out.close();
						}
						currentCount++;
						listener.onProgress(1, currentCount + "");
					}
					
					zipEntry = zin.getNextEntry();
				}
				// Writing the version file last means it appears only after every other file
				// succeeded; an exception earlier skips it.
				if(this.verBytes != null){
					File f = entryFile(destDir, this.verName);
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(this.verBytes);
					fos.close();
				}
				zin.close();
				
				listener.onProgress(2, "解压完成");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onProgress(3, e.getMessage());
		}
	}

	/**
	 * Throws for names that resolve outside destDir, such as ones containing ../, by comparing
	 * canonical paths; the added separator stops a sibling like dest2 matching the prefix dest.
	 */
	private static File entryFile(String destDir, String name) throws IOException {
		File f = new File(destDir + "/" + name);
		String base = new File(destDir + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!f.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid zip entry: " + name);
		}
		return f;
	}
}
