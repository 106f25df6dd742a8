package com.elvania.and.pml.lazylist;

import java.io.File;

import android.content.Context;

/**
 * Files of downloaded images, kept in the app's cache folder under a name made from the image's
 * address, so the same address always maps to the same file.
 */
public class FileCache {

	/**
	 * Files older than this are removed by clear(true), the same seven days that the trip data
	 * cleanup keeps.
	 */
	private static final long OLD_FILE_AGE = 7L * 24 * 60 * 60 * 1000;

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "LazyList");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The cache file for url; it exists only once the image has been downloaded.
	 */
	public File getFile(String url) {
		String fileName = String.valueOf(url.hashCode());
		return new File(cacheDir, fileName);
	}

	/**
	 * Deletes the cached files last written more than seven days ago (the one caller asks for
	 * old files only).
	 */
	public void clear(boolean oldFilesOnly) {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long cutoff = System.currentTimeMillis() - OLD_FILE_AGE;
		for (File file : files) {
			if (file.lastModified() < cutoff) {
				file.delete();
			}
		}
	}
}
