package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.IOException;

/**
 * The DB2 administration server (DAS) on Unix, as the DB2 global registry records it (db2greg
 * -dump): I,DAS,&lt;VRMF&gt;,&lt;DAS user&gt;,&lt;DAS directory&gt;,&lt;copy path&gt;. It is stopped with
 * db2admin in its DAS directory and dropped with dasdrop in the instance directory of its copy.
 */
public class DB2AdministrationServerViper {

	private final String userName;

	private final String dasDirectory;

	private final String copyLocation;

	private DB2AdministrationServerViper(String[] record) {
		userName = record[3];
		dasDirectory = record.length > 4 ? record[4] : "";
		copyLocation = record.length > 5 ? record[5] : "";
	}

	/**
	 * The DAS of DB2 version 8, or null when there is none.
	 */
	public static DB2AdministrationServerViper getInstance() {
		for (String[] record : UnixDB2V8ProductRegistry.records("I")) {
			if ("DAS".equals(record[1]) && record[2].startsWith("8.")) {
				return new DB2AdministrationServerViper(record);
			}
		}
		return null;
	}

	/**
	 * The DAS of the copy in the given location, or null when it has none.
	 */
	public static DB2AdministrationServerViper getInstance(String copyLocation) {
		for (String[] record : UnixDB2V8ProductRegistry.records("I")) {
			if ("DAS".equals(record[1]) && record.length > 5 && new File(record[5]).equals(new File(copyLocation))) {
				return new DB2AdministrationServerViper(record);
			}
		}
		return null;
	}

	/**
	 * The user the DAS runs as; on Unix it is also the name of the DAS.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Stops the DAS (db2admin stop); returns its exit code.
	 */
	public int stop() throws IOException, InterruptedException {
		return ProgramRunner.run(null, new File(dasDirectory, "bin/db2admin").getPath(), "stop");
	}

	/**
	 * Drops the DAS (dasdrop of its copy); returns its exit code.
	 */
	public int drop() throws IOException, InterruptedException {
		return ProgramRunner.run(null, new File(copyLocation, "instance/dasdrop").getPath());
	}
}
