package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The groups of a Unix system, read from /etc/group (lines name:password:GID:members). The table
 * is shared: load fills it, reset empties it, and a lookup loads it when it is empty.
 */
public class EtcGroupUnix {

	/**
	 * The file the groups are read from.
	 */
	static File file = new File("/etc/group");

	private static final Map<String, String> namesByGid = new HashMap<String, String>();

	/**
	 * Empties the table, so the next lookup reads the file again.
	 */
	public void reset() {
		synchronized (namesByGid) {
			namesByGid.clear();
		}
	}

	/**
	 * Reads the file into the table; the first group of a GID names it.
	 */
	public void load() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			synchronized (namesByGid) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.split(":", -1);
					if (fields.length >= 3 && !line.startsWith("#") && !namesByGid.containsKey(fields[2].trim())) {
						namesByGid.put(fields[2].trim(), fields[0].trim());
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The name of the group with that GID, or null when there is none or the file cannot be read.
	 */
	static String getGroupName(String gid) {
		synchronized (namesByGid) {
			if (namesByGid.isEmpty()) {
				try {
					new EtcGroupUnix().load();
				} catch (IOException e) {
					CommonLogger.log(CommonLogger.LogLevel.WARN, file + " could not be read: " + e.getMessage());
				}
			}
			return namesByGid.get(gid);
		}
	}
}
