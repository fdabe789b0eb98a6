package com.ibm.infosphere.install.wizard.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.registry.Component;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.SoftwareObjectSearchCriteria;

public class CheckWhetherODBOInstalledByCurrentInstance extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy proxy) throws InstallException {
		setInstallerProxy(proxy);
		//set default value to false
		proxy.setVariable("ODBO_INSTALLED_BY_CURRENT_INSTANCE", "FALSE");
		
		// FALSE is written first so every run replaces a TRUE left by an earlier run.
		if (isODBOInstalledByCurrentInstance()) {
			proxy.setVariable("ODBO_INSTALLED_BY_CURRENT_INSTANCE", "TRUE");
		}

	}
	
	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {

	}

	/**
	 * check if ODBO is installed by current installer.
	 * Criteria:
	 * $ODBO_INSTALLED$ = TRUE
	 * AND $INCREMENTAL_INSTALL_SCENARIO$ = true
	 * AND the newest registered ODBO component has version 9.7.0.0 and is located at the ODBO ini file under the current install directory
	 */
	private boolean isODBOInstalledByCurrentInstance() {
		
		//not installed at all
		if (!installerProxy.substitute("$ODBO_INSTALLED$").equals("TRUE")) {
			// The comparison is exact and case-sensitive, so "true" or "True" count as not
			// installed.
			return false;
		}
		
		// parseBoolean accepts "true" in any case. Null or any other value counts as a new
		// installation.
		if (!Boolean.parseBoolean(installerProxy.substitute("$INCREMENTAL_INSTALL_SCENARIO$"))) {
			//new installation
			return false;
		}
		
		boolean installedByCurrentInstance = false;
	
		ProductRegistryService prs = (ProductRegistryService) installerProxy.getService(ProductRegistryService.class);
        SoftwareObjectSearchCriteria criteria = new SoftwareObjectSearchCriteria(1);
        criteria.setUniqueID("3db2f2fc-1ef0-11b2-802e-e5aa60cd9494");
        // Returns null when no component with this unique ID is registered, and the result then
        // stays false.
        Component odboComponent = prs.getNewestComponent(criteria);
        if (odboComponent != null) {
            String actualLocation = odboComponent.getLocation();
            String actualVersion = odboComponent.getVersion();
            // Both checks are plain string equality. A location with different separators or case,
            // or any other version, does not match.
            if (actualLocation.equals(installerProxy.substitute("$USER_INSTALL_DIR$$/$CubingServices$/$odbo$/$IBMDB2WODBO.ini"))
            		&& actualVersion.equals("9.7.0.0")) {
            	installedByCurrentInstance = true;
            }
        }		
	
		return installedByCurrentInstance;
	}
	
}
