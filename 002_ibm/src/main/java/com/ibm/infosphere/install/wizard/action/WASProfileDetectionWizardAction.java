/*
 * Decides whether the "AppSrv01" profile can be created on the chosen WebSphere copy. It records
 * whether that profile is already registered and stores a conflict message for later steps. It
 * then aborts a silent install only when the profile is unregistered but its directory already
 * exists on disk. Uninstall does nothing.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.WASProfileDetection;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class WASProfileDetectionWizardAction extends CustomCodeAction {

    public void install(final InstallerProxy ip) throws InstallException {
        // Check whether the profile exists
        WASProfileDetection profileHelper = new WASProfileDetection(ip.substitute("$was.installLocation$"));
        // The result is stored as the text "true" or "false", which is what Boolean.toString
        // gives.
        boolean isProfileExisted = profileHelper.isProfileExisted("AppSrv01");

        // Set variables
        ip.setVariable("PROFILE_APPSRV01_EXISTED", Boolean.toString(isProfileExisted));

        // Check profile directories existence
        File profileFolder = new File(ip.substitute("$was.installLocation$$/$profiles$/$AppSrv01"));
        String errormsg = Messages.getFormatted("profile.folder.exists", new String[] {
                "AppSrv01", "Administration Console",
                profileFolder.getAbsolutePath()});
        // The message variable is set on every run, whether or not a conflict exists.
        ip.setVariable("APPSRV01_PROFILE_FOLDER_CONFLICT_MESSAGE", errormsg);

        // Abort needs all three conditions: no registered profile, a directory already at that
        // path, and INSTALLER_UI equal to "silent" ignoring case. For example, a GUI install with
        // the folder present carries on with only the message variable set.
        if (!isProfileExisted && profileFolder.exists()
                && "silent".equalsIgnoreCase(ip.substitute("$INSTALLER_UI$"))) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR,
                    "A new profile named \"AppSrv01\" cannot be created on the selected copy of WebSphere Application Server for the \"Administration Console" +
                    "\" feature because a directory named \"" + profileFolder.getAbsolutePath() + "\" " +
                    "already exists there. Remove the specified directory, and then try again.");
            ip.abortInstallation(0);
        }
    }

    public void uninstall(final UninstallerProxy up) throws InstallException {
    }

    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }
}
