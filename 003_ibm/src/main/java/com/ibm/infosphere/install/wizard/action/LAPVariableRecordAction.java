/*
 * In the Swing UI, marks the license as accepted and registers $LICENSE_ACCEPTED$ with the replay
 * variable service. The registration carries a description saying the variable must be true for
 * installation to complete.
 */
package com.ibm.infosphere.install.wizard.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.UninstallerProxy;

public class LAPVariableRecordAction
  extends CustomCodeAction
{
  public String getInstallStatusMessage()
  {
    return null;
  }
  
  public String getUninstallStatusMessage()
  {
    return null;
  }
  
  public void install(InstallerProxy ip)
    throws InstallException
  {
    // Case-insensitive match; every other UI mode leaves the variable untouched.
    if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING"))
    {
      ip.setVariable("LICENSE_ACCEPTED", new Boolean(true));
      ReplayVariableService replay = (ReplayVariableService)ip.getService(ReplayVariableService.class);
      replay.register("$LICENSE_ACCEPTED$", "License Acceptance Panel - Must be setted to 'true' for installing to complete");
    }
  }
  
  public void uninstall(UninstallerProxy up)
    throws InstallException
  {


  }
}
