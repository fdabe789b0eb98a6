/*
 * Stand-in for the installer host's internals (com.zerog.ia.installer): the installer project
 * being run. The stand-in host reads its default install set from the system property
 * "ia.features" (feature short names, comma separated); without it no installer is loaded.
 */
package com.zerog.ia.installer;

public class Installer {

	private final InstallSet defaultInstallSet;

	private Installer(InstallSet defaultInstallSet) {
		this.defaultInstallSet = defaultInstallSet;
	}

	static Installer load() {
		String features = System.getProperty("ia.features");
		return features == null ? null : new Installer(new InstallSet(features.split(",")));
	}

	public InstallSet getDefaultInstallSet() {
		return defaultInstallSet;
	}
}
