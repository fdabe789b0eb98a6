package com.ibm.infosphere.install.product.plugin.queryPatroller;

import com.ibm.infosphere.install.rule.DB2FeatureInstalled;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.wizard.action.DB2SetupProxy;

public class QueryPatrollerSetup extends DB2SetupProxy {
	DB2FeatureInstalled dB2FeatureInstalled = new DB2FeatureInstalled();

	/**
	 * define the DB2 product name
	 * 
	 * @return the product name
	 */
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.install.wizard.action.DB2SetupProxy#proxyDB2ProductName()
	 */
	public String proxyDB2ProductName() {
		// Matches the QP name accepted by DB2productInstalled.getProductName.
		return "QP";
	}
	
	/**
	 * check administrator
	 * 
	 * @return true if the current user is an administrator
	 */
	public boolean checkAdmin() {
		boolean isAdminUser=false;
		try {
			// On ServiceException the result stays false, which makes installCondition refuse the
			// install.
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
		// This product requires administrator rights before installing, while uninstall has no
		// such check.
		if (!checkAdmin())
			return false;
		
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
