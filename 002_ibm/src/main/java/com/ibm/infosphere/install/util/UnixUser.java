package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.codec.digest.Crypt;

/**
 * A user of /etc/passwd: its name, primary group (by GID, named through /etc/group) and home
 * directory. Its password is checked against its hash in /etc/shadow.
 */
public class UnixUser extends AbstractUser implements User {

	/**
	 * The file the password hashes are read from.
	 */
	static File shadowFile = new File("/etc/shadow");

	private final String gid;

	private final String homeDirectory;

	UnixUser(String name, String gid, String homeDirectory) {
		this.name = name;
		this.gid = gid;
		this.homeDirectory = homeDirectory;
	}

	/**
	 * The name of the primary group; its GID when /etc/group has no such group.
	 */
	public String getGroupName() {
		String groupName = EtcGroupUnix.getGroupName(gid);
		return groupName == null ? gid : groupName;
	}

	public String getPrimaryGroup() {
		return getGroupName();
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	/**
	 * A UserException when the shadow file cannot be read, holds no entry for the user, or holds
	 * a hash of a kind that cannot be checked here. A locked account ("!" or "*") has no password.
	 */
	public boolean hasPassword(String password) throws UserException {
		String hash = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(shadowFile));
			try {
				String line;
				while (hash == null && (line = reader.readLine()) != null) {
					String[] fields = line.split(":", -1);
					if (fields.length >= 2 && fields[0].equals(name)) {
						hash = fields[1];
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, shadowFile + " could not be read: " + e.getMessage());
			throw new UserException();
		}
		if (hash == null) {
			throw new UserException();
		}
		if (hash.length() == 0 || hash.startsWith("!") || hash.startsWith("*")) {
			return hash.length() == 0 && password.length() == 0;
		}
		try {
			return Crypt.crypt(password, hash).equals(hash);
		} catch (IllegalArgumentException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The password hash of " + name + " cannot be checked: " + e.getMessage());
			throw new UserException();
		}
	}
}
