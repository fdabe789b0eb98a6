package com.ibm.infosphere.install.util;

import java.io.IOException;

/**
 * Registers a licence with DB2's licence tool (db2licm of a DB2 copy) and takes it away again.
 * What the tool answers decides: it may refuse a licence, and its exit code says so.
 */
public class DB2LicenseKeysManager {

	private final String licence;

	private final String db2licm;

	/**
	 * @param licence the licence file to add, or the product identifier of the licence to remove
	 * @param db2licm the path of the licence tool
	 */
	public DB2LicenseKeysManager(String licence, String db2licm) {
		this.licence = licence;
		this.db2licm = db2licm;
	}

	/**
	 * Adds the licence file (db2licm -a); returns the tool's exit code, 0 when it took the licence.
	 */
	public int add() throws IOException, InterruptedException {
		return ProgramRunner.run(null, db2licm, "-a", licence);
	}

	/**
	 * Removes the licence of the product (db2licm -r); returns the tool's exit code.
	 */
	public int remove() throws IOException, InterruptedException {
		return ProgramRunner.run(null, db2licm, "-r", licence);
	}
}
