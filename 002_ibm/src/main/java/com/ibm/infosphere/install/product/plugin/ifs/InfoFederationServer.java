package com.ibm.infosphere.install.product.plugin.ifs;

import com.ibm.infosphere.install.wizard.action.DB2SetupProxy;

public class InfoFederationServer extends DB2SetupProxy{

	/**
	 * define the DB2 product name
	 * 
	 * @return the product name
	 */
	/* (non-Javadoc)
	 * @see com.ibm.infosphere.install.wizard.action.DB2SetupProxy#proxyDB2ProductName()
	 */
	public String proxyDB2ProductName() {
		// Matches the RCON name accepted by DB2productInstalled.getProductName.
		return "RCON";
	}
	
	/**
	 * the conditon of installation
	 * @return true or false
	 */
	public boolean installCondition() {

		// Install and uninstall are always allowed for this product.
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
