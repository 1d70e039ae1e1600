/*
 * Deletes files and folder trees: deleteSubDirectory and deleteDirectory call each other depth
 * first, so every folder is emptied before it is removed.
 */
package com.sybeza.mobileappshell.util;

import java.io.File;

/** Deleting files and folders. */
public class FileUtil {

	public static boolean deleteFile(File file) {
		return file != null && file.isFile() && file.delete();
	}

	/** Deletes what the folder holds, keeping the folder. */
	public static void deleteSubDirectory(File dir) {
		// listFiles returns null for something that is not a folder, or one that can't be read, so
		// nothing is deleted then; failed deletes are ignored.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) deleteDirectory(f);
			else f.delete();
		}
	}

	public static boolean deleteDirectory(File dir) {
		deleteSubDirectory(dir);
		// Returns false if any child survived, because a folder that is not empty can't be
		// deleted.
		return dir != null && dir.delete();
	}
}
