package com.ibm.infosphere.install.util;

import java.io.File;

/**
 * Finds user accounts of the operating system. On Windows the factory is
 * com.ibm.dwe.install.utils.WindowsUserFactoryImpl, which asks Windows through native code; on
 * Unix the users are those of /etc/passwd.
 */
public abstract class UserFactory {

	private static final String WINDOWS_FACTORY = "com.ibm.dwe.install.utils.WindowsUserFactoryImpl";

	/**
	 * The factory of this platform.
	 */
	public static UserFactory getInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (File.separatorChar == '\\') {
			return (UserFactory) Class.forName(WINDOWS_FACTORY).newInstance();
		}
		return new UnixUserFactory();
	}

	/**
	 * The user of that name, or null when there is none.
	 */
	public abstract User getUser(String userName) throws UserException;

	/**
	 * The users of /etc/passwd.
	 */
	private static class UnixUserFactory extends UserFactory {

		@Override
		public User getUser(String userName) throws UserException {
			return EtcPasswdUnix.getUserByName(userName);
		}
	}
}
