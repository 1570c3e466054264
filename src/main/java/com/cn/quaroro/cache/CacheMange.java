/*
 * Measures and empties the app's internal cache directory by walking it recursively. Both walks
 * treat anything that listFiles cannot list as a plain file.
 */
package com.cn.quaroro.cache;

import android.content.Context;

import java.io.File;

/**
 * Size and cleaning of the app's cache folder.
 */
public class CacheMange {

	/** The folder's size as text: B under 1 KB, then KB, then MB. */
	public static String getCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// For example, 1536 bytes is not under 1024 but is under 1048576, so it reads 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024.0);
		}
		return String.format("%.2fMB", size / (1024.0 * 1024.0));
	}

	/** Deletes what the cache folder holds; the folder itself stays. */
	public static void cleanInternalCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	/**
	 * Returns a file's length, or for a directory the sum over its children. An empty directory
	 * counts 0, because its array is empty rather than null.
	 */
	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File child : files) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * Children are deleted first because File.delete removes a directory only once it is empty.
	 */
	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
