/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub.registry): the host's product
 * registry, where installations record their components. The stand-in reads it from the text
 * file named by the system property "ia.registry", one component a line:
 * "uniqueID|version|location". Without the property nothing is registered.
 */
package com.zerog.ia.api.pub.registry;

import com.installshield.product.SoftwareVersion;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProductRegistryService {

	/** The registered component with the criteria's unique ID and the highest version, or null. */
	public Component getNewestComponent(SoftwareObjectSearchCriteria criteria) {
		String file = System.getProperty("ia.registry");
		if (file == null) {
			return null;
		}
		Component newest = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String[] f = line.split("\\|", 3);
					if (f.length == 3 && f[0].trim().equals(criteria.getUniqueID())
							&& (newest == null || new SoftwareVersion(f[1]).compareTo(new SoftwareVersion(newest.getVersion())) > 0)) {
						newest = new Component(f[1].trim(), f[2].trim());
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the product registry " + file, e);
		}
		return newest;
	}
}
