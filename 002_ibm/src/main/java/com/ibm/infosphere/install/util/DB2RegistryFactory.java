package com.ibm.infosphere.install.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one registry of each kind for the whole installation, so what a registry keeps is
 * shared by all its users.
 */
public class DB2RegistryFactory {

	private static final Map<Class<?>, DB2ProductRegistry> registries = new HashMap<Class<?>, DB2ProductRegistry>();

	/**
	 * The registry of the given kind, made on the first call.
	 */
	public static synchronized <T extends DB2ProductRegistry> T getDB2Registry(Class<T> kind) {
		DB2ProductRegistry registry = registries.get(kind);
		if (registry == null) {
			try {
				registry = kind.newInstance();
			} catch (InstantiationException e) {
				throw new IllegalArgumentException("Cannot make the DB2 registry " + kind.getName(), e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot make the DB2 registry " + kind.getName(), e);
			}
			registries.put(kind, registry);
		}
		return kind.cast(registry);
	}
}
