package com.ibm.infosphere.install.util;

import com.installshield.product.SoftwareVersion;

import java.io.File;

/**
 * One piece of an installed DB2: a copy (an installation of DB2 in one location), or a product or
 * feature installed in a copy. The DB2 product registries fill it in; the selection panel also
 * builds one for a copy that is still to be installed.
 */
public class DB2Component {

	/**
	 * The flag file that a copy bundled with an installation of this product holds in its install
	 * location; its property warehouse.installLocation names that installation.
	 */
	private static final String DWE_FILE = "warehouse.ast";

	private String name;

	private String installLocation;

	private String user;

	private SoftwareVersion version;

	private boolean existing;

	/**
	 * The copy name, or the response file ID of a product or feature (such as
	 * ENTERPRISE_SERVER_EDITION). A copy on Unix has no name of its own: its name is its location.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The directory of the copy (for a product or feature: of the copy it belongs to).
	 */
	public String getInstallLocation() {
		return installLocation;
	}

	public void setInstallLocation(String installLocation) {
		this.installLocation = installLocation;
	}

	/**
	 * The user who installed the copy.
	 */
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public SoftwareVersion getVersion() {
		return version;
	}

	public void setVersion(SoftwareVersion version) {
		this.version = version;
	}

	/**
	 * True for a copy that is installed, false for one still to be installed.
	 */
	public boolean isExisting() {
		return existing;
	}

	public void setExisting(boolean existing) {
		this.existing = existing;
	}

	/**
	 * The path of the copy's flag file (DWE_FILE in its install location) when the copy holds one,
	 * that is, when the copy is bundled with an installation of this product; null otherwise.
	 */
	public String getDweFile() {
		File flagFile = new File(installLocation, DWE_FILE);
		return flagFile.isFile() ? flagFile.getPath() : null;
	}

	/**
	 * The name, location and version, as the installer shows a copy.
	 */
	@Override
	public String toString() {
		return name + " (" + installLocation + ", " + version + ")";
	}
}
