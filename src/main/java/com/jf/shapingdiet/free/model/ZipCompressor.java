/*
 * Packs a list of files into one zip archive at a fixed path, each entry named by the text after
 * the last slash of its path and tagged with the same comment as the archive. Cancellation stops
 * copying in the middle of the current entry and skips the remaining files, and the archive
 * streams are still closed.
 */
package com.jf.shapingdiet.free.model;

import android.util.Log;

import com.jf.shapingdiet.free.backup.Cancellable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor {
	
	private String[] files;
	private String outputPath;
	
	public ZipCompressor(String[] files, String outputPath) {
		this.files = files;
		this.outputPath = outputPath;
	}

	public void compress(String comment, Cancellable cancellable) {
		try (FileOutputStream dest = new FileOutputStream(outputPath);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
		    out.setComment(comment);
		    byte data[] = new byte[2048];

		    for(int i = 0; i < files.length; i++) {
		      Log.v("Compress", "Adding: " + files[i]);
		      
		      FileInputStream fi = new FileInputStream(files[i]);
		      try (BufferedInputStream origin = new BufferedInputStream(fi, 2048)) {

		        // Two inputs with the same base name give a ZipException from putNextEntry, which
		        // is rethrown like any other IOException.
		        ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
		        entry.setComment(comment);
		        out.putNextEntry(entry);
		      
		        int count;
		        while((count = origin.read(data, 0, 2048)) != -1 && (cancellable == null || !cancellable.isCancelled())) {
		           out.write(data, 0, count);
		        }
		      }
		      
		      // Checked after the current input has been closed.
		      if(cancellable != null && cancellable.isCancelled()) break;
		    }
		}
		catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
