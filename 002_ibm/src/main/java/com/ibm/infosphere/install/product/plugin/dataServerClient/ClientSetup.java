package com.ibm.infosphere.install.product.plugin.dataServerClient;

import com.ibm.infosphere.install.rule.DB2FeatureInstalled;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.wizard.action.DB2SetupProxy;

public class ClientSetup extends DB2SetupProxy{
	DB2FeatureInstalled dB2FeatureInstalled = new DB2FeatureInstalled();
	
	/**
	 * define the DB2 product name
	 * 
	 * @return the product name
	 */
	public String proxyDB2ProductName() {
		// Same spelling as the CLIENT name accepted by DB2productInstalled.getProductName.
		return "CLIENT";
	}


	/**
	 * check administrator
	 * 
	 * @return true if the current user is an administrator
	 */
	public boolean checkAdmin() {
		boolean isAdminUser=false;
		try {
			// A ServiceException is only printed and the result stays false, so a failed check
			// counts as not an administrator.
			isAdminUser=(Boolean) ServiceProxy.getInstance().invoke(
					"isCurrentUserAdmin");
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return isAdminUser;
	}
	/**
	 * the conditon of installation
	 * @return true or false
	 */
	public boolean installCondition() {

		// Always true; the client install does not require administrator rights.
		return true;
	}

	/**
	 * The condition of uninstallation
	 * @return true or false
	 */
	public boolean uninstallCondition() {
		return true;
	}
}
