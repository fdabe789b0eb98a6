/*
 * Sets installer variables holding the display names of four features. Each name comes from a
 * Messages bundle key and falls back to a fixed English name when the lookup gives nothing usable.
 * The four blocks are independent and follow the same pattern.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.Messages;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class setNLVVariablesAction extends CustomCodeAction {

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
    String wasFeatureName = Messages.getFormatted("InstallBundle.3a520f49b327.bundleName");
    // A value that is null, empty, or starts with '!' is treated as unusable. For example, a
    // lookup result of "!x" becomes "WebSphere Application Server".
    if(wasFeatureName==null || wasFeatureName.equals("") || wasFeatureName.charAt(0) == '!')
    {
        wasFeatureName = "WebSphere Application Server";
    }
    // These variable names carry no $ delimiters and are set exactly as written.
    proxy.setVariable("WAS_FEATURE_NAME", wasFeatureName);
    
    String conpeFeatureName = Messages.getFormatted("InstallBundle.ab6e104982d6.bundleName");
    if(conpeFeatureName==null || conpeFeatureName.equals("") || conpeFeatureName.charAt(0) == '!')
    {
        conpeFeatureName = "IBM DB2 Connect Personal Edition";
    }
    proxy.setVariable("CONPE_FEATURE_NAME", conpeFeatureName);

    String cubingFeatureName = Messages.getFormatted("InstallBundle.b8e111d7b655.bundleName");
    if(cubingFeatureName==null || cubingFeatureName.equals("") || cubingFeatureName.charAt(0) == '!')
    {
        cubingFeatureName = "Cubing Services";
    }
    proxy.setVariable("CUBING_FEATURE_NAME", cubingFeatureName);
    
    String adminFeatureName = Messages.getFormatted("InstallBundle.ab6e82f882d6.bundleName");
    if(adminFeatureName==null || adminFeatureName.equals("") || adminFeatureName.charAt(0) == '!')
    {
        adminFeatureName = "Administration Console";
    }
    proxy.setVariable("ADMIN_FEATURE_NAME", adminFeatureName);
  }

  /**
   * Uninstall does nothing, so the name variables are neither cleared nor reset.
   */
  @Override
  public void uninstall(UninstallerProxy arg0) throws InstallException {
    
  }

}
