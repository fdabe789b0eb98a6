/*
 * Runs the OS prerequisite check when the panel is initialised and stores the outcome on the
 * PrereqCheckPanel given to the constructor. initial() picks the server or client prereq XML,
 * publishes User.isAdmin and Image.isServer, then evaluates the "privilegeprereqs" group first: a
 * failing prereq there shows an error dialog, invokes the abortInstallation service and returns at
 * once. Otherwise a plugin chosen from os.name supplies the pass flag and failure message, which
 * are written into the helper together with the disabled flag and logged with formatting tags
 * stripped. recordResponseFile registers the ignore variable for the response file, and the static
 * helpers derive their answers from installer variables and system properties.
 */
package com.ibm.infosphere.install.wizard.plugin.prereqCheckPanel;

import com.ibm.infosphere.install.util.CheckingWindowsUserPrivilege;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;
import com.ibm.infosphere.install.util.prereq.osprereq.AIXPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.LinuxPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqCheckCommonLogic;
import com.ibm.infosphere.install.util.prereq.osprereq.SolarisPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.WindowsPrereqCheckPlugin;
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
 * This is the core logic of the OS Prereq check panel.
 * 
 * 
 */
public class PrereqCheckCorePanel implements CorePanel, Observer {
    /**
     * The helper (parent) panelSubject.
     */
    private PrereqCheckPanel helper;

    /**
     * The helper is the shared state holder; initial() writes its result fields and the Swing
     * panel later reads them.
     */
    public PrereqCheckCorePanel(final PrereqCheckPanel helper) {
        this.helper = helper;
    }

    /**
     * @see com.ibm.infosphere.install.util.panel.CorePanel#initial()
     */
    @Override
    public boolean initial() {
        // $xmlLocation$ names a directory; getRightXmlFile appends the server or client file name
        // and returns null if canonicalising fails, in which case new File(null) below throws and
        // the catch marks the check failed.
        String xmlLocation = getRightXmlFile(
                VariableManagerProxy.getInstance().getVar("$xmlLocation$"));
        helper.setXmlLocation(xmlLocation);
        // Reset to empty so the Swing panel shows the log-file line only when a failure below sets
        // it again.
        helper.setLogFile("");
        // Stays true unless a branch below sets it false; if no OS pattern matches and no error
        // occurs, the check passes.
        boolean flagValue = true; // initialize the value as true at beginning.
        // The general message remains in place for the exception path and is replaced only by more
        // specific failures.
        String failureMessage =
                Messages.getFormatted("prereqCheck.fail"); // initialized to
        // general failure
        // message
        String successMessage = Messages.getFormatted("prereqCheck.success");
        // when OS prereq check disabled.
        boolean prereqCheckDisabled = checkWhetherPrereqCheckDisabled();

        // set variables:
        VariableManagerProxy.getInstance().setVar("User.isAdmin",
                String.valueOf(CheckingWindowsUserPrivilege.isUserAdmin()));
        // Stored as the string "true" or "false"; isAdminImage is true unless WHDEV is among the
        // chosen features.
        VariableManagerProxy.getInstance().setVar("Image.isServer",
                String.valueOf(isAdminImage()));

        // Catches Throwable, so errors from XML parsing or from a plugin also end up as a failed
        // check rather than escaping initial().
        try {
            // check the folder to see whether it has xml file.
            // check preqreq

            String osName = System.getProperty("os.name");
            File xmlFile = new File(xmlLocation);

            // A missing XML file fails the check with its own message and no plugin is run.
            if (!xmlFile.exists()) {
                CommonLogger
                        .log(
                                CommonLogger.LogLevel.WARN,
                                Messages
                                        .getFormatted(
                                                "osPrereqCheck.xmlFileNotFound",
                                                new String[] {
                                                    xmlFile.getAbsolutePath()
                                                }
                                                )
                                );
                // means xml file has been manually removed.
                failureMessage =
                        Messages.getFormatted("osPrereqCheck.prereqCheckFileMissing");
                flagValue = false; // means this check is failure, and brief
                // failureMessage will show at next panel.
            }
            else {

                // The same XML file is parsed here for the privilege group and again by the OS
                // plugin further down.
                PrereqPlugin prPlugin = new PrereqPlugin(xmlLocation);
                // get root xmlNode and parse to check all necessary parts
                XMLUtils prereqsNode = new XMLUtils(prPlugin.getRootNode());
                // check nodes. get all "prereqs" nodes
                List<Node> nodeList = prereqsNode.getAllMatchingNodes("prereqs");
                // filter only privilegeprereqs' node list
                Node privilegeNode = null;
                Node curNode;

                NamedNodeMap attrs;
                // Only the first "prereqs" element whose id is "privilegeprereqs" is used; any
                // later ones with that id are ignored.
                for (int i = 0; i < nodeList.size(); i++) {
                    curNode = nodeList.get(i);
                    attrs = curNode.getAttributes();
                    if (attrs.getNamedItem("id").getNodeValue()
                            .equals("privilegeprereqs")) {
                        privilegeNode = curNode;
                        break;
                    }
                }

                if (privilegeNode != null) {
                    XMLUtils previlegeNodeUitl = new XMLUtils(privilegeNode);
                    List<Node> prereqNodeList =
                            previlegeNodeUitl.getAllMatchingNodes("prereq");

                    // Prereqs are checked in document order and the first failure stops the loop.
                    if (prereqNodeList.size() != 0) {
                        for (int i = 0; i < prereqNodeList.size(); i++) {
                            curNode = prereqNodeList.get(i);
                            boolean checkResult =
                                    OSPrereqCheckCommonLogic
                                            .checkPrereqNode(curNode);

                            // The dialog text is kept in an installer variable so it can be read
                            // back in $...$ form for the dialog below.
                            if (!checkResult) {
                                // a failed privilege check shows an error
                                // dialog and aborts the installation.
                                VariableManagerProxy
                                        .getInstance()
                                        .setVar(
                                                "OS_PREREQ_CHECK_ERROE_MESSAGE",
                                                Messages
                                                        .getFormatted("osPrereqCheck.dialog.errorMessage"));
                                // On Windows with a client image (WHDEV chosen) the generic text
                                // is replaced by a message asking for write permission on
                                // HKEY_LOCAL_MACHINE\SOFTWARE.
                                if (!isAdminImage()
                                        && osName
                                                .matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
                                    VariableManagerProxy
                                            .getInstance()
                                            .setVar(
                                                    "OS_PREREQ_CHECK_ERROE_MESSAGE",
                                                    Messages
                                                            .getFormatted(
                                                                    "osPrereqCheck.dialog.regKeyWritePermissionRquired",
                                                                    new String[] {
                                                                        "HKEY_LOCAL_MACHINE\\SOFTWARE"
                                                                    }));
                                JOptionPane
                                        .showMessageDialog(
                                                null,
                                                VariableManagerProxy
                                                        .getInstance()
                                                        .getVar(
                                                                "$OS_PREREQ_CHECK_ERROE_MESSAGE$"),
                                                Messages.getFormatted("osPrereqCheck.dialog.title"),
                                                JOptionPane.ERROR_MESSAGE);
                                // Returns false without setting any helper field, so checkFailed,
                                // the message and the disabled flag keep their earlier values.
                                ServiceProxy.getInstance().invoke("abortInstallation",
                                                    0);
                                return false;
                            }
                        }
                    }
                }

                // os.name is matched case-insensitively as a substring; the four tests are
                // separate ifs, so if more than one matched, the last plugin's flag and message
                // would win.
                if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
                    WindowsPrereqCheckPlugin myPP =
                            new WindowsPrereqCheckPlugin(xmlLocation);
                    flagValue = myPP.getFlag();

                    if (flagValue == false) {
                        failureMessage = myPP.getPrereqFailureMessage();
                    }
                }

                if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
                    LinuxPrereqCheckPlugin myPP =
                            new LinuxPrereqCheckPlugin(xmlLocation);
                    flagValue = myPP.getFlag();

                    if (flagValue == false) {
                        failureMessage = myPP.getPrereqFailureMessage();
                    }
                }
                if (osName.matches(".*[Aa][Ii][Xx].*")) {
                    AIXPrereqCheckPlugin myPP =
                            new AIXPrereqCheckPlugin(xmlLocation);
                    flagValue = myPP.getFlag();

                    if (flagValue == false) {
                        failureMessage = myPP.getPrereqFailureMessage();
                    }
                }
                // Matches any os.name containing "sun" in any case, such as "SunOS".
                if (osName.matches(".*[Ss][Uu][Nn].*")) {
                    SolarisPrereqCheckPlugin myPP =
                            new SolarisPrereqCheckPlugin(xmlLocation);
                    flagValue = myPP.getFlag();

                    if (flagValue == false) {
                        failureMessage = myPP.getPrereqFailureMessage();
                    }
                }
            }

        }
        catch (Throwable e) {
            // The message is left as whatever was set before the throw, usually the general
            // failure text.
            CommonLogger
                    .log(CommonLogger.LogLevel.ERROR,
                            "Exception caught during OS Prereq check.", e);
            flagValue = false;
        }

        // put check result and message into helper.
        helper.setCheckFailed(!flagValue);
        // The failure message is stored even when the check passed; the Swing panel decides what
        // to show.
        helper.setCheckResultMessage(failureMessage);
        helper.setPrereqCheckDisabled(prereqCheckDisabled);

        // record OS Prereq checker result into install log file
        if (!flagValue) {
            // Tags are stripped so the log holds plain text, e.g. "<b>Fail</b>" is logged as
            // "Fail".
            CommonLogger.log(CommonLogger.LogLevel.ERROR, removeMessageFormat(failureMessage));
        }
        else {
            CommonLogger.log(CommonLogger.LogLevel.INFO, removeMessageFormat(successMessage));
        }

        // set auto-generated log file path.
        if (helper.isCheckFailed() && !helper.isPrereqCheckDisabled()) {
            // take current logging file as logFile
            helper.setLogFile(CommonLogger.getLogFile());
        }
        else if (helper.isCheckFailed() && helper.isPrereqCheckDisabled()) {
            // When the check failed but is disabled, logFile stays empty, so the Swing panel omits
            // the log-file line and only a warning is logged.
            CommonLogger
                    .log(CommonLogger.LogLevel.WARN, removeMessageFormat(Messages.getFormatted("osPrereqCheck.instruction.disabled")));
        }

        // Returns true when the check failed and false when it passed, the opposite sense of the
        // abort path above.
        return helper.isCheckFailed();
    }

    /**
     * Navigation is not blocked here; PrereqCheckPanel.panelIsDisplayed disables the Next button
     * instead.
     */
    public boolean okToContinue() {
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    /**
     * Only a Swing installation with the check disabled registers anything; otherwise nothing is
     * recorded.
     */
    public void recordResponseFile() {
        String title = "OS Pre-requisite checking";
        String variable = "$DS_IGNORE_OSPREREQ$";

        // register the ignore OS Prereq check variable for the response file
        if (VariableManagerProxy.getInstance()
                .getVar(
                        "$INSTALLER_UI$")
                .equalsIgnoreCase("SWING")
                && helper.isPrereqCheckDisabled()) {
            // Uses the same fallback order as resolveIgnoreOSPrereqString, registering whichever
            // of the two variables holds the value.
            if (VariableManagerProxy.getInstance().getVar(variable).length() == 0) {
                variable = "$lax.nl.env.DS_IGNORE_OSPREREQ$";
            }

            try {
                ServiceProxy.getInstance().invoke("register", title, variable);
            }
            catch (ServiceException e) {
				// A registration failure is only printed; the installation carries on without the
				// entry.
				e.printStackTrace();
				
			}

        }
    }

    /**
     * (non-Javadoc).
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable o, Object arg) {
    }

    /*
     * This method was used to remove all the styles from the message.
     */
    public static String removeMessageFormat(String failureMessage) {
        // Each pass deletes from the first '<' through the first '>', so "<b>Fail</b> now" becomes
        // "Fail now". A '<' with no '>' after it, or a '>' with no '<' before it, is deleted on
        // its own. A null message throws NullPointerException.
        StringBuilder messageWithoutFormat = new StringBuilder(failureMessage);
        while ((messageWithoutFormat.indexOf("<") != -1)
                || (messageWithoutFormat.indexOf(">") != -1)) {
            int start = messageWithoutFormat.indexOf("<");
            // The '>' search starts at the first '<' (or at 0 when there is none), so a '>' before
            // it is not paired: "a>b<c>" first loses "<c>" giving "a>b", then the lone '>' giving
            // "ab".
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
     * Disabled on Windows XP or Vista regardless of variables, or when the resolved ignore value
     * is exactly "TRUE"; the comparison is case-sensitive, so "true" leaves the check enabled.
     */
    public static boolean checkWhetherPrereqCheckDisabled() {
        boolean isDisabled = false;
        String ignoreMessage = resolveIgnoreOSPrereqString();
        // on WinXP or Vista, or when requested by the ignore variable,
        // disable OS prereq check.
        if (isWindowsXPorVista()
                || ((ignoreMessage.length() != 0) && ignoreMessage
                        .equals("TRUE"))) {
            isDisabled = true;
        }
        return isDisabled;
    }

    /**
     * Returns the value of $DS_IGNORE_OSPREREQ$, falling back to
     * $lax.nl.env.DS_IGNORE_OSPREREQ$ when the former is empty.
     */
    public static String resolveIgnoreOSPrereqString() {
        String ds_ignore_prereqcheck =
                VariableManagerProxy.getInstance().getVar("$DS_IGNORE_OSPREREQ$");
        // An empty primary value falls through to the environment-derived variable; if both are
        // empty the result is empty and the check stays enabled.
        if (ds_ignore_prereqcheck.length() == 0) {
            ds_ignore_prereqcheck =
                    VariableManagerProxy.getInstance().getVar("$lax.nl.env.DS_IGNORE_OSPREREQ$");
        }
        return ds_ignore_prereqcheck;
    }

    /**
     * For example, a directory "/img/prereq" with WHDEV chosen yields the canonical path of
     * "/img/prereq/warehouse_prereq_client.xml"; if canonicalising throws, the error is logged and
     * null is returned.
     */
    public static String getRightXmlFile(final String directory) {
        File rightXMLFile = null;
        String xmlFilePath = null;
        if (isAdminImage()) {
            rightXMLFile = new File(directory, "warehouse_prereq_server.xml");
        }
        else {
            rightXMLFile = new File(directory, "warehouse_prereq_client.xml");
        }
        try {
            xmlFilePath = rightXMLFile.getCanonicalPath();
        }
        catch (Exception e) {
            CommonLogger
                    .log(CommonLogger.LogLevel.ERROR, e.getMessage());
        }
        return xmlFilePath;
    }

    /**
     * @return whether the OS is Windows XP or Windows Vista
     */
    public static boolean isWindowsXPorVista() {
        boolean flag = false;
        String osName = System.getProperty("os.name");
        // Both patterns need "windows" before the version text, so "Windows XP" and "Windows
        // Vista" match in any letter case.
        if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Xx][Pp].*")) {
            flag = true;
        }
        else if (osName.matches(
                ".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Vv][Ii][Ss][Tt][Aa].*")) {
            flag = true;
        }
        return flag;
    }

    /**
     * when Image is specified by user, if it is admin image or not(including
     * WEH).
     * 
     * @return false if WHDEV is among the chosen install features
     */
    public static boolean isAdminImage() {
        // Defaults to true; any chosen-feature list containing the substring WHDEV makes it a
        // client image.
        boolean isAdminImage = true;
        if (VariableManagerProxy.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$")
                .indexOf("WHDEV") != -1) {
            isAdminImage = false;
        }
        return isAdminImage;
    }
}
