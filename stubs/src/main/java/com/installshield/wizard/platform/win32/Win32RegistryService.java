/*
 * Stand-in for the installer host's API (com.installshield.wizard.platform.win32): the Windows
 * registry service. There is no Windows registry here, so the stand-in keeps one in a folder
 * named by the system property "win32.registry": <folder>/<hive number>/<key path>/ is a key,
 * and values.properties in a key's folder holds its string values. Without the property the
 * registry is empty.
 */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Win32RegistryService {

	private File keyFolder(int hive, String key) {
		String root = System.getProperty("win32.registry");
		if (root == null) {
			return null;
		}
		return new File(new File(root, String.valueOf(hive)), key.replace('\\', File.separatorChar).replace('/', File.separatorChar));
	}

	public boolean keyExists(int hive, String key) throws ServiceException {
		File folder = keyFolder(hive, key);
		return folder != null && folder.isDirectory();
	}

	/** The names of the key's subkeys (the sub-folders of its folder), sorted. */
	public String[] getSubkeyNames(int hive, String key) throws ServiceException {
		if (!keyExists(hive, key)) {
			throw new ServiceException("Registry key not found: " + key);
		}
		List<String> names = new ArrayList<String>();
		for (File f : keyFolder(hive, key).listFiles()) {
			if (f.isDirectory()) {
				names.add(f.getName());
			}
		}
		Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}

	/** The flag of the host's call is not used by the stand-in. */
	public String getStringValue(int hive, String key, String name, boolean flag) throws ServiceException {
		if (!keyExists(hive, key)) {
			throw new ServiceException("Registry key not found: " + key);
		}
		Properties values = new Properties();
		File file = new File(keyFolder(hive, key), "values.properties");
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					values.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new ServiceException(e.getMessage());
			}
		}
		String value = values.getProperty(name);
		if (value == null) {
			throw new ServiceException("Registry value not found: " + key + "\\" + name);
		}
		return value;
	}
}
