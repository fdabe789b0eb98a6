package com.ibm.infosphere.install.util;

import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;

/**
 * Tells whether the user running the installer has administrator privileges: a member of the
 * Administrators group on Windows, root elsewhere. The installer host's security service answers.
 */
public class CheckingWindowsUserPrivilege {

	private CheckingWindowsUserPrivilege() {
	}

	/**
	 * @return true for an administrator; false for any other user, and when the host's service
	 *         cannot be asked
	 */
	public static boolean isUserAdmin() {
		try {
			return (Boolean) ServiceProxy.getInstance().invoke("isCurrentUserAdmin");
		} catch (ServiceException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "Cannot tell whether the user is an administrator", e);
			return false;
		}
	}
}
