/*
 * Writes a zip archive with one entry per existing input file, each named by the file's name
 * alone. Returns false when opening or writing fails, and true otherwise, including when inputs
 * are missing or the array is empty.
 */
package com.melratec.game.security;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipHelper {
	public static boolean zipFiles(File[] file, File outputFile) {
		FileInputStream fis = null;
		ZipOutputStream ZOS =null;
		boolean success = true;
		try {
			byte[] buffer = new byte[1024];
			ZOS = new ZipOutputStream(new FileOutputStream(
					outputFile));
			for (int i = 0; i < file.length; i++) {
				// files that don't exist are skipped
				if (file[i].exists()) {
					try {
						fis = new FileInputStream(file[i]);
						// Entries carry no directory part, so two files with the same name give a
						// duplicate-entry ZipException and the call returns false.
						ZOS.putNextEntry(new ZipEntry(file[i].getName()));
						int length;
						// Copies each file in chunks of up to 1024 bytes until read reports no
						// more data.
						while ((length = fis.read(buffer, 0, 1024)) > 0) {
							ZOS.write(buffer, 0, length);
						}
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (Exception e) {
								Log.w("ZipHelper" , "CreateZipFiles: " + e.getMessage());
							}
						}
					}

				}
			}
			ZOS.flush();

		} catch (FileNotFoundException e) {
			Log.w("ZipHelper" , "CreateZipFiles: " + e.getMessage());
			success = false;
		} catch (IOException e) {
			Log.w("ZipHelper" , "CreateZipFiles: " + e.getMessage());
			success = false;
		} finally {
			if (ZOS != null) {
				try {
					// Closing also writes the archive's closing structure, so the output is only a
					// complete zip once this step runs.
					ZOS.close();
				} catch (Exception e) {
					Log.w("ZipHelper" , "CreateZipFiles: " + e.getMessage());
				}
			}

		}
		return success;
	}
}
