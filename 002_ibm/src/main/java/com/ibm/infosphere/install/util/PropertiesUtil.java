package com.ibm.infosphere.install.util;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps values that an uninstall needs from the install in a properties file in the installation
 * directory ($USER_INSTALL_DIR$), installProperties.properties unless another name is given. Read
 * and write errors are logged.
 */
public class PropertiesUtil {

	private static final String FILE_NAME = "installProperties.properties";

	private final String fileName;

	public PropertiesUtil() {
		this(FILE_NAME);
	}

	public PropertiesUtil(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Stores each "key=value" pair (split at the first '='), replacing an earlier value of the
	 * key.
	 */
	public void addProperties(String[] keyValuePairs) {
		Properties props = load();
		for (String pair : keyValuePairs) {
			int i = pair.indexOf('=');
			props.setProperty(pair.substring(0, i), pair.substring(i + 1));
		}
		store(props);
	}

	/**
	 * The stored value of the key, or null.
	 */
	public String getProperty(String key) {
		return load().getProperty(key);
	}

	/**
	 * All stored keys with their values.
	 */
	public Properties getProperties() {
		return load();
	}

	public void removeProperties(String[] keys) {
		Properties props = load();
		for (String key : keys) {
			props.remove(key);
		}
		store(props);
	}

	private File getFile() {
		return new File(VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$"), fileName);
	}

	private Properties load() {
		Properties props = new Properties();
		File file = getFile();
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot read " + file, e);
			}
		}
		return props;
	}

	private void store(Properties props) {
		File file = getFile();
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot write " + file, e);
		}
	}
}
