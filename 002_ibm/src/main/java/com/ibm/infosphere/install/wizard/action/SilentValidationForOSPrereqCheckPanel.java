/*
 * Runs the OS prerequisite check only when the installer UI is silent, and aborts with code 1 if
 * it fails. validate() reads the prereq definition XML and checks privilege prerequisites first,
 * stopping at the first one that fails. It then hands the same file to a plugin for the detected
 * OS, logs the result, and reports success anyway when prereq checking is disabled. Results go to
 * the log through CommonLogger, and several flags and messages are shared with other code through
 * VariableManagerProxy.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CheckingWindowsUserPrivilege;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;
import com.ibm.infosphere.install.util.prereq.osprereq.AIXPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.HpPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.LinuxPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqCheckCommonLogic;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.SolarisPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.WindowsPrereqCheckPlugin;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.plugin.prereqCheckPanel.PrereqCheckCorePanel;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class performs the operating system prereq check in SILENT mode. The
 * result will be written into log via the CommonLogger.
 */

public class SilentValidationForOSPrereqCheckPanel extends CustomCodeAction {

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
		// The comparison ignores case, so "silent" also matches; in any other UI mode the action
		// does nothing.
		if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$")
				.equalsIgnoreCase("SILENT")) {
			// These three results are stored as the strings "true" or "false" before validation
			// starts.
			VariableManagerProxy.getInstance().setVar("User.isAdmin",
					String.valueOf(CheckingWindowsUserPrivilege.isUserAdmin()));
			VariableManagerProxy.getInstance().setVar(
					"Image.isServer",
					String.valueOf(PrereqCheckCorePanel
							.isAdminImage()));
			VariableManagerProxy.getInstance().setVar(
					"Platform.isSLES9orRHEL4",
					String.valueOf(PrereqCheckCorePanel
							.isSLES9orRHEL4()));

			// A privilege failure has already aborted inside validate(); its false return still
			// triggers this log line and a second abortInstallation call.
			if (!validate()) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, 
						Messages.getFormatted("prereqCheck.fail"));
				proxy.abortInstallation(1);
			}
		}
	}

	@Override
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		// do nothing

	}

	/**
	 * This function sequentially checks whether the prereq has been satisfied
	 * or not for each prereq. If a privilege prereq fails, the message is
	 * logged and the installation is aborted.
	 * 
	 * @return true for prereqs available and false for some prereqs unavailable
	 */
	private boolean validate() {
		boolean flagValue = true;
		String xmlLocation = null;
		// The definition file path comes from $OSPRECHECK_DEF_FILE$, resolved through
		// getRightXmlFile.
		xmlLocation = PrereqCheckCorePanel.getRightXmlFile(VariableManagerProxy.getInstance().getVar("$OSPRECHECK_DEF_FILE$"));
		String failureMessage = Messages.getFormatted("prereqCheck.fail");
		String successMessage = Messages.getFormatted("prereqCheck.success");
		// Read up front but only consulted at the end, so it can turn a missing-file, plugin or
		// exception failure into a success. A privilege failure returns early and is never
		// affected.
		boolean prereqCheckDisabled 
		  = PrereqCheckCorePanel.checkWhetherPrereqCheckDisabled();

		try {
			String osName = System.getProperty("os.name");
			File xmlFile = new File(xmlLocation);
			// A missing definition file skips every check; the warning includes the absolute path,
			// and a dedicated failure message replaces the generic one.
			if (!xmlFile.exists()) {
				CommonLogger.log(
					CommonLogger.LogLevel.WARN, 
					Messages.getFormatted("osPrereqCheck.xmlFileNotFound", 
							              new String[]{xmlFile.getAbsolutePath()})
				);
				failureMessage = Messages.getFormatted("osPrereqCheck.prereqCheckFileMissing");
				flagValue = false;
			}
			else { 
			    PrereqPlugin prPlugin = new PrereqPlugin(xmlLocation);

			    XMLUtils prereqsNode = new XMLUtils(prPlugin.getRootNode());
			    List<Node> nodeList = prereqsNode.getAllMatchingNodes("prereqs");

			    Node privilegeNode = null;

			    // Only the first prereqs element whose id is privilegeprereqs is used. Every
			    // prereqs element visited before it must carry an id attribute.
			    for (int i = 0; i < nodeList.size(); i++) {
				    Node curNode = nodeList.get(i);
				    NamedNodeMap attrs = curNode.getAttributes();
				    if (attrs.getNamedItem("id").getNodeValue().equals("privilegeprereqs")) {
					     privilegeNode = curNode;
					     break;
				    }
			    }

			    if (privilegeNode != null) {
				    XMLUtils previlegeNodeUitl = new XMLUtils(privilegeNode);
				    List<Node> prereqNodeList = previlegeNodeUitl.getAllMatchingNodes("prereq");

				    if (prereqNodeList.size() != 0) {
					    for (int i = 0; i < prereqNodeList.size(); i++) {
					       Node curNode = prereqNodeList.get(i);

					       boolean checkResult = OSPrereqCheckCommonLogic.checkPrereqNode(curNode);

					       if (!checkResult) {		
						       // A generic error text is set first; the branches below replace it
						       // only for non-admin images on Windows.
						       VariableManagerProxy.getInstance().setVar("OS_PREREQ_CHECK_ERROE_MESSAGE", Messages.getFormatted("osPrereqCheck.dialog.errorMessage"));

						       if (!PrereqCheckCorePanel.isAdminImage()) {
							       if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
								       NamedNodeMap attrs = curNode.getAttributes();
                                                                       String classAttribute = attrs.getNamedItem("class").getNodeValue();
									       
					                               // The class attribute is matched by substring, and
					                               // CheckingEPORAdmin is tested first. A class that
					                               // matches neither name keeps the generic message.
					                               if (classAttribute.indexOf("CheckingEPORAdmin") != -1) {
									       VariableManagerProxy.getInstance().setVar("OS_PREREQ_CHECK_ERROE_MESSAGE", Messages.getFormatted("osPrereqCheck.userNotAdminAndDisEP"));
								               }
					        		       else if (classAttribute.indexOf("CheckingRegKeyWritable") != -1) {
									       VariableManagerProxy.getInstance().setVar("OS_PREREQ_CHECK_ERROE_MESSAGE",Messages.getFormatted(
									      	"osPrereqCheck.dialog.regKeyWritePermissionRquired",
									       	new String[] { "HKEY_LOCAL_MACHINE\\SOFTWARE" }));
								               }
						       		       }

					    	       }

					    	       // The message is read back through the installer variable, so
					    	       // the log shows whichever text was stored last.
					    	       CommonLogger.log(CommonLogger.LogLevel.ERROR, VariableManagerProxy.getInstance().getVar("$OS_PREREQ_CHECK_ERROE_MESSAGE$"));
					    	       ServiceProxy.getInstance().invoke("abortInstallation", 1);

					    	       return false;
				    	       	}
					    }
			    	    }
			        }

			    OSPrereqPlugin myPP = null;

			    // Each pattern is a case-insensitive substring test, tried in order. For example,
			    // "Windows Server 2019" picks the Windows plugin, "SunOS" the Solaris one, and
			    // "HP-UX" the HP one.
			    if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
			        myPP = new WindowsPrereqCheckPlugin(xmlLocation);
			    else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*"))
				    myPP = new LinuxPrereqCheckPlugin(xmlLocation);
			    else if (osName.matches(".*[Aa][Ii][Xx].*"))
				    myPP = new AIXPrereqCheckPlugin(xmlLocation);
			    else if (osName.matches(".*[Ss][Uu][Nn].*"))
				    myPP = new SolarisPrereqCheckPlugin(xmlLocation);
			    else if (osName.matches(".*[Hh][Pp]-[Uu][Xx].*"))
				    myPP = new HpPrereqCheckPlugin(xmlLocation);

			    // The plugin's flag becomes the result. On failure, the plugin supplies a message
			    // that depends on whether the user is an administrator.
			    flagValue = myPP.getFlag();

			    if (!flagValue) 
				    failureMessage = myPP.getPrereqFailureMessage(CheckingWindowsUserPrivilege.isUserAdmin());
			}
		} catch (	Throwable e) {
			// Catching Throwable means any error while parsing or checking is logged with its
			// stack trace and counted as a failure instead of propagating.
			CommonLogger.log(CommonLogger.LogLevel.ERROR,
				  "Exception caught during OS Prereq check.", 
				  e
			);
			flagValue = false;
		}

		// Messages are passed through removeMessageFormat before logging.
		if (!flagValue) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR,
					         PrereqCheckCorePanel.removeMessageFormat(failureMessage));
		}
		else {
			CommonLogger.log(CommonLogger.LogLevel.INFO,
					         PrereqCheckCorePanel.removeMessageFormat(successMessage));
		}

		// When checking is disabled, a failure is logged as a warning with instructions and
		// reported as success.
		if (!flagValue && prereqCheckDisabled) {
			CommonLogger.log(CommonLogger.LogLevel.WARN,
					PrereqCheckCorePanel.removeMessageFormat(Messages
							   .getFormatted("osPrereqCheck.instruction.disabled")));

			return true;
		}
		else {
			return flagValue;
		}
	}
}
