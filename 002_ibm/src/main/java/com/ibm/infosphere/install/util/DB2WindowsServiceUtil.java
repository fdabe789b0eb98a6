package com.ibm.infosphere.install.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The DB2 instances on Windows, each of which runs as a Windows service named after it.
 */
public class DB2WindowsServiceUtil {

	private static final String DEFAULT_INSTANCE_NAME = "DB2";

	/**
	 * A name for a new instance that no instance of any DB2 copy uses, ignoring case: DB2, or else
	 * DB2 with the first free two-digit number (DB201, DB202, ...).
	 */
	public static String getAvailableInstanceName() {
		Set<String> used = new HashSet<String>();
		DB2ProductRegistry registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
		for (DB2Component copy : registry.getCopies()) {
			for (DB2InstanceViper instance : DB2InstanceViper.getInstances(copy.getInstallLocation())) {
				used.add(instance.getName().toUpperCase());
			}
		}
		String name = DEFAULT_INSTANCE_NAME;
		for (int i = 1; used.contains(name.toUpperCase()); i++) {
			name = DEFAULT_INSTANCE_NAME + (i < 10 ? "0" + i : String.valueOf(i));
		}
		return name;
	}
}
