/*
 * Marks the WebSphere security password for encryption when the install step runs. install calls
 * processPassword, which sets the encryption flag in every mode. Only when the UI mode is not
 * "SILENT" does it also set the encrypted-marker variable and register that marker with the
 * decoration service under "WebSphere Security".
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class WASSecurityEncryption extends CustomCodeAction implements CommonLogger.ILogLevel {

    final static String WAS_Global_Security_Password     = "$WAS_SECURITY_PASSWORD$";
    final static String WAS_Global_Security_Password_Temp= "$WAS_SECURITY_PASSWORD_TEMP$";
    final static String WAS_SECURITY_PASSWORD_encrypted    = "WAS_SECURITY_PASSWORD.encrypted";

    @Override
    public String getInstallStatusMessage() {
        return "";
    }

    @Override
    public String getUninstallStatusMessage() {
        return "";
    }
    
    public void processPassword()
    {
        String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
        // The flag is set before the mode check, so silent runs get it too.
        VariableManagerProxy.getInstance().setVar("$WAS_SECURITY.EncryptionFlag$", "true");
        // Only the exact value "SILENT" skips registration; any other value, including null, takes
        // this branch.
        if (!"SILENT".equals(runMode))  {
            // Non-silent mode
            try {
                // The marker is set before the service call, so it stays "true" even if
                // registration fails. Such a failure is only printed and does not stop the
                // install.
                VariableManagerProxy.getInstance().setVar(WAS_SECURITY_PASSWORD_encrypted, "true");
                // Register the password for encrypting
                ServiceProxy.getInstance().invoke("registerDecoration", new String[]{WAS_SECURITY_PASSWORD_encrypted}, "WebSphere Security");
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }   
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException {
        processPassword();
    }

    @Override
    public void uninstall(UninstallerProxy ip) throws InstallException {

    }


}
