package com.branerix.install.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Finds files in a folder tree.
 */
public class FileFinder {

	/**
	 * @param dir - the folder to search
	 * @param filter - the files to take
	 * @param depth - how many levels of subfolders to search, -1 for all
	 * @return the files found, never null
	 */
	public static File[] listFilesAsArray(File dir, FilenameFilter filter, int depth) {
		Vector<File> files = new Vector<File>();
		listFiles(dir, filter, depth, files);
		return files.toArray(new File[files.size()]);
	}

	private static void listFiles(File dir, FilenameFilter filter, int depth, Vector<File> files) {
		File[] entries = dir.listFiles();
		if (entries == null) {
			return;
		}
		for (File entry : entries) {
			if (entry.isDirectory()) {
				if (depth != 0) {
					listFiles(entry, filter, depth - 1, files);
				}
			} else if (filter == null || filter.accept(dir, entry.getName())) {
				files.addElement(entry);
			}
		}
	}
}
