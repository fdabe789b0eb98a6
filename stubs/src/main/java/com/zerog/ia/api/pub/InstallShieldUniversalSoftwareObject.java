/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): a product that an older
 * InstallShield installer recorded in its universal registry.
 */
package com.zerog.ia.api.pub;

public class InstallShieldUniversalSoftwareObject {

	private final String version;

	private final String installLocation;

	InstallShieldUniversalSoftwareObject(String version, String installLocation) {
		this.version = version;
		this.installLocation = installLocation;
	}

	public String getInstallLocation() {
		return installLocation;
	}

	public String getVersion() {
		return version;
	}
}
