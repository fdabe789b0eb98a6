/*
 * Runs the operating-system prerequisite check for the installer and stores the outcome on the
 * shared PrereqCheckPanel helper. initial picks the server or client prerequisite XML from the
 * directory in $xmlLocation$ and publishes the admin, server-image and SLES9/RHEL4 flags as
 * installer variables. It then evaluates the privilege prerequisites; a failing one shows an error
 * dialog and aborts the installation. Otherwise a platform plugin chosen from os.name runs the
 * remaining checks. The pass/fail state, message, disabled flag and log file path are then written
 * to the helper. Static helpers decide whether checking is disabled, through DS_IGNORE_OSPREREQ or
 * a Windows XP/Vista host, and whether the image is server or client.
 */
package com.ibm.infosphere.install.wizard.plugin.prereqCheckPanel;

import com.ibm.infosphere.install.util.CheckingWindowsUserPrivilege;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.CommonLogger.LogLevel;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;
import com.ibm.infosphere.install.util.prereq.osprereq.AIXPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.HpPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.LinuxPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqCheckCommonLogic;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.SolarisPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.WindowsPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * PrereqCheckCorePanel is the core part of the PrereqCheckPanel.
 * 
 */
@SuppressWarnings("deprecation")
public class PrereqCheckCorePanel implements CorePanel, Observer {

    /**
     * Shared state holder that this class fills with the check outcome and that the Swing view
     * later reads.
     */
    private PrereqCheckPanel helper;

    /**
     * Constructor PrereqCheckCorePanel creates an instance of this
     * PrereqCheckCorePanel using the provided PrereqCheckPanel.
     * 
     * @param helper
     *            PrereqCheckPanel which has the main logic of this core panel.
     */
    public PrereqCheckCorePanel(PrereqCheckPanel helper) {
        this.helper = helper;
    }

    /**
     * Method initial. <br>
     * This method called when first load to initialize some values.
     * 
     * @return boolean
     */
    public boolean initial() {
        // Resolves to an absolute path ending in warehouse_prereq_server.xml or
        // warehouse_prereq_client.xml, depending on isAdminImage.
        String xmlLocation =
                getRightXmlFile(VariableManagerProxy.getInstance()
                        .getVar("$xmlLocation$"));
        helper.setXmlLocation(xmlLocation);
        // Cleared first, so a log file path is only present when a failed check is not disabled.
        helper.setLogFile("");
        boolean flagValue = true;

        // Stays as the default failure text unless a missing file or plugin result replaces it; it
        // is handed to the helper even when the check passes.
        String failureMessage = Messages.getFormatted("prereqCheck.fail");
        String successMessage = Messages.getFormatted("prereqCheck.success");
        // Computed before the checks run so the disabled flag is recorded even when an exception
        // ends the checks early.
        boolean prereqCheckDisabled = checkWhetherPrereqCheckDisabled();

        //set the isAdmin property to software.
        VariableManagerProxy.getInstance().setVar("User.isAdmin",
                String.valueOf(CheckingWindowsUserPrivilege.isUserAdmin()));

        VariableManagerProxy.getInstance().setVar("Image.isServer",
                String.valueOf(isAdminImage()));

        // isSLES9orRHEL4 also sets CURRENT_PLATFORM_NAME as a side effect when it matches.
        VariableManagerProxy.getInstance().setVar("Platform.isSLES9orRHEL4",
                String.valueOf(isSLES9orRHEL4()));

        try {
            String osName = System.getProperty("os.name");

            File xmlFile = new File(xmlLocation);
            // A missing XML file is not an exception: it logs a warning, swaps in the missing-file
            // message and marks the check failed.
            if (!xmlFile.exists()) {

                CommonLogger.log(
                        LogLevel.WARN,
                        Messages.getFormatted(
                                "osPrereqCheck.xmlFileNotFound",
                                new String[] { xmlFile.getAbsolutePath() }));

                failureMessage =
                        Messages.getFormatted("osPrereqCheck.prereqCheckFileMissing");

                flagValue = false;
            } else {
                PrereqPlugin prPlugin = new PrereqPlugin(xmlLocation);
                XMLUtils prereqsNode =
                        new XMLUtils(prPlugin.getRootNode());
                List<Node> nodeList =
                        prereqsNode.getAllMatchingNodes("prereqs");
                Node privilegeNode = null;
                // Finds the first prereqs element whose id is privilegeprereqs; every prereqs
                // element reached before it must carry an id attribute, or the lookup throws and
                // the catch below marks the check failed.
                for (int i = 0; i < nodeList.size(); i++) {
                    Node curNode = nodeList.get(i);
                    NamedNodeMap attrs = curNode.getAttributes();
                    if (attrs.getNamedItem("id").getNodeValue().equals(
                            "privilegeprereqs")) {
                        privilegeNode = curNode;
                        break;
                    }
                }

                if (privilegeNode != null) {
                    XMLUtils previlegeNodeUitl =
                            new XMLUtils(privilegeNode);
                    List<Node> prereqNodeList =
                            previlegeNodeUitl.getAllMatchingNodes("prereq");
                    // Privilege prereqs are checked one by one in document order, and the first
                    // failure ends initial.
                    if (prereqNodeList.size() != 0) {
                        for (int i = 0; i < prereqNodeList.size(); i++) {
                            Node curNode = prereqNodeList.get(i);
                            boolean checkResult =
                                    OSPrereqCheckCommonLogic.checkPrereqNode(curNode);
                            if (checkResult == false) {
                                // Generic error text, overridden below for client images on
                                // Windows when the failing prereq's class attribute names a known
                                // check.
                                VariableManagerProxy.getInstance().setVar(
                                        "OS_PREREQ_CHECK_ERROE_MESSAGE",
                                        Messages.getFormatted("osPrereqCheck.dialog.errorMessage"));

                                // Only client images on Windows get the specific messages; on
                                // server images or other platforms the generic text is shown.
                                if (!isAdminImage()
                                        && osName
                                                .matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {

                                    NamedNodeMap attrs =
                                            curNode.getAttributes();
                                    String classAttribute =
                                            attrs.getNamedItem(
                                                    "class").getNodeValue();
                                    if (classAttribute.indexOf("CheckingEPORAdmin") != -1) {
                                        VariableManagerProxy.getInstance().setVar(
                                                "OS_PREREQ_CHECK_ERROE_MESSAGE",
                                                Messages.getFormatted("osPrereqCheck.userNotAdminAndDisEP"));
                                    } else if (classAttribute.indexOf("CheckingRegKeyWritable") != -1) {
                                        VariableManagerProxy.getInstance().setVar(
                                                "OS_PREREQ_CHECK_ERROE_MESSAGE",
                                                Messages.getFormatted("osPrereqCheck.dialog.regKeyWritePermissionRquired",
                                                        new String[] { "HKEY_LOCAL_MACHINE\\SOFTWARE" }));
                                    }

                                }

                                // The $...$ form reads back whichever message was stored in the
                                // variable above.
                                JOptionPane.showMessageDialog(
                                        null,
                                        VariableManagerProxy.getInstance().getVar(
                                                "$OS_PREREQ_CHECK_ERROE_MESSAGE$"),
                                        Messages.getFormatted("osPrereqCheck.dialog.title"),
                                        JOptionPane.ERROR_MESSAGE);

                                // After the abort request the method returns false without
                                // updating the helper, so the failed and disabled flags keep their
                                // earlier values.
                                ServiceProxy.getInstance().invoke(
                                        "abortInstallation", 0);
                                return false;
                            }
                        }
                    }
                }

                // Picks the prerequisite plugin for the current operating system.
                OSPrereqPlugin myPP = null;
                // Matching is case-insensitive substring matching on os.name, tested in this
                // order, so the first pattern that matches decides the plugin.
                if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
                    myPP = new WindowsPrereqCheckPlugin(xmlLocation);
                } else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
                    myPP = new LinuxPrereqCheckPlugin(xmlLocation);
                } else if (osName.matches(".*[Aa][Ii][Xx].*")) {
                    myPP = new AIXPrereqCheckPlugin(xmlLocation);
                } else if (osName.matches(".*[Ss][Uu][Nn].*")) {
                    myPP = new SolarisPrereqCheckPlugin(xmlLocation);
                } else if (osName.matches(".*[Hh][Pp]-[Uu][Xx].*")) {
                    myPP = new HpPrereqCheckPlugin(xmlLocation);
                }
                // The plugin's flag is the overall pass/fail for the non-privilege prerequisites.
                flagValue = myPP.getFlag();
                if (flagValue == false) {
                    // The plugin builds its failure text with the server or client image in mind.
                    failureMessage = myPP.getPrereqFailureMessage(isAdminImage());
                }

            }
        } catch (Throwable e) {
            // Any exception or error during checking counts as a failure but keeps the current
            // failureMessage text.
            CommonLogger.log(LogLevel.ERROR, "Exception caught during OS Prerequisite checking",
                    e);
            flagValue = false;
        }

        // The helper stores a failed flag, so it holds the inverse of flagValue.
        helper.setCheckFailed(!flagValue);
        helper.setCheckResultMessage(failureMessage);
        helper.setPrereqCheckDisabled(prereqCheckDisabled);

        if (!flagValue) {
            CommonLogger.log(LogLevel.ERROR, removeMessageFormat(failureMessage));
        } else {
            CommonLogger.log(LogLevel.INFO, removeMessageFormat(successMessage));
        }

        // A failed check that is also disabled only logs a warning and gets no log file path; a
        // failed check that is not disabled exposes the current log file.
        if (helper.isCheckFailed()) {
            if (!helper.isPrereqCheckDisabled()) {
                // set logFile of helper
                helper.setLogFile(CommonLogger.getLogFile());
            } else {
                CommonLogger.log(LogLevel.WARN, removeMessageFormat(
                        Messages.getFormatted("osPrereqCheck.instruction.disabled")));
            }
        }

        // Returns true when the check failed, and false when it passed.
        return helper.isCheckFailed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.infosphere.install.util.panel.CorePanel#okToContinue()
     */
    public boolean okToContinue() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.infosphere.install.util.panel.CorePanel#okToGoPrevious()
     */
    public boolean okToGoPrevious() {
        return true;
    }

    /**
     * Method recordResponseFile.
     */
    public void recordResponseFile() {
        // Only the Swing installer registers the bypass variable, and only when checking was
        // disabled.
        if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$").equalsIgnoreCase(
                "SWING")) {
            if (helper.isPrereqCheckDisabled()) {
                String title = "OS Pre-requisite checking";
                String variable = "$DS_IGNORE_OSPREREQ$";
                // Uses the same fallback as resolveIgnoreOSPrereqString: the JVM-environment form
                // is registered when the plain variable resolves to an empty string.
                if (VariableManagerProxy.getInstance().getVar(variable).length() == 0) {
                    // resolve the jvm variable.
                    variable = "$lax.nl.env.DS_IGNORE_OSPREREQ$";
                }
                try {
                    ServiceProxy.getInstance().invoke("register", variable, title);
                } catch (ServiceException e) {
                    // A failed registration is printed and otherwise ignored, so it does not stop
                    // the panel.
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable o, Object arg) {
        // an observer registered should implement it, or leave it does nothing!
    }

    /**
     * Removes the message format from the input message.
     * 
     * @param failureMessage
     *            failureMessage as a String.
     * @return String without formatted String.
     */
    public static String removeMessageFormat(String failureMessage) {

        // Input must be non-null. Each pass deletes from the first '<' through the first '>', for
        // example "<b>Failed</b> check" becomes "Failed check". A '<' with no '>' after it, or a
        // '>' with no '<' before it, is deleted on its own.
        StringBuilder messageWithoutFormat = new StringBuilder(failureMessage);
        while (messageWithoutFormat.indexOf("<") != -1
                || messageWithoutFormat.indexOf(">") != -1) {
            int start = messageWithoutFormat.indexOf("<");
            // Searching for '>' from the '<' position keeps a '>' that comes before the '<' from
            // being paired with it; e.g. "a>b<c>" first loses "<c>" (start 3, end 5), then the
            // lone '>' at 1 is deleted, giving "ab".
            int end = messageWithoutFormat.indexOf(">", Math.max(start, 0));
            if (start == -1) {
                start = end;
            }
            if (end == -1) {
                end = start;
            }
            messageWithoutFormat.delete(start, end + 1);
        }
        return messageWithoutFormat.toString();
    }

    /**
     * Detect whether the pre-req check procedure should be disabled. 1. If
     * current operating system is Windows XP or Vista, or 2. If variable
     * DS_IGNORE_OSPREREQ (or its JVM form) is set to TRUE.
     * 
     * @return true if the pre-req should be disabled, else return false.
     */
    public static boolean checkWhetherPrereqCheckDisabled() {

        boolean isDisabled = false;
        String ignoreMessage = PrereqCheckCorePanel.resolveIgnoreOSPrereqString();
        // The comparison is exact and case-sensitive, so only "TRUE" disables checking; "true" or
        // "yes" does not.
        if (PrereqCheckCorePanel.isWindowsXPorVista()
                || (ignoreMessage.length() != 0 && ignoreMessage.equals("TRUE"))) {
            isDisabled = true;
        }

        return isDisabled;
    }

    /**
     * Resolves variable $DS_IGNORE_OSPREREQ$ to get its value.
     * If it is empty, $lax.nl.env.DS_IGNORE_OSPREREQ$ is resolved instead.
     * 
     * @return ignoreMessage
     */
    public static String resolveIgnoreOSPrereqString() {
        // The plain installer variable takes priority over the JVM-environment form.
        String ds_ignore_prereqcheck =
                VariableManagerProxy.getInstance().getVar("$DS_IGNORE_OSPREREQ$");
        if (ds_ignore_prereqcheck.length() == 0) {
            // resolve the jvm variable.
            ds_ignore_prereqcheck =
                    VariableManagerProxy.getInstance().getVar("$lax.nl.env.DS_IGNORE_OSPREREQ$");
        }

        return ds_ignore_prereqcheck;
    }

    /**
     * Get right XML file.
     * 
     * @param directory
     *            String
     * @return String
     */
    public static String getRightXmlFile(String directory) {
        File rightXMLFile = null;
        String xmlFilePath = null;
        // Server images use the server XML; any feature list containing WHDEV selects the client
        // XML.
        if (isAdminImage()) {
            rightXMLFile =
                    new File(directory, "warehouse_prereq_server.xml");
        } else {
            rightXMLFile =
                    new File(directory, "warehouse_prereq_client.xml");
        }

        try {
            xmlFilePath = rightXMLFile.getCanonicalPath();
        } catch (Exception e) {
            CommonLogger.log(LogLevel.ERROR, e.getMessage());
        }
        return xmlFilePath;
    }

    /**
     * Check OS type is windows XP or vista.
     * 
     * @return boolean
     */
    public static boolean isWindowsXPorVista() {
        boolean flag = false;
        String osName = System.getProperty("os.name");

        // Needs "windows" followed somewhere later by "xp" or "vista" in any case, e.g. "Windows
        // XP" matches while "Windows 7" does not.
        if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Xx][Pp].*")) {
            flag = true;
        } else if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Vv][Ii][Ss][Tt][Aa].*")) {
            flag = true;
        }

        return flag;
    }

    /**
     * Check whether the OS is SLES 9 or RHEL 4.
     * 
     * @return boolean
     */
    public static boolean isSLES9orRHEL4() {
        boolean isSLES9orRHEL4 = false;
        String osName = System.getProperty("os.name");
        String actualVersion = "";
        // Only Linux can be SLES or RHEL
        if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) { // Linux
            // The presence of /etc/redhat-release selects the RHEL branch; any other Linux is
            // treated with SLES version numbers.
            File releaseInfoFile =
                    new File("/etc/redhat-release");

            if (releaseInfoFile.exists()) {
                actualVersion = CheckingOSVersion.getOSVersion();

                // The reported version is parsed as a float, e.g. "4.8" falls in [4.0, 5.0) and
                // counts as RHEL 4.
                float fversion = Float.parseFloat(actualVersion);
                if (fversion >= 4.0 && fversion < 5.0) { // Matches REHL4
                    VariableManagerProxy.getInstance().setVar("CURRENT_PLATFORM_NAME",
                            Messages.getFormatted("osPrereqCheck.rhel4.osname"));
                    isSLES9orRHEL4 = true;
                }

            } else {
                actualVersion = CheckingOSVersion.getOSVersion();
                // parse actualVersion to float
                float fversion = Float.parseFloat(actualVersion);
                // For example "9" parses to 9.0, which is in [9.0, 10.0) and counts as SLES 9,
                // while "10" does not.
                if (fversion >= 9.0 && fversion < 10.0) { // Matches SLES9
                    VariableManagerProxy.getInstance().setVar("CURRENT_PLATFORM_NAME",
                            Messages.getFormatted("osPrereqCheck.sles9.osname"));
                    isSLES9orRHEL4 = true;
                }
            }
        }

        return isSLES9orRHEL4;
    }

    /**
     * Whether the install is server or client.
     * 
     * @return isServer
     */
    public static boolean isAdminImage() {
        // Defaults to server, so an empty feature list also counts as a server image.
        boolean isAdminImage = true;

        if (VariableManagerProxy.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$").indexOf(
                "WHDEV") != -1) {
            isAdminImage = false;
        }

        return isAdminImage;
    }
}
