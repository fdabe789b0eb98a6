/*
 * Builds the feature list from the installer object returned by AAMgr.p() and writes it into the
 * installer variable through the proxy. Other UIs leave the variable unchanged; with Swing but no
 * installer the variable is set to an empty string.
 */
package com.ibm.infosphere.install.wizard.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;

import java.util.Vector;

/**
 * When running with the Swing UI, sets CHOSEN_INSTALL_FEATURE_LIST to the
 * comma-separated short names of the features in the default install set.
 */
public class DetachFeaturesFromTree extends CustomCodeAction{

	public DetachFeaturesFromTree() {
		super();
	}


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
		if(proxy.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING"))
		{
			StringBuilder defaultFeatures = new StringBuilder("");

			Installer installer = AAMgr.p().getInstaller();
			if (installer !=null) {
				InstallSet defaultInstallSet = installer.getDefaultInstallSet();

				@SuppressWarnings("unchecked")
				Vector<InstallBundle> visibleList=defaultInstallSet.getFeatures();
				// The vector is copied to an array so its length gives the last index for the
				// separator check.
				InstallBundle[] visibleFeatures = new InstallBundle[visibleList.size()];
				visibleList.toArray(visibleFeatures);
				int flag=0;
				for (InstallBundle feature : visibleFeatures) {
					defaultFeatures.append(feature.getShortName());
					// flag is the current index; a comma follows every name but the last, so
					// features A, B and C give "A,B,C".
					if(flag<visibleFeatures.length-1)
					{
						defaultFeatures.append(",");
					}
					flag++;
				}
			} 
			proxy.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", defaultFeatures.toString()); 
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}
}
