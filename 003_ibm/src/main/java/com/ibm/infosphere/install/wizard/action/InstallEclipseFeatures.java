package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.EnhancedExecuteTargetFile;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * OverView: what this class will do: This class will invoke the processcmd method of EnhancedExecuteTarget File with
 * arguments to install the Eclipse feature offerings to the chosen Eclipse. During <code>uninstall</code> lifecycle of
 * the class, it will delete the Eclipse offering folder and all its content.
 * 
 */
@SuppressWarnings("serial")
public class InstallEclipseFeatures extends EnhancedExecuteTargetFile {
	// Get the operating system dependent path separator character
	static String fileSep = File.separator;
	private String logFileName = "install_eclipsepkg_log.xml";
	private String uninstLogFileName = "uninst_eclipsepkg_log.xml";
	private int INST = 1;
	private int UNINST = 2;

	@Override
	public void install(InstallerProxy ip) throws InstallException {
        // The command must be set before super.install runs it; INST selects the install response
        // file and the install log path.
        super.setCmdToExec(populateCmdArray(INST));
        super.install(ip);
         
        // validate reads the log written through the -log argument, so it has to run after
        // super.install returns. A failure sets ECLIPSEPKG_INSTALL_SUCCESS to FATAL_ERROR and
        // throws nothing.
        if (!validate(INST)) {
        	VariableManagerProxy.getInstance().setVar("ECLIPSEPKG_INSTALL_SUCCESS","FATAL_ERROR");
        }
    }

	/**
	 * OverView: Runs the Installation Manager uninstall command once, unless it already ran.
	 * 
	 * When the uninstall succeeds, the Eclipse offering folder under <USER_INSTALL_DIR>
	 * and all its content are deleted.
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		
		// The uninstall runs only while ECLIPSEPKG_UNINST_SUCCESS is empty. Once it holds SUCCESS
		// or FATAL_ERROR, later calls skip both the command and the folder deletion.
		if(VariableManagerProxy.getInstance().getVar("$ECLIPSEPKG_UNINST_SUCCESS$").equalsIgnoreCase("")) {
            super.setCmdToExec(populateCmdArray(UNINST));
			super.uninstall(up);

			if (!validate(UNINST)) {
				VariableManagerProxy.getInstance().setVar("ECLIPSEPKG_UNINST_SUCCESS","FATAL_ERROR");
			} 
			else {
			  VariableManagerProxy.getInstance().setVar("ECLIPSEPKG_UNINST_SUCCESS","SUCCESS");
			  // The folder is USER_INSTALL_DIR plus the EclipseOfferingLabel message text. It is
			  // removed only after validate passes.
			  File dswPkgFolder = new File(VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + 
					  						fileSep + Messages.getFormatted("EclipseOfferingLabel"));
				//Delete the contents of the Eclipse offering directory
			  if (dswPkgFolder.isDirectory()) {
	              File fileList[] = dswPkgFolder.listFiles();
	              for (int i=0; i < fileList.length; i++) {
	                 // delete the files
	            	  processFile(fileList[i]);
	              }
	            }
	            // Delete the root directory
	            dswPkgFolder.delete();
          }
	     }
	}

	/**
	 * Removes a file or a directory tree depth first. Plain files are deleted at once and
	 * subdirectories recurse. The final delete then removes the emptied directory. Delete results
	 * are not checked.
	 */
	private void processFile(File file) {
	     if (file.isDirectory()) {
	        File fileList[] = file.listFiles();
	         if (fileList.length == 0) {
	             file.delete();
	         } else {
	             for(int i=0, len=fileList.length; i < len; i++) {
	                  if (fileList[i].isFile()) {
	                      fileList[i].delete();
	                  } else if (fileList[i].isDirectory()) {
	                      processFile(fileList[i]);
	                  }
	              }
	          }
	      }
	      else{
	          file.delete();
	      }
	      file.delete();
	}

	/*
	 *  Get install status Message 
	 */
	@Override
	public String getInstallStatusMessage() {
		return "Installing Eclipse Features...";
	}

	/*
	 *  Get uninstall status Message
	 */
	@Override
	public String getUninstallStatusMessage() {
		return "Uninstalling Eclipse Features...";
	}

	/*
	 * Populate the Command array for executing the IM command
	 */
	private String[] populateCmdArray(int opType) {
		// Seven slots: launcher, --launcher.ini, silent-install.ini, -input, response file, -log,
		// log file. For an opType other than INST or UNINST, slots 4 and 6 stay null.
		String cmdArray[] = new String[7];
		
		// Any separator other than "/" is taken as Windows, where the console launcher IBMIMc is
		// used.
		if (!fileSep.equalsIgnoreCase("/")) {
			// If the Operating system is Windows
			cmdArray[0] = VariableManagerProxy.getInstance().getVar("$IIM_LOCATION$")
					+ fileSep + "IBMIMc";
			} 
		else {
			cmdArray[0] = VariableManagerProxy.getInstance().getVar("$IIM_LOCATION$")
					+ fileSep + "IBMIM"; 
		}
		
		cmdArray[1] = "--launcher.ini";
		cmdArray[2] = "silent-install.ini";
		cmdArray[3] = "-input";

		if (opType == INST) {
		cmdArray[4] = VariableManagerProxy.getInstance().getVar("$TEMP_DIR$") + fileSep 
					  + "DSWEclipse" + fileSep + "responsefile.xml";
		}
		else if (opType == UNINST) {
			cmdArray[4] = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + fileSep
						  + "ds" + fileSep + "uninstrspfile.xml";
		}
		cmdArray[5] = "-log";
		if (opType == INST) {
			cmdArray[6] = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + fileSep 
					  + "logs" + fileSep + logFileName;
		}
		else if (opType == UNINST) {
			cmdArray[6] = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + fileSep 
					  + "logs" + fileSep + uninstLogFileName;
		}
		
		return cmdArray;
	}
	
	/*
	 * Validate that the Eclipse Offering install is successful or not
	 */
	private boolean validate(int opType) {
		// Validate if there is an error in the Install log or Exit code has an error
		Document doc = null; 

		if (opType == INST) {
			doc = parseXmlFile(VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + fileSep
								+ "logs" + fileSep + logFileName);
		}
		else if (opType == UNINST) {
			doc   = parseXmlFile(VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$") + fileSep
								+ "logs" + fileSep + uninstLogFileName);
		}

		// A missing or unreadable log counts as a failure
		if (doc == null) {
			return false;
		}

		Element root = doc.getDocumentElement();
		
		// getElementsByTagName searches every descendant, so an error element anywhere in the log
		// counts.
		NodeList errorList = root.getElementsByTagName("error"); 
		// A nonzero exit code fails even when the log holds no error elements.
		if(!(VariableManagerProxy.getInstance().getVar("$CC_EXIT_CODE$")).equals("0")) {
			return false;
		}

		if (errorList.getLength() > 0) {
			return false;
		}
		return true;
	}
	
	/*
	 * Generic method to parse the Input xml file to Document model
	 */
	private Document parseXmlFile(String xmlFile){
		Document dom = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			dom = db.parse(xmlFile);
	 
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// The result is null on any parse or read failure, and validate treats null as a failed
		// operation.
		return dom;
	}
	

}
