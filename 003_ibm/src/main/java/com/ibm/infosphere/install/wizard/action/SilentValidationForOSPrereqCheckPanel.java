/*
 * Runs the OS prerequisite check during a silent install and aborts the installation when it
 * fails. It first publishes the user's admin status and the image type as variables. It then loads
 * the prerequisite XML file and runs any privilege prereqs in it, stopping at the first failure.
 * After that it runs the plugin for each operating system whose name matches os.name, and it logs
 * the result. If the checks fail but prerequisite checking is disabled, the failure is logged as a
 * warning and the install continues.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CheckingWindowsUserPrivilege;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;
import com.ibm.infosphere.install.util.prereq.osprereq.AIXPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.LinuxPrereqCheckPlugin;
import com.ibm.infosphere.install.util.prereq.osprereq.OSPrereqCheckCommonLogic;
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
 * Runs the OS prerequisite check in silent installation and aborts the
 * installation when it fails.
 * 
 */
public class SilentValidationForOSPrereqCheckPanel extends CustomCodeAction
{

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
	    if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$").equalsIgnoreCase("SILENT"))
	    {
    	    // Both values are stored as the strings "true" or "false" before validate() runs its
    	    // checks.
    	    VariableManagerProxy.getInstance().setVar("User.isAdmin", String.valueOf(CheckingWindowsUserPrivilege.isUserAdmin()));
    	    VariableManagerProxy.getInstance().setVar("Image.isServer", String.valueOf(PrereqCheckCorePanel.isAdminImage()));
    	    if(!validate()){
    	    	CommonLogger.log(CommonLogger.LogLevel.ERROR, Messages.getFormatted("prereqCheck.fail"));
                // Ends the installation with exit code 1 after logging the generic failure
                // message.
                proxy.abortInstallation(1);
            }
	    }
	}

	@Override
	public void uninstall(UninstallerProxy proxy) throws InstallException {

	}
	
	private boolean validate(){
		
		boolean flagValue = true;
		String xmlLocation = PrereqCheckCorePanel.getRightXmlFile(VariableManagerProxy.getInstance().getVar("$OSPRECHECK_DEF_FILE$"));
		String failureMessage = Messages.getFormatted("prereqCheck.fail");
		String successMessage = Messages.getFormatted("prereqCheck.success");
		// Read before any check runs, and used only at the end to turn a failed result into a
		// pass.
		boolean prereqCheckDisabled = PrereqCheckCorePanel.checkWhetherPrereqCheckDisabled();
		try {
			String osName = System.getProperty("os.name");
		    
		    File xmlFile = new File(xmlLocation);
		    // A missing definition file counts as a failure, with its own message, and no plugin
		    // runs.
		    if(!xmlFile.exists()) {
		        CommonLogger.log(CommonLogger.LogLevel.WARN, Messages.getFormatted("osPrereqCheck.xmlFileNotFound", new String[]{ xmlFile.getAbsolutePath()}));
		        failureMessage = Messages.getFormatted("osPrereqCheck.prereqCheckFileMissing");
		        flagValue = false;
		    }
		    else 
			{
			    PrereqPlugin prPlugin = new PrereqPlugin(xmlLocation);
			    XMLUtils prereqsNode = new XMLUtils(prPlugin.getRootNode());
			    List<Node> nodeList = prereqsNode.getAllMatchingNodes("prereqs");
			    Node privilegeNode = null;
			    for (int i = 0; i < nodeList.size(); i++)
			    {
			        Node curNode = nodeList.get(i);
			        NamedNodeMap attrs = curNode.getAttributes();
			        // Finds the first "prereqs" element whose id attribute is "privilegeprereqs".
			        // Its "prereq" children are the privilege checks.
			        if (attrs.getNamedItem("id").getNodeValue().equals("privilegeprereqs"))
			        {
			            privilegeNode = curNode;
			            break;
			        }
			    }
			    if(privilegeNode != null)
			    {
			        XMLUtils previlegeNodeUitl = new XMLUtils(privilegeNode);
			        List<Node> prereqNodeList = previlegeNodeUitl.getAllMatchingNodes("prereq");
			        if(prereqNodeList.size() == 0)
			        {
			         // the prereq node of id=privilegeprereqs is not defined, which means the privilege checking is ignored.
			         // so define nothing
			        }                       
			        else
			        {
			            for(int i = 0; i < prereqNodeList.size(); i++)
			            {
			                Node curNode = prereqNodeList.get(i);
			                // The privilege checks run in document order. The first one that fails
			                // ends validate() right away.
			                boolean checkResult = OSPrereqCheckCommonLogic.checkPrereqNode(curNode);
			                if(!checkResult)
			                {
    			                VariableManagerProxy.getInstance().setVar("OS_PREREQ_CHECK_ERROE_MESSAGE", Messages.getFormatted("osPrereqCheck.dialog.errorMessage"));
		                        // For a non-admin image on Windows, the generic error message is
		                        // replaced by one that names the HKEY_LOCAL_MACHINE\SOFTWARE key.
		                        if (!PrereqCheckCorePanel.isAdminImage() && osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
		                        {
		                            VariableManagerProxy.getInstance().setVar("OS_PREREQ_CHECK_ERROE_MESSAGE", Messages.getFormatted("osPrereqCheck.dialog.regKeyWritePermissionRquired",
		                                    new String[] { "HKEY_LOCAL_MACHINE\\SOFTWARE" }));
    	                        }
		                        CommonLogger.log(CommonLogger.LogLevel.ERROR, VariableManagerProxy.getInstance().getVar("$OS_PREREQ_CHECK_ERROE_MESSAGE$"));
    	                        // This path aborts and returns false directly. It therefore skips
    	                        // the final logging and the override for disabled prerequisite
    	                        // checks below.
    	                        ServiceProxy.getInstance().invoke("abortInstallation", 1);
    	                        return false;
    			            }
			            }
			        }
			    }
			    
    			// These OS tests are separate if statements, not else-if. A later match overwrites
    			// flagValue and failureMessage from an earlier one. If no pattern matches,
    			// flagValue stays true.
    			if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {

    				WindowsPrereqCheckPlugin myPP = new WindowsPrereqCheckPlugin(xmlLocation);
    				flagValue = myPP.getFlag();
    				if(!flagValue) {
    					failureMessage = myPP.getPrereqFailureMessage();
    				}
    			}
    			if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {

    				LinuxPrereqCheckPlugin myPP = new LinuxPrereqCheckPlugin(xmlLocation);
    				flagValue = myPP.getFlag();
    				if (!flagValue) {
    					failureMessage = myPP.getPrereqFailureMessage();
    				}
    			}
    			if (osName.matches(".*[Aa][Ii][Xx].*")) {
    				AIXPrereqCheckPlugin myPP = new AIXPrereqCheckPlugin(xmlLocation);
    				flagValue = myPP.getFlag();
    				if (!flagValue) {
    					failureMessage = myPP.getPrereqFailureMessage();
    				}
      			}
    			// Matches any os.name that contains "sun" in any case, such as "SunOS".
    			if (osName.matches(".*[Ss][Uu][Nn].*")) {
    				SolarisPrereqCheckPlugin myPP = new SolarisPrereqCheckPlugin(xmlLocation);
    				flagValue = myPP.getFlag();
    				if (!flagValue) {
    					failureMessage = myPP.getPrereqFailureMessage();
    				}
    			}

			}
		} catch (Throwable e) {
			// Any error or exception thrown during the checks is logged and counts as a failed
			// check.
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Exception caught during OS Prereq check.", e);
			flagValue = false;
		} 
		
		// LOG Messages
		if (!flagValue) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, PrereqCheckCorePanel.removeMessageFormat(failureMessage));
		} else {
			CommonLogger.log(CommonLogger.LogLevel.INFO, PrereqCheckCorePanel.removeMessageFormat(successMessage));
		}

		// When prerequisite checks are disabled, a failure is logged as a warning and the method
		// returns true, so install() does not abort.
		if (!flagValue && prereqCheckDisabled) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, PrereqCheckCorePanel.removeMessageFormat(Messages.getFormatted("osPrereqCheck.instruction.disabled")));
			flagValue = true;
		}

		return flagValue;
	}
}
