/*
 * Drives the choice of a WebSphere Application Server copy. getCopies detects installed copies and
 * wraps each one in a CopyInfo, initialCopyInfos hands them to the WASSelectionPanel helper, and
 * checkCopyInfo rates each copy as bundled, unsupported or available. A warehouse.ast marker file
 * inside a copy's location tells whether that copy is already tied to an install directory; when
 * it names the current one, that copy becomes the chosen copy. setChosenValues or setDefaultValues
 * then write was.installLocation, was.installed, was.version and was.copyType through the variable
 * manager, and validateInSilent checks the same values when they come from a response file. The
 * helper holds the shared state: the copy list, the default and chosen copies, and the
 * new-instance flag.
 */
package com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.CommonLogger.LogLevel;
import com.ibm.infosphere.install.util.WASDectionHelper;
import com.ibm.infosphere.install.util.WebSphereInfo;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelCoreTemplate;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;
import com.zerog.ia.api.pub.InstallShieldUniversalSoftwareObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class WASSelectionCorePanel extends ReusePanelCoreTemplate implements Observer {

    public static String WAS_CE_KEY = "IBMWASCE";

    /**
     * if the WAS copy have been bundled with ISW
     */
    public static final String DSW_FILE = "warehouse.ast";

    /**
     * Return codes of bundleStatus: "0" when the location has no readable marker file, "1" when
     * the marker names another install directory, and "2" when it names the current
     * $USER_INSTALL_DIR$.
     */
    public static final String NOT_BUNDLED = "0";
    public static final String BUNDLED_DIFF = "1";
    public static final String BUNDLED_SAME = "2";

    /**
     * Static and reassigned on each initialize call, so every instance sees the location that was
     * read last.
     */
    public static String DEFAULT_WAS_LOCATION;

    public static final SoftwareVersion DEFAULT_WAS_VERSION = new SoftwareVersion();

    /**
     * Lowest accepted WAS version; validateInSilent and updateCopyStatus both reject a WAS copy
     * that compares below 6.1.0.9.
     */
    public static final SoftwareVersion MINIMUM_WAS_VERSION;

    /**
     * Threshold for WASCE copies, used when the copy type is WASCE or the copy arrives as an
     * InstallShieldUniversalSoftwareObject.
     */
    public static final SoftwareVersion DEFAULT_WASCE_VERSION;

    public static final String DEFAULT_WAS_NAME = "WebSphere Application Server";
    public static final String DEFAULT_WASCE_NAME = "WebSphere Application Server Community Edition";

    /**
     * Filled by getCopies and read by initialCopyInfos, so getCopies has to run first.
     */
    protected Object[] wasInstances;

    private WASSelectionPanel helper;
    private CopyInfo defaultCopyInfo = new CopyInfo();

    /* the following are the default values. */
    static {
        DEFAULT_WAS_VERSION.setMajor("7");
        DEFAULT_WAS_VERSION.setMinor("0");
        DEFAULT_WAS_VERSION.setMaintenance("0");
        DEFAULT_WAS_VERSION.setUpdate("0");
        DEFAULT_WAS_VERSION.setFormatted("7.0.0.0");

        MINIMUM_WAS_VERSION = new SoftwareVersion();
        MINIMUM_WAS_VERSION.setMajor("6");
        MINIMUM_WAS_VERSION.setMinor("1");
        MINIMUM_WAS_VERSION.setMaintenance("0");
        MINIMUM_WAS_VERSION.setUpdate("9");
        MINIMUM_WAS_VERSION.setFormatted("6.1.0.9");

        DEFAULT_WASCE_VERSION = new SoftwareVersion();
        DEFAULT_WASCE_VERSION.setMajor("2");
        DEFAULT_WASCE_VERSION.setMinor("0");
        DEFAULT_WASCE_VERSION.setMaintenance("0");
        DEFAULT_WASCE_VERSION.setUpdate("0");
        DEFAULT_WASCE_VERSION.setFormatted("2.0.0.0");
    };

    public WASSelectionCorePanel(WASSelectionPanel helper) {
        this.helper = helper;
    }

    @RunInSilent
    public boolean validateInSilent() {
        CommonLogger
            .log(LogLevel.DEBUG, "Entering the silent validation logic of WAS Selection Panel");

        String wasInstallLocation =
            VariableManagerProxy.getInstance().getVar("$was.installLocation$");
        if ((wasInstallLocation == null) || wasInstallLocation.equals("")) {
            return false;
        }

        String bundleStatus = bundleStatus(wasInstallLocation);
        if (bundleStatus.equals(BUNDLED_DIFF)) {
            CommonLogger.log(LogLevel.ERROR,
                "The was.installLocation specified in the response file is invalid");
            return false;
        }

        // A copy bundled with this install directory must be reported as installed, so an explicit
        // value other than true is rejected; a missing value falls through to the next check.
        if (bundleStatus.equals(BUNDLED_SAME)) {
            if (VariableManagerProxy.getInstance().getVar("$was.installed$") != null
                && !VariableManagerProxy.getInstance().getVar("$was.installed$").equalsIgnoreCase("true")) {
                CommonLogger.log(LogLevel.ERROR,
                    "The was.installed specified in the response file is invalid");
                return false;
            }
        }

        String wasInstalled = VariableManagerProxy.getInstance().getVar("$was.installed$");
        if ((wasInstalled == null) || wasInstalled.equals("")) {
            CommonLogger.log(LogLevel.ERROR, "The was.installed has not been sepecified.");
            return false;
        }

        // When was.installed is anything but true, no type or version checks apply and validation
        // succeeds.
        if (wasInstalled.equalsIgnoreCase("true")) {
            String copyType = VariableManagerProxy.getInstance().getVar("$was.copyType$");
            if ((copyType == null) || copyType.equals("")) {
                CommonLogger.log(LogLevel.ERROR, "The was.copyType has not been sepecified.");
                return false;
            }

            // The WAS Copy Type only can be WAS or WASCE
            if ( !copyType.equalsIgnoreCase("WASCE") && !copyType.equalsIgnoreCase("WAS")) {
                CommonLogger.log(LogLevel.ERROR, "The sepecified copy type is not supported.");
                return false;
            }

            String copyVersion = VariableManagerProxy.getInstance().getVar("$was.version$");
            if ((copyVersion == null) || copyVersion.equals("")) {
                CommonLogger.log(LogLevel.ERROR, "The was.version has not been sepecified.");
                return false;
            }

            SoftwareVersion actualVersion = new SoftwareVersion(copyVersion);
            SoftwareVersion comparedVersion = null;
            if (copyType.equalsIgnoreCase("WASCE")) {
                comparedVersion = DEFAULT_WASCE_VERSION;
            } else {
                // WAS minimum version is v6.1.0.9
                comparedVersion = MINIMUM_WAS_VERSION;
            }

            // validate the WAS version
            if (actualVersion.compareTo(comparedVersion) < 0) {
                CommonLogger.log(LogLevel.ERROR, "The specified copy version is not supported. "
                    + "The minimum supported version is " + comparedVersion.getFormatted());
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Accepts either a detected CopyInfo or an InstallShieldUniversalSoftwareObject and reads its
     * location; any other object leaves the location empty. A copy bundled with the current
     * install directory becomes the chosen copy, the new-instance flag is cleared and false is
     * returned. Every other copy gets a status through updateCopyStatus and true is returned.
     */
    @Override
    public boolean checkCopyInfo(Object instance) {
        String location = "";
        if (instance instanceof CopyInfo) {
            location = ((CopyInfo) instance).getLocation();
        } else if (instance instanceof InstallShieldUniversalSoftwareObject) {
            location = ((InstallShieldUniversalSoftwareObject) instance).getInstallLocation();
        }

        String bundleStatus = bundleStatus(location);

        // The current copy is the one to which IS W bundled with
        if (bundleStatus.equals(BUNDLED_SAME)) {
            setChosenCopyInfo(location);
            helper.setNewInstance(false);
            return false;
        }

        updateCopyStatus(instance, bundleStatus);
        return true;
    }

    /**
     * Creates one CopyInfo per location reported by WASDectionHelper, named with the default WAS
     * name and versioned from WebSphereInfo at that location; with no locations, both the result
     * and wasInstances are empty arrays.
     */
    @Override
    public Object[] getCopies() {
        List _wasInstances = new ArrayList();
        WASDectionHelper wdHelper = new WASDectionHelper();
        String[] wasInstallLocations = wdHelper.getAllInstalledWASLocations();
        if (wasInstallLocations.length != 0) {
            for (String wasInstallLocation : wasInstallLocations) {
                CopyInfo copyInfo = new CopyInfo();
                copyInfo.setLocation(wasInstallLocation);
                copyInfo.setName(DEFAULT_WAS_NAME);
                copyInfo.setVersion(getRightVersion(wasInstallLocation));
                _wasInstances.add(copyInfo);
            }
        }
        wasInstances = _wasInstances.toArray(new Object[_wasInstances.size()]);
        return wasInstances;
    }

    /**
     * Passes the detected copies to the helper and suffixes each name with its index, so the
     * second copy becomes "WebSphere Application Server[1]"; an entry that is not a CopyInfo
     * leaves a null slot at its index.
     */
    @Override
    public void initialCopyInfos() {
        CopyInfo[] copyInfos = new CopyInfo[wasInstances.length];
        int i = 0, j = 0;

        for (Object instance : wasInstances) {
            if (instance instanceof CopyInfo) {
                copyInfos[i] = ((CopyInfo) instance);
                copyInfos[i].setName(DEFAULT_WAS_NAME + "[" + i + "]");
            }
            i++;
        }
        helper.setCopyInfos(copyInfos);
    }

    /**
     * Starts with a new installation selected and builds the default copy from the default WAS
     * name, a location resolved from a variable expression built on the user install directory and
     * appServer, and the default WAS version.
     */
    @Override
    public void initialize() {
        helper.setNewInstance(true);
        defaultCopyInfo.setName(DEFAULT_WAS_NAME);
        DEFAULT_WAS_LOCATION =
            VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$$/$appServer");
        defaultCopyInfo.setLocation(DEFAULT_WAS_LOCATION);
        defaultCopyInfo.setVersion(DEFAULT_WAS_VERSION.toString());

        helper.setDefault_copy_info(defaultCopyInfo);
    }

    /**
     * Registers the WAS variables with the registerDecoration service under one title for the
     * response file; a service failure is only printed and does not stop the panel.
     */
    @Override
    public void recordResponseFile() {
        String[] variables =
            new String[] { "$was.installLocation$", "was.installed", "$was.version$", "$was.copyType$" };
        String title = "WebSphere Applicaiton Server";
        try {
            ServiceProxy.getInstance().invoke("registerDecoration", variables, title);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the chosen copy: its location made absolute, was.installed true whenever the user did
     * not pick a new instance, its version, and a copy type of WASCE only when the copy's name
     * contains the Community Edition name.
     */
    @Override
    public void setChosenValues() {
        VariableManagerProxy.getInstance().setVar("was.installLocation",
            getAbsoluteLocation(helper.getChosen_copy_info().getLocation()));
        VariableManagerProxy.getInstance().setVar("was.installed",
            String.valueOf( !helper.isNewInstance()));
        VariableManagerProxy.getInstance().setVar("was.version",
            helper.getChosen_copy_info().getVersion());
        String selectedCopyName = helper.getChosen_copy_info().getName();
        if (selectedCopyName.indexOf(DEFAULT_WASCE_NAME) != -1) {
            VariableManagerProxy.getInstance().setVar("was.copyType", "WASCE");
        } else {
            VariableManagerProxy.getInstance().setVar("was.copyType", "WAS");
        }
    }

    /**
     * Writes the same variables as setChosenValues but takes them from the default copy, with the
     * copy type fixed to WAS.
     */
    @Override
    public void setDefaultValues() {
        VariableManagerProxy.getInstance().setVar("was.installLocation",
            getAbsoluteLocation(helper.getDefault_copy_info().getLocation()));
        VariableManagerProxy.getInstance().setVar("was.installed",
            String.valueOf( !helper.isNewInstance()));
        VariableManagerProxy.getInstance().setVar("was.version",
            helper.getDefault_copy_info().getVersion());
        VariableManagerProxy.getInstance().setVar("was.copyType", "WAS");
    }

    @Override
    public boolean validateNext() {
        return true;
    }

    /**
     * decide if this copy of WAS is bundled and whether the installLocation is the same
     * 
     */
    public static String bundleStatus(String wasInstallLocation) {
        // Resolves the passed location through the variable manager with the second argument "IA",
        // then looks for warehouse.ast in it. The marker's first line, trimmed, is compared with
        // the trimmed $USER_INSTALL_DIR$: a marker reading /opt/a while installing to /opt/b gives
        // BUNDLED_DIFF, and one reading /opt/b gives BUNDLED_SAME. The result is logged at DEBUG
        // in the GUI and at ERROR otherwise; a missing file or an IOException yields NOT_BUNDLED.
        wasInstallLocation = VariableManagerProxy.getInstance().getVar(wasInstallLocation, "IA");
        File isw_flagFile = new File(wasInstallLocation, DSW_FILE);
        BufferedReader fileReader = null;
        String curInstallLoc = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
        if (isw_flagFile.exists()) {
            try {
                fileReader = new BufferedReader(new FileReader(isw_flagFile));
                // the first line should be the install location for isw
                String content = fileReader.readLine().trim();
                // if this copy of WAS has been bundled
                if ( !content.equals(curInstallLoc.trim())) {// compare path
                    if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$")
                        .equalsIgnoreCase("GUI")) {
                        CommonLogger.log(LogLevel.DEBUG, "copy of WAS at " + wasInstallLocation
                            + " has already been bundled with another copy of ISW.");
                    } else {
                        CommonLogger.log(LogLevel.ERROR, "copy of WAS at " + wasInstallLocation
                            + " has already been bundled with another copy of ISW.");
                    }
                    return BUNDLED_DIFF;
                } else {
                    if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$")
                        .equalsIgnoreCase("GUI")) {
                        CommonLogger.log(LogLevel.DEBUG, "copy of WAS at " + wasInstallLocation
                            + " has already been bundled with this copy of ISW.");
                    } else {
                        CommonLogger.log(LogLevel.ERROR, "copy of WAS at " + wasInstallLocation
                            + " has already been bundled with this copy of ISW.");
                    }
                    return BUNDLED_SAME;
                }
            } catch (IOException e) {
                e.printStackTrace();
                CommonLogger.log(LogLevel.ERROR, e.getLocalizedMessage());
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        CommonLogger.log(LogLevel.ERROR, e.getLocalizedMessage());
                    }
                }
            }

        }
        return NOT_BUNDLED;
    }

    private void updateCopyStatus(Object instance, String bundleStatus) {
        String installLocation = "";
        SoftwareVersion copyVersion = null;
        SoftwareVersion comparedVersion = null;
        if (instance instanceof CopyInfo) {
            installLocation = ((CopyInfo) instance).getLocation();
            copyVersion = new SoftwareVersion(getRightVersion(((CopyInfo) instance).getLocation()));
            comparedVersion = MINIMUM_WAS_VERSION;
        } else if (instance instanceof InstallShieldUniversalSoftwareObject) {
            installLocation = ((InstallShieldUniversalSoftwareObject) instance).getInstallLocation();
            copyVersion =
                new SoftwareVersion(((InstallShieldUniversalSoftwareObject) instance).getVersion());
            comparedVersion = DEFAULT_WASCE_VERSION;
        }

        if (bundleStatus.equals(BUNDLED_DIFF)) {
            helper.getCopyInfoByLocation(installLocation)
                .setStatus(ReusePanelSubjectTemplate.Status.BUNDLEDCOPY);
            return;
        }

        if (copyVersion.compareTo(comparedVersion) != 0) {
            if (copyVersion.compareTo(comparedVersion) < 0) {
                helper.getCopyInfoByLocation(installLocation)
                    .setStatus(ReusePanelSubjectTemplate.Status.UNSUPPORTEDCOPY);
                return;
            } else {
                helper.getCopyInfoByLocation(installLocation)
                    .setStatus(ReusePanelSubjectTemplate.Status.AVAILABLE);
                return;
            }
        }

        helper.getCopyInfoByLocation(installLocation)
            .setStatus(ReusePanelSubjectTemplate.Status.AVAILABLE);
    }

    /**
     * Looks up the helper's own CopyInfo by location, so the chosen copy is the entry the helper
     * already holds.
     */
    private void setChosenCopyInfo(String location) {
        CopyInfo chosenCopyInfo = helper.getCopyInfoByLocation(location);
        helper.setChosen_copy_info(chosenCopyInfo);
    }

    /**
     * Resolves a relative path against $USER_INSTALL_DIR$, so "appServer" with install directory
     * /opt/isw becomes /opt/isw/appServer; an absolute path passes unchanged.
     */
    private String getAbsoluteLocation(String _location) {
        File selectedDirectory = new File(_location);
        if ( !selectedDirectory.isAbsolute()) {
            String productLocation = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
            selectedDirectory = new File(productLocation, _location);
            _location = selectedDirectory.getAbsolutePath();
        }
        return _location;
    }

    /**
     * By given one installation location to check the right version
     * 
     * @return right version
     */
    private String getRightVersion(String location) {
        // Returns the formatted version that WebSphereInfo reports for the location; getCopies and
        // updateCopyStatus both rely on it.
        WebSphereInfo wasInfo = WebSphereInfo.getInstance(location);
        return wasInfo.getFormattedVersion();
    }
}
