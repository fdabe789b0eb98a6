/*
 * Stand-in for the installer host's internals (com.zerog.ia.installer): an install set, the
 * features it installs in the order the installer lists them.
 */
package com.zerog.ia.installer;

import java.util.Vector;

public class InstallSet {

	private final Vector<InstallBundle> features = new Vector<InstallBundle>();

	public InstallSet(String[] shortNames) {
		for (String name : shortNames) {
			features.add(new InstallBundle(name.trim()));
		}
	}

	public Vector<InstallBundle> getFeatures() {
		return features;
	}
}
