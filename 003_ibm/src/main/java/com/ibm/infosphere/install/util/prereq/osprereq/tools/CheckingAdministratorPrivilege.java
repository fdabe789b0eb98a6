/*
 * Reports whether the current user is an administrator by invoking "isCurrentUserAdmin" through
 * the ServiceProxy singleton, ignoring its parameter.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools;

import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;

/**
 * <code>CheckingAdministratorPrivilege</code> will check if the currently login 
 * user has administrator privilege.
 *
 */
public class CheckingAdministratorPrivilege extends APrereqCheckingOption{

	@Override
	public boolean check(String parameter) {
		boolean isAdminUser = false;
		try {
			// The result is cast to Boolean and unboxed. A ServiceException is printed and leaves
			// the result false.
			isAdminUser = (Boolean) ServiceProxy.getInstance().invoke("isCurrentUserAdmin");
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return isAdminUser;
	}
}
