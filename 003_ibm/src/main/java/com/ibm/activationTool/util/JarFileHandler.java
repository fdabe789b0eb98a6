package com.ibm.activationTool.util;

import com.ibm.infosphere.install.util.CommonLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Unpacks an archive (jar or zip) such as an activation kit.
 */
public class JarFileHandler implements CommonLogger.ILogLevel {

	/**
	 * Extracts the archive into a new temporary directory and returns that directory. A file that
	 * is not a readable archive is logged and gives the directory empty.
	 */
	public File extract(String jarPath) {
		File temp = new File(System.getProperty("java.io.tmpdir"), "activationKit" + System.nanoTime());
		temp.mkdirs();
		try {
			JarFile jar = new JarFile(jarPath);
			try {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					File file = new File(temp, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					InputStream in = jar.getInputStream(entry);
					try {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} finally {
						in.close();
					}
				}
			} finally {
				jar.close();
			}
			CommonLogger.log(DEBUG, jarPath + " extracted to " + temp);
		} catch (IOException e) {
			CommonLogger.log(ERR, jarPath + " is not a valid archive", e);
		}
		return temp;
	}
}
