/*
 * Detects an existing Installation Manager for the installer and publishes what it finds as
 * installer variables. install first asks getImLocation for a location that meets
 * requiredImVersion. On Windows that comes from the registry; elsewhere it comes from
 * installed.xml under the admin or per-user var/ibm/InstallationManager folder. When a location is
 * found, install derives the registry folder, reads installed.xml through detectInstallPkgs and
 * installRegistry.xml through isFirstInstalledWithIm, then sets IIM_LOCATION, EXISTING_PKGS,
 * SHELLSHARE and related variables. When none is found and DSW_Main was chosen, it reports that
 * Installation Manager is required. All XML reading goes through parseXmlFile, whose null result
 * callers treat as nothing found.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.win32.Shell;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Custom code action to detect if Installation Manager is installed.
 * 
 */
public class DetectIim extends CustomCodeAction {
    /**
     * Shared by the static getImLocation and by isModify, while install shadows it with a local
     * copy of the same value. Any value other than "/" is taken to mean Windows throughout this
     * class.
     */
    static String fileSep = java.io.File.separator;
    /**
     * Lowest acceptable Installation Manager version. getImLocation compares the installed version
     * against it with SoftwareVersion and returns "" when the installed one is lower.
     */
    static String requiredImVersion = "1.3.0";

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    @Override
    public void install(final InstallerProxy ip) {
        String fileSep = java.io.File.separator;

        // An empty result means no Installation Manager at or above requiredImVersion was found,
        // which sends control to the else branch that checks for DSW_Main.
        String imInstallLoc = getImLocation(ip);

        String installRegistryPath = "";
        String installedPkgs = "";
        if (!imInstallLoc.equalsIgnoreCase("")) {
            // A separator other than "/" is treated as Windows. There the registry folder sits
            // under the Shell app data path, the common one for admins and the per-user one
            // otherwise, with IBM and Installation Manager appended.
            if (!fileSep.equalsIgnoreCase("/")) { 
                String comAppDataPath = "";
                if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
                    comAppDataPath = Shell.getInstance().getCommonAppData();
                }
                else {
                    comAppDataPath = Shell.getInstance().getAppData();  
                }   
                installRegistryPath = comAppDataPath+ fileSep + "IBM" + fileSep
                    + "Installation Manager";
            } else {
                // On other systems admins use the fixed /var path and other users get the same
                // relative path under $USER_HOME$, matching where getImLocation looks for
                // installed.xml.
                if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
                    installRegistryPath = "/var/ibm/InstallationManager";
                }
                else {
                    installRegistryPath = VariableManagerProxy.getInstance().getVar("$USER_HOME$") 
                    + "/var/ibm/InstallationManager";                
                }
            }
                   
            // Returns a flat comma list of id,path pairs, each value followed by a comma, for
            // example "p1,C:\IBM\ds,p2,C:\x,". isModify relies on that pairing, and this call also
            // sets CACHE_LOCATION as a side effect.
            installedPkgs = detectInstallPkgs(installRegistryPath + fileSep
                    + "installed.xml");
            // True when installRegistry.xml is missing, cannot be parsed or has no profile of kind
            // product. In that case the shared eclipse directory and the modify check below are
            // skipped.
            boolean firstInstalled = isFirstInstalledWithIm(installRegistryPath
                    + fileSep + "installRegistry.xml");

            VariableManagerProxy.getInstance().setVar("IIM_LOCATION",
                    imInstallLoc);
            VariableManagerProxy.getInstance().setObjVar("IM_REGISTRY_PATH",
                    installRegistryPath);
            VariableManagerProxy.getInstance().setVar("EXISTING_PKGS",
                    installedPkgs);
            if (!firstInstalled) {
                // Parsed again because isFirstInstalledWithIm does not return its document. doc
                // can be null here, and it is passed to EditIimRspFile.getEclipseShared together
                // with the file path.
                Document doc = parseXmlFile(installRegistryPath + fileSep
                        + "installRegistry.xml");
                String eclipseSharedDir = EditIimRspFile.getEclipseShared(doc,
                        installRegistryPath + fileSep + "installRegistry.xml");
    
                VariableManagerProxy.getInstance().setVar("ECLIPSE_SHARED_DIR",
                        eclipseSharedDir);
                // A modify install is one where the target ds folder already appears as a path in
                // EXISTING_PKGS. isModify also sets PROFILE_ID on a match, and shell sharing is
                // turned off for it.
                if (isModify(installedPkgs)) {
                    VariableManagerProxy.getInstance().setVar("MODIFY", "true");
                    VariableManagerProxy.getInstance().setVar("SHELLSHARE", "false");
                } else {
                    VariableManagerProxy.getInstance().setVar("MODIFY", "false");
                }
            } else {
                // No product profile exists yet, so this install is flagged as the first product
                // and shell sharing is off.
                VariableManagerProxy.getInstance().setVar("FIRST_PROD_INSTALLED", "true");
                VariableManagerProxy.getInstance().setVar("SHELLSHARE", "false");
            }
        } else {
            // Without a suitable Installation Manager, the requirement is only reported and
            // flagged when the DSW_Main feature was chosen; otherwise this action sets no
            // variables.
            if (isDswEclipseSelected(ip)) {
                // In silent mode no dialog is shown, so the same message goes to the log at INFO
                // level instead.
                if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
                    JOptionPane.showMessageDialog(null,
                            Messages.getFormatted("InstallationManagerRequired.message"));
                } 
                else {
                    CommonLogger.log(CommonLogger.LogLevel.INFO,
                            Messages.getFormatted("InstallationManagerRequired.message"));
                }            
                VariableManagerProxy.getInstance().setVar("IM_REQUIRED", "true");
                VariableManagerProxy.getInstance().setVar("FIRST_PROD_INSTALLED", "true");
                VariableManagerProxy.getInstance().setVar("SHELLSHARE", "false");
            }
        }
    }

    /**
     * Looks for $USER_INSTALL_DIR$ plus the separator and ds among the entries of the list built
     * by detectInstallPkgs. On a match it stores the entry just before it as PROFILE_ID. For
     * example, with install dir C:\IBM and list "prof1,C:\IBM\ds,", entry 1 matches and PROFILE_ID
     * becomes prof1. The comparison ignores case, and an empty list splits into one empty entry
     * and returns false.
     */
    private boolean isModify(String existingPkgs) {
        String[] imBasedPkgs = existingPkgs.split(",");
        String dstdioLocation = (VariableManagerProxy.getInstance().getVar(
                "$USER_INSTALL_DIR$")
                + fileSep + "ds").trim();

        for (int i = 0; i < imBasedPkgs.length; i++) {
            imBasedPkgs[i].trim();
            if (dstdioLocation.equalsIgnoreCase(imBasedPkgs[i])) {
                VariableManagerProxy.getInstance()
                        .setVar("PROFILE_ID", imBasedPkgs[i - 1]);
                CommonLogger
                        .log(
                                CommonLogger.LogLevel.INFO,
                                "Modify install.  Profile being modified is "
                                        + imBasedPkgs[i - 1]);
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    @Override
    public void uninstall(final UninstallerProxy up) {
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.InstallableObject#getInstallStatusMessage()
     */
    @Override
    public String getInstallStatusMessage() {
        String s = "";
        return s;
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.InstallableObject#getUninstallStatusMessage()
     */
    @Override
    public String getUninstallStatusMessage() {
        String s = "";
        return s;
    }

    /**
     * Returns "" when Installation Manager is not found or its version is below requiredImVersion.
     * Versions are compared component by component, so "1.4.0" passes and "1.2.9" does not.
     */
    public static String getImLocation(InstallerProxy ip) {

        String imLocation = "";
        String imVersion = "";
        // Set by the admin check below, so admins and other users read Installation Manager from
        // different registry hives.
        int hive = 0;
 
        if (!fileSep.equalsIgnoreCase("/")) { 
 
            Win32RegistryService rs = (Win32RegistryService) ip
                    .getService(Win32RegistryService.class);

            if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
                hive = 4;
            } else {
                hive = 3;
            }
            try {
                // Version and Location are read from the same key, built with fileSep, which on
                // Windows is the backslash. A ServiceException from either read is logged as
                // Installation Manager not being found and leaves the location empty.
                imVersion = rs.getStringValue(hive, "SOFTWARE" + fileSep + "IBM"
                        + fileSep + "Installation Manager", "Version", true);
                if (new SoftwareVersion(imVersion).compareTo(new SoftwareVersion(requiredImVersion)) >= 0) {
                    // The eclipse subfolder is appended, so the result points inside the
                    // registered Location rather than at it.
                    imLocation = rs
                            .getStringValue(hive, "SOFTWARE" + fileSep + "IBM"
                                    + fileSep + "Installation Manager", "Location",
                                    true)
                            + fileSep + "eclipse";
                } else {
                    CommonLogger
                            .log(CommonLogger.LogLevel.ERROR,
                                    "Minimum required version of Installation Manager is not met.");
                }

            } catch (ServiceException e) {
                CommonLogger.log(CommonLogger.LogLevel.WARN,
                        "Installation Manager is not found.  It will be installed.");
            }
        } else {
            // On non-Windows systems installed.xml is read instead of the registry. A missing or
            // unparsable file leaves the result empty.
            File imReg = null;
            if (VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true")) {
                imReg = new File(
                    "/var/ibm/InstallationManager/installed.xml");
            }
            else {
                imReg = new File(
                        VariableManagerProxy.getInstance().getVar("$USER_HOME$") 
                        + "/var/ibm/InstallationManager/installed.xml");
            }

            if (imReg.exists()) {
                Document doc = null;

                doc = parseXmlFile(imReg.getAbsolutePath());
                if (doc == null) {
                    return imLocation;
                }

                Element root = doc.getDocumentElement();

                // Only the first location whose id is IBM Installation Manager is examined. Within
                // it, the first package meeting requiredImVersion supplies the location's path
                // attribute, and the outer loop stops whether or not any package qualified. Unlike
                // the registry branch, no eclipse subfolder is appended.
                NodeList locationList = root.getElementsByTagName("location");
                for (int i = 0; i < locationList.getLength(); i++) {
                    Element locationListElem = (Element) locationList.item(i);

                    if (locationListElem.getAttribute("id").equalsIgnoreCase(
                            "IBM Installation Manager")) {

                        NodeList pkgList = locationListElem
                                .getElementsByTagName("package");
                        for (int n = 0; n < pkgList.getLength(); n++) {
                            Element pkgListElem = (Element) pkgList.item(n);
                            if (new SoftwareVersion(pkgListElem.getAttribute("version"))
                                    .compareTo(new SoftwareVersion(requiredImVersion)) >= 0) {
                                imLocation = locationListElem
                                        .getAttribute("path");
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return imLocation;
    }

    /**
     * Builds the id,path list from installed.xml for every location whose kind is product or
     * existingEclipse, in document order, with each value followed by a comma. Returns "" when the
     * file is missing or cannot be parsed. A cacheLocation property sets CACHE_LOCATION, and the
     * last one wins if there are several.
     */
    private String detectInstallPkgs(String imRegistryFile) {

        String installedPkgs = "";
        File imReg = new File(imRegistryFile);

        if (imReg.exists()) {
            Document doc = null;

            doc = parseXmlFile(imReg.getAbsolutePath());
            if (doc == null) {
                return installedPkgs;
            }

            Element root = doc.getDocumentElement();

            // Getting the cache location
            NodeList propertyList = root.getElementsByTagName("property");
            for (int i = 0; i < propertyList.getLength(); i++) {
                Element propertyElem = (Element) propertyList.item(i);
                if (propertyElem.getAttribute("name").equalsIgnoreCase("cacheLocation")) {
                    VariableManagerProxy.getInstance().setVar("CACHE_LOCATION", 
                                    propertyElem.getAttribute("value"));
                }
            }

            NodeList locationList = root.getElementsByTagName("location");
            for (int i = 0; i < locationList.getLength(); i++) {
                Element locationListElem = (Element) locationList.item(i);

                if (locationListElem.getAttribute("kind").equalsIgnoreCase(
                        "product") || 
                        locationListElem.getAttribute("kind").equalsIgnoreCase(
                       "existingEclipse")) {
                    installedPkgs += locationListElem.getAttribute("id") + ","
                            + locationListElem.getAttribute("path") + ",";

                }
            }
        }
        return installedPkgs;
    }

    /**
     * Reports whether DSW_Main appears, ignoring case, in the comma-separated
     * $CHOSEN_INSTALL_FEATURE_LIST$ substituted by the installer. An entry must match exactly
     * apart from case, so spaces around the commas would prevent a match.
     */
    private boolean isDswEclipseSelected(InstallerProxy ip) {
        boolean isSelected = false;
        String[] selectedFeatures = new String[10];

        for (int i = 0; i < selectedFeatures.length; i++)
            selectedFeatures[i] = "";
        
        String chosenFeatures = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$");
        selectedFeatures = chosenFeatures.split(",");

        for (int i = 0; i < selectedFeatures.length; i++) {
            if (selectedFeatures[i].equalsIgnoreCase("DSW_Main")) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Treats a missing or unparsable installRegistry.xml as having no prior product and returns
     * true. Any profile element whose kind is product, matched without regard to case, returns
     * false.
     */
    private boolean isFirstInstalledWithIm(String imRegistryPath) {
        Document doc = null;

        doc = parseXmlFile(imRegistryPath);
        if (doc == null) {
            return true;
        }

        Element root = doc.getDocumentElement();

        NodeList profileList = root.getElementsByTagName("profile");
        for (int i = 0; i < profileList.getLength(); i++) {
            Element profileElem = (Element) profileList.item(i);
            if (profileElem.getAttribute("kind").equalsIgnoreCase("product")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null instead of throwing when the builder cannot be created or the file cannot be
     * read or parsed. Each failure only prints its stack trace, so callers must check for null.
     */
    private static Document parseXmlFile(final String xmlFile) {
        // Gets a factory
        Document dom = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep external entities and DTDs out of the parsed files
        try {
            // If the parser rejects one of these features, the exception is printed and the later
            // features in this block are skipped, yet parsing still goes ahead below.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        }
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The path is handed to parse as a string, which DocumentBuilder treats as a URI.
            dom = db.parse(xmlFile);
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return dom;
    }

}
