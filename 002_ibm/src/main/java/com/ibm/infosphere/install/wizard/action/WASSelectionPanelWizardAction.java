/*
 * Finds the installed WebSphere Application Server copies, stores them as CopyInfo entries in
 * installer object variables, and works out whether one of them is bundled with the current
 * install directory. install first resets the copy list, the bundled-copy variables and
 * DSWEB_INSTALL_DIR to defaults. It then fills RETRIEVED_WAS_COPIES through getCopies and runs
 * isCurrentInstanceBundled, which reads that list back. A copy counts as bundled when its
 * warehouse.ast properties file names the current install directory. That match also sets the
 * bundled-copy variables and, when the listed directory exists, the DSWEB variables.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.WASDectionHelper;
import com.ibm.infosphere.install.util.WebSphereInfo;
import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WASSelectionPanelWizardAction extends CustomCodeAction {

    public static final String DEFAULT_WAS_NAME = "WebSphere Application Server";

    /**
     * Flag file looked for directly inside each WebSphere install location and read as a Java
     * properties file.
     */
    public static final String ISW_FILE = "warehouse.ast";

    @Override
    public void install(final InstallerProxy ip) throws InstallException {
        VariableManagerProxy.getInstance().setObjVar("RETRIEVED_WAS_COPIES",
            new CopyInfo[] {});
        VariableManagerProxy.getInstance().setObjVar("BUNDLED_WAS_COPY",
            null);
        VariableManagerProxy.getInstance().setVar(
            "CURRENT_INSTANCE_BUNDLED_FOR_WAS", Boolean.FALSE.toString());
        VariableManagerProxy.getInstance().setVar("BUNDLED_WAS_COPY_LOCATION", "");
        // The default is the user install directory itself; isBundledWithCurrentCopy may replace
        // it with a location taken from the flag file.
        VariableManagerProxy.getInstance().setVar("DSWEB_INSTALL_DIR", VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$"));

        CopyInfo[] wasCopies = getCopies();
        VariableManagerProxy.getInstance().setObjVar("RETRIEVED_WAS_COPIES",
            wasCopies);

        // Must run after the list is stored above, because isCurrentInstanceBundled reads the
        // copies from the variable manager, not from wasCopies.
        if (isCurrentInstanceBundled())
            VariableManagerProxy.getInstance().setVar(
                "CURRENT_INSTANCE_BUNDLED_FOR_WAS", Boolean.TRUE.toString());

    }

    @Override
    public void uninstall(final UninstallerProxy up) throws InstallException {
    }

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    private CopyInfo[] getCopies() {
        List<CopyInfo> _wasInstances = new ArrayList<CopyInfo>();
        WASDectionHelper wdHelper = new WASDectionHelper();
        String[] wasInstallLocations = wdHelper.getAllInstalledWASLocations();

        // With no installed copies this gives an empty array, never null.
        if (wasInstallLocations.length == 0)
            return _wasInstances.toArray(new CopyInfo[_wasInstances.size()]);

        for (String wasInstallLocation : wasInstallLocations) {
            CopyInfo copyInfo = new CopyInfo();
            copyInfo.setLocation(wasInstallLocation);
            copyInfo.setName(DEFAULT_WAS_NAME);
            // Every entry gets the same fixed name, so only location and version tell copies
            // apart.
            copyInfo.setVersion(getRightVersion(wasInstallLocation));
            _wasInstances.add(copyInfo);
        }

        return _wasInstances.toArray(new CopyInfo[_wasInstances.size()]);
    }

    private boolean isCurrentInstanceBundled() {
        boolean isBundled = false;
        CopyInfo[] wasCopies = (CopyInfo[]) VariableManagerProxy.getInstance().getObjVar(
            "$RETRIEVED_WAS_COPIES$");
        // A null or empty list returns false and leaves the defaults set in install untouched.
        if (wasCopies == null || wasCopies.length == 0)
            return isBundled;
        else {
            for (CopyInfo wasCopy : wasCopies) {
                // Stops at the first match, so with two bundled copies only the first in list
                // order is recorded, and copies after it get no status from this loop.
                if (isBundledWithCurrentCopy(wasCopy)) {
                    isBundled = true;
                    VariableManagerProxy.getInstance().setObjVar("BUNDLED_WAS_COPY",
                        wasCopy);
                    VariableManagerProxy.getInstance().setVar(
                        "BUNDLED_WAS_COPY_LOCATION", wasCopy.getLocation());
                    break;
                }
            }

            // Stores the array again so the status values set on its entries during the loop are
            // kept.
            VariableManagerProxy.getInstance().setObjVar("RETRIEVED_WAS_COPIES",
                wasCopies);
            return isBundled;
        }

    }

    private static boolean isBundledWithCurrentCopy(CopyInfo copy) {
        boolean isBundled = false;
        String wasInstallLocation = copy.getLocation();
        File flagFile = new File(wasInstallLocation, ISW_FILE);
        String curInstallLoc = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
        // There are three outcomes: no flag file gives AVAILABLE, and a blank or missing
        // warehouse.installLocation returns false with the status unchanged. Otherwise the status
        // becomes BUNDLEDCOPY, even when the named install is not this one.
        if (flagFile.exists()) {
            String iswLocation = getBundledISWLocation(flagFile,
                "warehouse.installLocation");
            if (iswLocation == null || "".equals(iswLocation.trim()))
                return false;
            
            copy.setStatus(ReusePanelSubjectTemplate.Status.BUNDLEDCOPY);
            // File.equals compares path names, not resolved files, so a relative and an absolute
            // form of the same folder do not match.
            if (new File(iswLocation).equals(new File(curInstallLoc))) {
                isBundled = true;
                String dsWebLocation = getBundledISWLocation(flagFile,
                    "datatoolsweb.installLocation");
                // The DSWEB values change only when the listed directory exists; otherwise the
                // default set in install stays.
                if (dsWebLocation != null && !"".equals(dsWebLocation.trim())
                    && new File(dsWebLocation).exists()) {
                    VariableManagerProxy.getInstance().setVar(
                        "DSWEB_INSTALL_DIR", dsWebLocation);
                    VariableManagerProxy.getInstance().setVar(
                        "DSWEB_INSTALLED_FLAG", Boolean.TRUE.toString());
                }
            }
        } else
            copy.setStatus(ReusePanelSubjectTemplate.Status.AVAILABLE);
        return isBundled;
    }

    /**
     * Returns "" when the file is missing, the property value (null if absent) after a good read,
     * and null when loading fails. Callers treat null and blank alike. A failure to close the
     * stream also yields null, because the return in the finally block replaces the value from the
     * try.
     */
    public static String getBundledISWLocation(File flagFile, String propertyName) {
        if (!flagFile.exists())
            return "";
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(flagFile);
            prop.load(fis);
            return prop.getProperty(propertyName);
        }
        catch (Exception e) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR,
                "Error occurs during loading the WAS flag file", e);

        }
        finally {
            try {
                if (fis != null)
                    fis.close();
            }
            catch (IOException _e) {
                CommonLogger.log(CommonLogger.LogLevel.ERROR,
                    "Error occurs during closing the WAS flag file", _e);
                return null;
            }
        }
        return null;
    }

    private String getRightVersion(String location) {
        // The version text comes from WebSphereInfo for that location and is what the CopyInfo
        // entry shows.
        WebSphereInfo wasInfo = WebSphereInfo.getInstance(location);
        return wasInfo.getFormattedVersion();
    }
}
