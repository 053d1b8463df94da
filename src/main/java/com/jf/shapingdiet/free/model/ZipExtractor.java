/*
 * Unpacks each entry of a zip file into one folder, using the entry's name as the file name there.
 * Data is copied 2048 bytes at a time. The Cancellable is checked before each entry and each
 * chunk, and a null one never cancels.
 */
package com.jf.shapingdiet.free.model;

import com.jf.shapingdiet.free.backup.Cancellable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {

	private String zipPath;
	private String folder;

	public ZipExtractor(String zipPath, String folder) {
		this.zipPath = zipPath;
		this.folder = folder;
	}

	public void extract(Cancellable cancellable) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			byte data[] = new byte[2048];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null && (cancellable == null || !cancellable.isCancelled())) {
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(folder, entry.getName())));
				int count;
				// read returns -1 at the end of the current entry, not of the whole archive, so
				// the outer loop moves on to the next entry.
				while ((count = in.read(data, 0, 2048)) != -1 && (cancellable == null || !cancellable.isCancelled())) {
					out.write(data, 0, count);
				}
				out.close();
			}
			in.close();
		}
		catch (IOException e) {
			// The IOException is rethrown unchanged, even though extract declares no checked
			// exception.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
