package com.ibm.infosphere.install.util;

/**
 * A user account of the operating system, as UserFactory finds it.
 */
public interface User {

	/**
	 * The name of the user's primary group.
	 */
	String getPrimaryGroup();

	/**
	 * Whether the password is the user's password. A UserException tells that it could not be
	 * checked.
	 */
	boolean hasPassword(String password) throws UserException;
}
