/*
 * Looks up the DB2 instances under the copy location given by $db2CopyLocation$. It joins their
 * names into one comma-terminated string, logs that string and stores it in the DB2_INSTANCE_LIST
 * variable; uninstall does nothing.
 */
package com.ibm.infosphere.install.product.plugin.common.getDB2instances;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RetrieveDB2Instances extends AbstractPluginAction {
	
	private String db2CopyLocation = "";

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy installer) throws InstallException {

		String instanceList = "";
		// Must run before the lookup so that getInstances receives the variable's value instead of
		// the empty default.
		resolveProperties();
		DB2InstanceViper[] instances = DB2InstanceViper
				.getInstances(db2CopyLocation);

		// Each name is followed by a comma, so instances DB2 and DB2A give "DB2,DB2A,", and an
		// empty array leaves the list as "".
		for (int i = 0; i < instances.length; i++) {
			instanceList = instanceList + instances[i].getName() + ",";
		}

		CommonLogger.log(CommonLogger.LogLevel.INFO,
				"The DB2 instances retrieved are: " + instanceList);
		VariableManagerProxy.getInstance().setVar("DB2_INSTANCE_LIST",
				instanceList);

	}

	@Override
	public void uninstall(UninstallerProxy uninstaller) throws InstallException {
	}

	protected void resolveProperties() {
		db2CopyLocation = getVariableManager().getVar("$db2CopyLocation$");
	}

}
