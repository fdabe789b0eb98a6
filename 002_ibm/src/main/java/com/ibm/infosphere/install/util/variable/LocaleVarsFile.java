package com.ibm.infosphere.install.util.variable;

import com.ibm.infosphere.install.util.CommonLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The file localeVars.properties in the installation directory that holds the variables of
 * VariableManager.setLocaleVar, keyed by their names without the $ signs. Read and write errors
 * are logged.
 */
final class LocaleVarsFile {

	static final String FILE_NAME = "localeVars.properties";

	private LocaleVarsFile() {
	}

	static void set(VariableManager vm, String name, String value) {
		String key = name.startsWith("$") && name.endsWith("$") && name.length() > 1
				? name.substring(1, name.length() - 1) : name;
		String kept = value == null ? "" : value;
		vm.setVar("$" + key + "$", kept);
		File file = file(vm);
		Properties props = load(file);
		props.setProperty(key, kept);
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, "Installer variables kept for the uninstallation");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot write " + file, e);
		}
	}

	static void read(VariableManager vm) {
		for (Map.Entry<Object, Object> entry : load(file(vm)).entrySet()) {
			vm.setVar("$" + entry.getKey() + "$", (String) entry.getValue());
		}
	}

	private static File file(VariableManager vm) {
		return new File(vm.getVar("$USER_INSTALL_DIR$"), FILE_NAME);
	}

	private static Properties load(File file) {
		Properties props = new Properties();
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
}
