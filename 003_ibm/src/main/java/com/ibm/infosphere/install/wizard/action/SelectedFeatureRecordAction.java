/*
 * Records the features chosen by the user so they can be replayed later. When the installer runs
 * with the Swing UI, it registers the chosen-feature variable with the installer's replay variable
 * service. In any other UI mode it does nothing.
 */
package com.ibm.infosphere.install.wizard.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Registers the features selected on the Choose Install Set panel as a replay
 * variable so that they are recorded.
 * 
 */
public class SelectedFeatureRecordAction extends CustomCodeAction
{

    @Override
    public String getInstallStatusMessage()
    {
	return null;
    }

    @Override
    public String getUninstallStatusMessage()
    {
	return null;
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
	String insType = ip.substitute("$INSTALLER_UI$");
	// Registration happens only for the graphical Swing UI. Silent and console runs skip it.
	if (insType.equalsIgnoreCase("SWING"))
	{
	    ReplayVariableService replay = (ReplayVariableService) ip.getService(ReplayVariableService.class);
	    // The second argument is the description stored alongside the recorded variable.
	    replay.register("$CHOSEN_INSTALL_FEATURE_LIST$", "Selected Features in the Choosen Install Sets panel");
	}
    }

    @Override
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    }

}
