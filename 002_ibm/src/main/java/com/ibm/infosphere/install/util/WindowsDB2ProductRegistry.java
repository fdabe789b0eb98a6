package com.ibm.infosphere.install.util;

import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.util.ArrayList;
import java.util.List;

/**
 * The DB2 copies on Windows, as DB2 registers them in the Windows registry, read through the
 * installer host's Win32RegistryService. Under HKEY_LOCAL_MACHINE\SOFTWARE\IBM\DB2\InstalledCopies
 * each copy has a key named by its copy name, with the values "DB2 Path Name" (its location),
 * "Version" and "Installed By"; below it the keys Products and Features hold one key a product
 * or feature, named by its response file ID, with the value "Version".
 */
public class WindowsDB2ProductRegistry extends DB2ProductRegistry {

	/**
	 * The hive HKEY_LOCAL_MACHINE as Win32RegistryService numbers it.
	 */
	private static final int HKEY_LOCAL_MACHINE = 4;

	private static final String COPIES_KEY = "SOFTWARE\\IBM\\DB2\\InstalledCopies";

	@Override
	public DB2Component[] getCopies() {
		List<DB2Component> copies = new ArrayList<DB2Component>();
		try {
			Win32RegistryService registry = registry();
			if (registry.keyExists(HKEY_LOCAL_MACHINE, COPIES_KEY)) {
				for (String copyName : registry.getSubkeyNames(HKEY_LOCAL_MACHINE, COPIES_KEY)) {
					String key = COPIES_KEY + "\\" + copyName;
					WindowsDB2Copy copy = new WindowsDB2Copy();
					copy.setName(copyName);
					copy.setInstallLocation(registry.getStringValue(HKEY_LOCAL_MACHINE, key, "DB2 Path Name", false));
					copy.setVersion(new SoftwareVersion(registry.getStringValue(HKEY_LOCAL_MACHINE, key, "Version", false)));
					copy.setUser(registry.getStringValue(HKEY_LOCAL_MACHINE, key, "Installed By", false));
					copy.setExisting(true);
					copies.add(copy);
				}
			}
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The DB2 copies could not be read from the Windows registry: " + e.getMessage());
		}
		return copies.toArray(new DB2Component[copies.size()]);
	}

	@Override
	protected DB2Component[] readProducts(DB2Component copy) {
		return components(copy, "Products");
	}

	@Override
	protected DB2Component[] readFeatures(DB2Component copy) {
		return components(copy, "Features");
	}

	private DB2Component[] components(DB2Component copy, String kind) {
		List<DB2Component> found = new ArrayList<DB2Component>();
		String key = COPIES_KEY + "\\" + copy.getName() + "\\" + kind;
		try {
			Win32RegistryService registry = registry();
			if (registry.keyExists(HKEY_LOCAL_MACHINE, key)) {
				for (String id : registry.getSubkeyNames(HKEY_LOCAL_MACHINE, key)) {
					DB2Component component = new DB2Component();
					component.setName(id);
					component.setInstallLocation(copy.getInstallLocation());
					component.setVersion(new SoftwareVersion(registry.getStringValue(HKEY_LOCAL_MACHINE, key + "\\" + id, "Version", false)));
					component.setExisting(true);
					found.add(component);
				}
			}
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The " + kind + " of the DB2 copy " + copy.getName()
					+ " could not be read from the Windows registry: " + e.getMessage());
		}
		return found.toArray(new DB2Component[found.size()]);
	}

	/**
	 * The host's registry service.
	 */
	private static Win32RegistryService registry() throws Exception {
		return (Win32RegistryService) ServiceProxy.getInstance().invoke("getService", Win32RegistryService.class);
	}
}
