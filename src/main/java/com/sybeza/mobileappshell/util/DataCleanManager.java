/*
 * Empties the app's cache, external cache, databases, shared_prefs and files folders through
 * FileUtil, keeping the folders themselves.
 */
package com.sybeza.mobileappshell.util;

import android.content.Context;

import java.io.File;

/** Clears what the app keeps on the phone: caches, databases, preferences and files. */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		FileUtil.deleteSubDirectory(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable;
		// deleteSubDirectory skips a null folder.
		FileUtil.deleteSubDirectory(context.getExternalCacheDir());
		// The app's data folder is the files folder's parent, which is where databases and
		// shared_prefs sit.
		File dataDir = context.getFilesDir().getParentFile();
		FileUtil.deleteSubDirectory(new File(dataDir, "databases"));
		FileUtil.deleteSubDirectory(new File(dataDir, "shared_prefs"));
		FileUtil.deleteSubDirectory(context.getFilesDir());
	}
}
