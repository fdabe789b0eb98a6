package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * A database to be created in the local DB2 of a DB2 copy, with that copy's command line
 * processor (db2 in its bin directory; on Windows inside a DB2 command window, db2cmd). The
 * commands go to the processor in a file that only the current user can read, since it holds the
 * password, and that is deleted afterwards.
 */
public class LocalDatabase {

	/**
	 * Exit codes of the command line processor from this one on tell of an error.
	 */
	private static final int CLP_ERROR = 4;

	private final String copyLocation;
	private final String dbName;
	private final String user;
	private final String password;

	public LocalDatabase(String copyLocation, String dbName, String user, String password) {
		this.copyLocation = copyLocation;
		this.dbName = dbName;
		this.user = user;
		this.password = password;
	}

	/**
	 * Attaches to the local DB2 instance as the user, creates the database and detaches. Throws
	 * when the command line processor reports an error or cannot be run.
	 */
	public void createDatabase() throws Exception {
		Path commands = Files.createTempFile("createdb", ".clp");
		try {
			Files.write(commands, Arrays.asList("ATTACH USER " + user + " USING " + password + ";",
					"CREATE DATABASE " + dbName + ";", "DETACH;"), StandardCharsets.UTF_8);
			File bin = new File(copyLocation, "bin");
			String[] command = File.separatorChar == '\\'
					? new String[] { new File(bin, "db2cmd").getPath(), "-c", "-w", "-i", "db2", "-tf", commands.toString() }
					: new String[] { new File(bin, "db2").getPath(), "-tf", commands.toString() };
			CommonLogger.log(CommonLogger.LogLevel.INFO, "Creating the database " + dbName + " in the DB2 copy " + copyLocation);
			int exitCode = ProgramRunner.run(null, command);
			if (exitCode >= CLP_ERROR) {
				throw new IOException("The database " + dbName + " could not be created: the DB2 command line processor ended with exit code " + exitCode);
			}
		} finally {
			Files.delete(commands);
		}
	}
}
