package com.ibm.infosphere.install.util;

import java.io.File;
import java.util.List;

/**
 * The DB2 profile registry of a DB2 copy, read with the copy's db2set (in its bin directory).
 */
public class DB2Set {

	/**
	 * Where a profile variable is set, with the db2set option that reads it there.
	 */
	public enum PropertyScope {
		/** the global profile of the copy */
		G("-g");

		private final String option;

		PropertyScope(String option) {
			this.option = option;
		}
	}

	private final String copyLocation;

	private DB2Set(String copyLocation) {
		this.copyLocation = copyLocation;
	}

	/**
	 * The profile registry of the copy in the given location.
	 */
	public static DB2Set getInstance(String copyLocation) {
		return new DB2Set(copyLocation);
	}

	/**
	 * The value of the profile variable in the scope (db2set -g NAME prints it), or null when it
	 * is not set or db2set cannot tell.
	 */
	public String getProperty(String name, PropertyScope scope) {
		try {
			List<String> lines = ProgramRunner.output(new File(copyLocation, "bin" + File.separator + "db2set").getPath(),
					scope.option, name);
			if (!lines.isEmpty() && lines.get(0).trim().length() > 0) {
				return lines.get(0).trim();
			}
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The DB2 profile variable " + name + " of " + copyLocation
					+ " could not be read: " + e.getMessage());
		}
		return null;
	}
}
