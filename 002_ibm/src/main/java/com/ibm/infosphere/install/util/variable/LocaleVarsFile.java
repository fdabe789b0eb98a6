package com.ibm.infosphere.install.util.variable;

import com.ibm.infosphere.install.util.PropertiesUtil;

import java.util.Map;

/**
 * The file localeVars.properties in the installation directory that holds the variables of
 * VariableManager.setLocaleVar, keyed by their names without the $ signs.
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
		new PropertiesUtil(FILE_NAME).addProperties(new String[] { key + "=" + kept });
	}

	static void read(VariableManager vm) {
		for (Map.Entry<Object, Object> entry : new PropertiesUtil(FILE_NAME).getProperties().entrySet()) {
			vm.setVar("$" + entry.getKey() + "$", (String) entry.getValue());
		}
	}
}
