package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.IOException;

/**
 * A DB2 instance on Unix: root stops and drops it with the programs in the instance directory
 * of its copy, db2istop and db2idrop, each given the instance name.
 */
public class DB2InstanceUnixImpl extends DB2InstanceViper {

	/**
	 * The program that drops the instance.
	 */
	public final String DB2IDROP;

	private final String db2istop;

	DB2InstanceUnixImpl(String name, String copyLocation) {
		super(name, copyLocation);
		DB2IDROP = new File(copyLocation, "instance/db2idrop").getPath();
		db2istop = new File(copyLocation, "instance/db2istop").getPath();
	}

	@Override
	public int stop() throws IOException, InterruptedException {
		return ProgramRunner.run(null, db2istop, name);
	}

	@Override
	public int drop() throws IOException, InterruptedException {
		return ProgramRunner.run(null, DB2IDROP, name);
	}
}
