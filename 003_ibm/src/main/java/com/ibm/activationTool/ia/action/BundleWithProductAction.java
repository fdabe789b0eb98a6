/*
 * Detects bundled mode: if the parent of the installer launch directory is a valid product
 * directory according to the configured product factory, that parent becomes the product location
 * and bundled mode is set TRUE. Otherwise bundled mode stays FALSE and the product location is
 * left as it was.
 */
package com.ibm.activationTool.ia.action;

import com.ibm.activationTool.engine.ProductFactory;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class BundleWithProductAction extends CustomCodeAction implements CommonLogger.ILogLevel{

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy arg0) throws InstallException {
		// Reset first so a failed check leaves a defined FALSE.
		VariableManagerProxy.getInstance().setVar("$IS_BUNDLED_MODE$", "FALSE");
		File activationDir=new File(VariableManagerProxy.getInstance().getVar("$INSTALLER_LAUNCH_DIR$"));
		// For launch dir /opt/pq/activation the parent /opt/pq is checked; with the default
		// factory it must contain pureQuery/pdq.jar.
		if(validateDir(activationDir.getParentFile().getAbsolutePath())){
			CommonLogger.log(INFO,
					"Activation Tool run as bundled mode, purequery location is "
							+ activationDir.getParentFile().getAbsolutePath());
			VariableManagerProxy.getInstance().setVar("$PRODUCT_LOCATION$", activationDir.getParentFile().getAbsolutePath());
			VariableManagerProxy.getInstance().setVar("$IS_BUNDLED_MODE$", "TRUE");
		}
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {
	}
	
	public boolean validateDir(String dir){
		return ProductFactory.getProductFactory().createProduct().validateDir(dir);
	}
}
