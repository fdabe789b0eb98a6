package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Custom code that checks the operating system type
 * and whether the current user is an administrator.
 * 
 * For non-root users it sets the default install
 * location; in silent mode on UNIX it aborts the
 * installation when a different location is given.
 */
public class UserHandler extends CustomCodeAction implements CommonLogger.ILogLevel {
    /**
     * The default install locations for non-root users:
     * on Windows C:\\IBM\\ISWarehouse and
     * on UNIX $HOME/ISWarehouse
     */
    private static String DEFAULT_NON_ROOT_LOCATION_WIN = "C:\\IBM\\ISWarehouse";   
    private static String DEFAULT_NON_ROOT_LOCATION_UNIX;
    static {
        try {
            // Canonical form lets line 62 compare exact strings. If this throws, the field stays
            // null.
            DEFAULT_NON_ROOT_LOCATION_UNIX = new File(System.getProperty("user.home"), "ISWarehouse").getCanonicalPath();
        } catch (IOException ioe) {
            CommonLogger.log(ERR, "Errors found when init default install location for UNIX", ioe);
        }
    }
    
    /**
     * Per instance; once true, later calls leave $USER_INSTALL_DIR$ and the non-admin message
     * alone.
     */
    private boolean locationChanged = false;
    
    /**
     * Runs each time the action fires; the flag below keeps later runs from overwriting a
     * directory the user already edited.
     */
    public void install(InstallerProxy ip) throws InstallException {
        boolean isRoot = Boolean.valueOf(ip.substitute("$User.isAdmin$"));
        // Matches os.name containing "windows" in any case, e.g. "Windows 10".
        boolean isWindows = System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*");
        
        ip.setVariable("$PRODUCT.SHORTNAME$", Messages.getFormatted("PRODUCT.SHORTNAME"));
        
        // Root users on any OS, and silent non-root users on Windows, get only the short name set.
        if(!isRoot && isWindows && !isSilent()) 
        {   // non-root user on windows (GUI/Console)
            CommonLogger.log(INFO, "Non-root on Windows");
            // Test whether user has changed the default location
            if (!locationChanged) {
                ip.setVariable("$USER_INSTALL_DIR$", DEFAULT_NON_ROOT_LOCATION_WIN);
            }
            locationChanged = true;
        }
        else if(!isRoot && !isWindows)
        {   // non-root user on unix (GUI/Console/Silent)
            CommonLogger.log(INFO, "Non-root on UNIX");
            if(isSilent()) {   // Silent mode
                // Exact string compare after trim, with no path normalising:
                // "/home/u/ISWarehouse/" or "~/ISWarehouse" differ from "/home/u/ISWarehouse" and
                // abort the install.
                if (!DEFAULT_NON_ROOT_LOCATION_UNIX.equals(ip.substitute("$USER_INSTALL_DIR$").trim())) {
                    CommonLogger.log(ERR, "The install location for a non-root user should be:" + DEFAULT_NON_ROOT_LOCATION_UNIX);
                    try {
                        // If the abort call fails it is only logged and install() returns
                        // normally.
                        ServiceProxy.getInstance().invoke("abortInstallation", 0);
                    } catch (ServiceException e) {
                        CommonLogger.log(CommonLogger.LogLevel.ERROR, "exception:", e);
                    }
                }
            } else {  // GUI/Console
                // Test whether user has changed the default location
                if (!locationChanged) {
                    ip.setVariable("$USER_INSTALL_DIR$", DEFAULT_NON_ROOT_LOCATION_UNIX);
                }
                if (!locationChanged) {
                    ip.setVariable("$User.nonadmin.message$", Messages.getFormatted("CheckInstallLocation.noadmin", new String[]{Messages.getFormatted("PRODUCT.SHORTNAME"),DEFAULT_NON_ROOT_LOCATION_UNIX}));
                }
                locationChanged = true;
                try {
                    // Registers the install-directory variable under the "Installation directory"
                    // label, on every GUI/Console run.
                    ServiceProxy.getInstance().invoke("registerDecoration", new String[]{"$USER_INSTALL_DIR$"}, "Installation directory");
                } catch (ServiceException e) {
                    CommonLogger.log(CommonLogger.LogLevel.ERROR, "errors found when call registerDecoration:",e);
                }
            }
        }
        
    }
    
    /**
     * Case-insensitive, so "SILENT" and "Silent" also count.
     */
    private boolean isSilent() {
        return "silent".equalsIgnoreCase(VariableManagerProxy.getInstance()
                .getVar("$INSTALLER_UI$"));
    }

    public void uninstall(UninstallerProxy ip) throws InstallException {
        
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }
}
