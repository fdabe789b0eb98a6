/*
 * Stand-in for the installer host's API (com.installshield.wizard.service.file): the host's file
 * service, reached by method name through the plug-ins' IAService.
 */
package com.installshield.wizard.service.file;

import java.io.File;

public class FileService {

	public boolean isDirectoryWritable(String directory) {
		File dir = new File(directory);
		return dir.isDirectory() && dir.canWrite();
	}
}
