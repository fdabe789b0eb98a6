package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A DB2 instance of a DB2 copy, worked on through the programs of that copy. This class does it
 * the Windows way; on Unix the instances are DB2InstanceUnixImpl.
 */
public class DB2InstanceViper {

	protected final String name;

	protected final String copyLocation;

	protected DB2InstanceViper(String name, String copyLocation) {
		this.name = name;
		this.copyLocation = copyLocation;
	}

	/**
	 * The instances of the copy in the given location, as the copy's db2ilist (in its bin
	 * directory) lists them, one name a line; none when it cannot be run.
	 */
	public static DB2InstanceViper[] getInstances(String copyLocation) {
		List<DB2InstanceViper> instances = new ArrayList<DB2InstanceViper>();
		List<String> names = Collections.emptyList();
		try {
			names = ProgramRunner.output(new File(copyLocation, "bin" + File.separator + "db2ilist").getPath());
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The DB2 instances of " + copyLocation + " could not be listed: " + e.getMessage());
		}
		for (String name : names) {
			if (name.trim().length() > 0) {
				instances.add(File.separatorChar == '/' ? new DB2InstanceUnixImpl(name.trim(), copyLocation)
						: new DB2InstanceViper(name.trim(), copyLocation));
			}
		}
		return instances.toArray(new DB2InstanceViper[instances.size()]);
	}

	public String getName() {
		return name;
	}

	/**
	 * Stops the instance (db2stop force of the copy, for this instance); returns its exit code.
	 */
	public int stop() throws IOException, InterruptedException {
		return ProgramRunner.run(Collections.singletonMap("DB2INSTANCE", name),
				new File(copyLocation, "bin" + File.separator + "db2stop").getPath(), "force");
	}

	/**
	 * Drops the instance (db2idrop of the copy); returns its exit code.
	 */
	public int drop() throws IOException, InterruptedException {
		return ProgramRunner.run(null, new File(copyLocation, "bin" + File.separator + "db2idrop").getPath(), name);
	}
}
