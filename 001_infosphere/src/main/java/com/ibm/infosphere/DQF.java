package com.ibm.infosphere;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Public DQF reference class. Exposes the version of the DQF.
 */
public final class DQF
{
	/**
	 * Logger for logging error,
	 * debug or info messages
	 */
	final public static Logger LOGGER = LoggerFactory.getLogger(DQF.class);

	/**
	 * Cached after the first successful read. It stays null when the read fails, so every later
	 * call tries to read the file again.
	 */
	private static String version = null;

	/**
	 * Get the current Version of the IA DQF. 
	 * @return current version of DQF as String
	 */
	public static String getVersion() {
		if (version == null) {
			Properties versionFile = new Properties();
			try (InputStream versionStream = DQF.class.getClassLoader()
					.getResourceAsStream("DQFVersion.properties")) {
				// A missing resource gives a null stream, and Properties.load then throws. A
				// missing "version" key makes the replace below throw. Both are caught and logged
				// below.
				versionFile.load(versionStream);
				version = versionFile.getProperty("version");
				// Drops the "-SNAPSHOT" suffix, so "x-SNAPSHOT" is returned as "x".
				version = version.replace("-SNAPSHOT","");
			}
			catch (Exception excp) {
				LOGGER.error("Could not read version file to get DQF version "
						+ excp.getMessage(), excp);
				version = null;
			}
		}
		return version;
	}
}
