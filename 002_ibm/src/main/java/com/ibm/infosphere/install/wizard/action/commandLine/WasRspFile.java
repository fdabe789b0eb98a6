package com.ibm.infosphere.install.wizard.action.commandLine;

import java.io.File;
import java.io.IOException;

/**
 * Helper class for working with Websphere response files
 * 
 *
 */
public class WasRspFile extends WasRelatedRspFile {
	/**
	 * Handle a single name/value entry of the product response file
	 * @param name
	 * @param value
	 */
	@Override
	protected void addressTag(String name, String value) {
		//getting rid of extra quotes on the value, if present
		String realLocation = value.startsWith("\"") ? value.substring(
				1, value.length() - 1) : value;
		// Only "-OPT installLocation" (exact case) is used, and other lines are ignored. A value
		// of "/opt/x" in quotes becomes /opt/x.
		if ("-OPT installLocation".equals(name)) {
			setInstallLocation(realLocation);
			setWasLocation(realLocation);
		}
		
	}

	/**
	 * Constructor
	 *  
	 * @param rspFile a file containing the response file from the product
	 * @throws IOException if working with file fails 
	 */
	public WasRspFile(File rspFile) throws IOException {
		// The file is parsed at construction time, so the install location is ready once this
		// returns.
		setRspFile(rspFile);
		parseRsp();
	}
}
