/*
 * Checks that the current user can install DB2 on UNIX: the user's primary group must not be one
 * of five reserved names, and any existing sqllib directory in the home directory must be
 * writable. install() first marks VALIDATION_RESULT true and caches the run mode, then runs both
 * checks. Each failed check goes through displayMessage, which in GUI mode records the failure in
 * installer variables and otherwise logs and exits the JVM. An exception thrown during the checks
 * is swallowed, so the result stays true.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;

public class CheckUserForDB2InstallUnix extends AbstractPluginAction {

    public int runMode;

    public static int GUI_MODE = 0;
    public static int SILENT_MODE = 1;
    public static int CONSOLE_MODE = 2;

    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * launch validation action
     */
    @Install
    public void install() {
        VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");
        // displayMessage branches on runMode, so it must be set before either check can fail.
        runMode = getRunMode();
        try{
            String username = System.getProperties().getProperty("user.name");
            String homedir = System.getProperties().getProperty("user.home");
            UserFactory uf = UserFactory.getInstance();
            User user = uf.getUser(username);

            String groupname = user.getPrimaryGroup();
            // The comparison ignores case, so a group named "users" is also rejected.
            if (groupname.equalsIgnoreCase("ADMINS") ||
                    groupname.equalsIgnoreCase("GUESTS") ||
                    groupname.equalsIgnoreCase("USERS") ||
                    groupname.equalsIgnoreCase("PUBLIC") ||
                    groupname.equalsIgnoreCase("LOCAL")){
                this.displayMessage(Messages.getFormatted("group.reserved.unix"));
            }
            File sqllib = new File(homedir + "/sqllib");
            // A missing sqllib passes; only an existing but non-writable one fails.
            if(sqllib.exists() && !sqllib.canWrite()){
                this.displayMessage(Messages.getFormatted("homedir.reserved"));
            }
        }
        catch(Exception e){
        }
    }

    /**
     * Get run mode : GUI_MODE, SILENT_MODE or CONSOLE_MODE
     * @return run mode
     */
    public int getRunMode() {
        String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
        // Only the SWING match ignores case; "silent" in lower case falls through to CONSOLE_MODE.
        if ("SWING".equalsIgnoreCase(runMode)) {
            return GUI_MODE;
        } else if ("SILENT".equals(runMode)){
            return SILENT_MODE;
        } else {
            return CONSOLE_MODE;
        }
    }

    /**
     * Set run mode
     * @param runMode : GUI_MODE, SILENT_MODE or CONSOLE_MODE
     */
    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    /**
     * Display message to user; outside GUI mode the message is logged and the installer exits
     * @param msg the message to show
     */
    protected void displayMessage(String msg) {
        // When both checks fail in GUI mode, the second message overwrites the first in
        // VALIDATION_MESSAGE.
        if (GUI_MODE == runMode) {
            VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
            VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
        } else {
            CommonLogger.log(ERR, "Unexpected error: " + msg);
            // Exits with a non-zero status because validation failed.
            System.exit(1);
        }
    }
}
