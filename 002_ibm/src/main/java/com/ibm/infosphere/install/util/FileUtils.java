package com.ibm.infosphere.install.util;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * Helpers for file paths typed by the user or given by the installer.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * The path with the file separator at its end, added only when missing: "/home/u" gives
	 * "/home/u/".
	 */
	public static String appendFileSeparatorSuffix(String path) {
		if (path.endsWith(File.separator)) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * Whether the text can name a file in a directory on this system: an absolute path with a
	 * parent directory, holding no character the system forbids in file names. The file system
	 * is not looked at.
	 */
	public static boolean isDirectoryPathValid(String path) {
		File file = new File(path);
		if (!file.isAbsolute() || file.getParentFile() == null) {
			return false;
		}
		try {
			Paths.get(path);
		} catch (InvalidPathException e) {
			return false;
		}
		return true;
	}

	/**
	 * The path with each backslash replaced by a forward slash, the separator every system
	 * accepts in properties files and scripts: "C:\IBM\ISW" gives "C:/IBM/ISW".
	 */
	public static String replaceFileSeparator(String path) {
		return path.replace('\\', '/');
	}
}
