package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The users of a Unix system, read from /etc/passwd (lines name:password:UID:GID:comment:home
 * directory:shell) each time they are asked for.
 */
public class EtcPasswdUnix {

	/**
	 * The file the users are read from.
	 */
	static File file = new File("/etc/passwd");

	/**
	 * The user of that name, or null when there is none or the file cannot be read.
	 */
	public static UnixUser getUserByName(String name) {
		for (UnixUser user : getUsers()) {
			if (user.toString().equals(name)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * All users, in the order of the file.
	 */
	static List<UnixUser> getUsers() {
		List<UnixUser> users = new ArrayList<UnixUser>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.split(":", -1);
					if (fields.length >= 7 && !line.startsWith("#")) {
						users.add(new UnixUser(fields[0].trim(), fields[3].trim(), fields[5].trim()));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, file + " could not be read: " + e.getMessage());
		}
		return users;
	}
}
