/*
 * Fills in the user settings that the inherited Unix user validation works on, reading each one
 * from the installer variables named DB2DAS_; the fields it assigns are declared in
 * AbsValidateUnixUserPanel.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class ValidateUnixDasPanel extends AbsValidateUnixUserPanel {
	/**
	 * @see com.ibm.infosphere.install.wizard.action.AbsValidateUnixUserPanel#resolveProperties()
	 */
	@Override
	public void resolveProperties() {
		// Boolean.valueOf yields true only for the text true in any letter case, so an unset or
		// null variable reads as false instead of failing.
		isNewUser = Boolean.valueOf(VariableManagerProxy.getInstance().getVar("$DB2DAS_NEWUSER$"));
		isExistingUser = Boolean.valueOf(VariableManagerProxy.getInstance().getVar("$DB2DAS_EXISTINGUSER$"));
		username = VariableManagerProxy.getInstance().getVar("$DB2DAS_NAME$");
		groupName = VariableManagerProxy.getInstance().getVar("$DB2DAS_GROUPNAME$");
		password = VariableManagerProxy.getInstance().getVar("$DB2DAS_PASSWORD$");
		confPassword = VariableManagerProxy.getInstance().getVar("$DB2DAS_CONPASSWORD$");
		homeDir = VariableManagerProxy.getInstance().getVar("$DB2DAS_HOMEDIR$");
	}

}
