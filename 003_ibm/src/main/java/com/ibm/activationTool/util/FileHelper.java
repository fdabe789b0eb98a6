package com.ibm.activationTool.util;

import java.io.File;

/**
 * File operations of the activation tool.
 */
public class FileHelper {

	/**
	 * Deletes a file, or a directory with everything in it. True when nothing is left.
	 */
	public static boolean deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return dir.delete() || !dir.exists();
	}
}
