/*
 * Rewrites the install variables listed in passwords in place. mask reads each value from the
 * shared VariableManagerProxy, passes it through CryptUtils.encryptString and stores the result
 * under the same name. After mask runs, later steps that read these variables get the encrypted
 * string instead of the entered text.
 */
package com.ibm.infosphere.install.product.plugin.passwordMask;

import com.ibm.datatools.common.services.util.crypt.CryptUtils;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

/**
 * This class masks the values of password variables.
 * 
 */
public class Masker extends AbstractPluginAction implements CommonLogger.ILogLevel{

	static final String DB2UnixInstancePanel_Password = "$DB2UnixInstancePanel.password$";
	static final String DB2UnixInstancePanel_ConfPassword = "$DB2UnixInstancePanel.confPassword$";
	static final String DB2INSTNCE_PASSWORD = "$DB2INSTNCE_PASSWORD$";
	static final String WAS_SECURITY_PASSWORD_TEMP = "$WAS_SECURITY_PASSWORD_TEMP$";
	static final String MetaData_database_password = "$MetaData.database.password$";
	static final String MetaDataPanel_jdbc_password = "$metaDataPanel.jdbc.password$";
	
	/**
	 * mask processes only the names in this array. Each call encrypts the current value again, so
	 * a second call works on the already encrypted text.
	 */
	String[] passwords = {DB2INSTNCE_PASSWORD, WAS_SECURITY_PASSWORD_TEMP};

	/**
	 * This method will go through all of the password variables and mask them.
	 */
	@Install
	public void mask() {
		String value;
		for (int i = 0; i < passwords.length; i++) {
			value = VariableManagerProxy.getInstance().getVar(passwords[i]);
			value = CryptUtils.encryptString(value);
			VariableManagerProxy.getInstance().setVar(passwords[i], value);
		}
		
	}
	
	/**
	 * Both status messages are empty strings.
	 */
	@Override
	public String getInstallStatusMessage() {
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}

}
