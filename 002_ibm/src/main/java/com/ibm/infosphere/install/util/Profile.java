package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * An installation profile: a directory that sets up one product image. It holds
 * <ul>
 * <li>features.properties - the feature definitions, each key becoming an installer variable</li>
 * <li>license/ - the license agreement files</li>
 * <li>precheck/ - the operating system prerequisite definitions</li>
 * <li>an optional *.sys file - the license signature file for usage tracking</li>
 * <li>optional *.rsp files - response files used when none is given on the command line</li>
 * </ul>
 * The profile last loaded with getInstance(File) is the one getInstance() returns.
 */
public class Profile {

	private static Profile instance = null;

	private final File directory;

	private Profile(File directory) {
		this.directory = directory;
	}

	/**
	 * Loads the profile in the given directory; later calls of getInstance() return it.
	 */
	public static synchronized Profile getInstance(File directory) {
		instance = new Profile(directory);
		return instance;
	}

	/**
	 * The profile last loaded, or null when none was.
	 */
	public static synchronized Profile getInstance() {
		return instance;
	}

	public File getFeatureDefinitionFile() {
		return new File(directory, "features.properties");
	}

	public File getLiceseDir() {
		return new File(directory, "license");
	}

	public File getPreCheckFile() {
		return new File(directory, "precheck");
	}

	/**
	 * The first *.sys file of the profile in name order, or null when it has none.
	 */
	public File getSYSFile() {
		File[] files = listFiles(".sys");
		return files.length == 0 ? null : files[0];
	}

	/**
	 * The *.rsp files of the profile in name order.
	 */
	public File[] getCommandLineRspFile() {
		return listFiles(".rsp");
	}

	private File[] listFiles(final String extension) {
		File[] files = directory.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isFile() && f.getName().toLowerCase().endsWith(extension);
			}
		});
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
}
