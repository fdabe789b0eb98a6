package com.ibm.infosphere.install.util;

/**
 * What the users of every platform share: the account name, which is also how a user prints.
 */
public abstract class AbstractUser {

	protected String name;

	@Override
	public String toString() {
		return name;
	}
}
