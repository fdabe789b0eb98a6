/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the universal registry of older
 * InstallShield installers. The stand-in reads it from the text file named by the system property
 * "ismp.registry", one product a line: "uuid|version|install location". Without the property
 * nothing is registered.
 */
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class InstallShieldUniversalRegistry {

	public InstallShieldUniversalSoftwareObject[] getSoftwareObjects(String uuid) {
		List<InstallShieldUniversalSoftwareObject> found = new ArrayList<InstallShieldUniversalSoftwareObject>();
		String file = System.getProperty("ismp.registry");
		if (file != null) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						String[] f = line.split("\\|", 3);
						if (f.length == 3 && f[0].trim().equals(uuid)) {
							found.add(new InstallShieldUniversalSoftwareObject(f[1].trim(), f[2].trim()));
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the universal registry " + file, e);
			}
		}
		return found.toArray(new InstallShieldUniversalSoftwareObject[found.size()]);
	}
}
