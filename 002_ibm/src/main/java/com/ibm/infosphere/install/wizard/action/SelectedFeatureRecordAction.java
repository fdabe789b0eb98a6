package com.ibm.infosphere.install.wizard.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Records the features chosen in swing mode so a replayed install can read them from
 * $CUSTOM_CHOSEN_INSTALL_FEATURE_LIST$.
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
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    	
    }
    
    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
    	
    	/**
		 * This section records the features 
		 * which are selected in the choose install Set panel 
		 * during installation in swing mode.
		 */
		/*
		 * Only can do this in swing mode
		 */
		if(ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING"))
		{
			// The swing mode check ignores case. The copy is registered with the replay service
			// under the description given at registration.
			ReplayVariableService replay = (ReplayVariableService) ip.getService(ReplayVariableService.class);
			
			ip.setVariable("$CUSTOM_CHOSEN_INSTALL_FEATURE_LIST$", ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
			
			replay.register("$CUSTOM_CHOSEN_INSTALL_FEATURE_LIST$", "Selected Features in the Choosen Install Sets panel");
		}
		/*
		 * End of recording section
		 */
    }
}
