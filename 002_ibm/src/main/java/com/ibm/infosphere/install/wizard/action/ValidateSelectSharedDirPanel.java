package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Install action that checks $ECLIPSE_SHARED_DIR$ and reports the outcome in VALIDATION_RESULT as
 * "true" or "false".
 */
public class ValidateSelectSharedDirPanel extends AbstractPluginAction {


	//RunMode
	public int runMode;
	
	public static int GUI_MODE = 0;
	public static int SILENT_MODE = 1;
	public static int CONSOLE_MODE= 2;

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}
	
	@Install
	public void install() {
		String sharedDirPathStr = VariableManagerProxy.getInstance().getVar("$ECLIPSE_SHARED_DIR$");
		// Set to "true" first so that a result left from an earlier run does not remain; only a
		// failed check below sets it to "false".
		VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");		
		runMode = getRunMode();
		// The string checks run first and short-circuit, so nothing is created on disk for an
		// empty or badly formed path.
		if( (!validateSharedDirString(sharedDirPathStr))||(!validateSharedDirFile(sharedDirPathStr))) {
			VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");	
		}
		
	}
	
	
	private boolean validateSharedDirString(String sharedDirPathStr){
		
		// Check that a location was entered
		if (sharedDirPathStr == null || sharedDirPathStr.equals("")) {

			CommonLogger.log(CommonLogger.LogLevel.ERROR,
					"The shared directory should not be empty");
			displayMessage(Messages.getFormatted("SelectSharedDirPanel.pathEmpty"));
			return false;
		}
		
		// The syntax is checked before any File is built, so the comparisons below only see paths
		// of the accepted shape.
		if (isInvalidPath(sharedDirPathStr)) {
			displayMessage(Messages.getFormatted("SelectSharedDirPanel.invalidPath"));
			return false;
		}

		File sharedDirPath = new File(sharedDirPathStr);
		
		File selectedInstallLocation = new File(VariableManagerProxy.getInstance()
				.getVar("$USER_INSTALL_DIR$"));
		
		//check if shared dir inputted is same or parent/children with installdir
		if (sharedDirPath.equals(selectedInstallLocation)) {
			displayMessage(Messages.getFormatted("SelectSharedDirPanel.samePath"));
			return false;
		}

		/**
		 * don't allow the selected location to be a parent or a
		 * sub-directory of the install location
		 */
		if (isParentAndChildren(sharedDirPath, selectedInstallLocation)
				|| isParentAndChildren(selectedInstallLocation, sharedDirPath)) {
			displayMessage(Messages.getFormatted("SelectSharedDirPanel.parentOrSubDirectory"));
			return false;
		}
		
		return true;
	}
	
	private boolean validateSharedDirFile(String sharedDirPathStr) {	
		File sharedDirFile = new File(sharedDirPathStr);
		if (!sharedDirFile.exists()) {
			// Get the first existing folder above the selectedFolder
			File parent = sharedDirFile.getParentFile();
			// Walks up to the nearest existing ancestor; the result is used only in the log line
			// below.
			while (parent != null && !parent.exists()) {
				parent = parent.getParentFile();
			}
			String existPath = (parent == null) ? "" : parent.getAbsolutePath();

			CommonLogger.log(CommonLogger.LogLevel.INFO, " existing folder "
					+ existPath);

			// Directory doesn't exist - let's try to create it
			if (sharedDirFile.mkdirs()) {
				// mkdirs succeeded, so the location is writable; delete() removes only the last
				// directory, and any parents that mkdirs created remain.
				CommonLogger.log(CommonLogger.LogLevel.INFO, existPath + " "+ "is writeable");
				sharedDirFile.delete();
			} else {
				// The folder was not created
				CommonLogger.log(CommonLogger.LogLevel.ERROR,
						"Unable to create directory " + sharedDirPathStr);
				displayMessage(Messages.getFormatted("SelectSharedDirPanel.noWriteAccessMsg"));
				return false;
			}
		} else {
			// the selected folder already exists, check that it is writable
			boolean directoryIsWritable = true;
			// Any failure of the service call, including a null result that fails to unbox, counts
			// as not writable.
			try {
				directoryIsWritable = (Boolean) ServiceProxy.getInstance()
						.invoke("isDirectoryWritable",
								sharedDirFile.getCanonicalPath());
			} catch (Exception e) {
				directoryIsWritable = false;
			}

			if (!directoryIsWritable) {
				displayMessage(Messages.getFormatted("SelectSharedDirPanel.noWriteAccessMsg"));
				return false;
			}

			// the directory exists but is not empty
			File[] containedFiles = sharedDirFile.listFiles();
			// listFiles returns null on an I/O error, and that case passes as empty.
			if (containedFiles != null && containedFiles.length > 0) {
				displayMessage(Messages.getFormatted("SelectSharedDirPanel.notEmpty"));
				return false;
			}
		}
		return true;
	}
	
    /**
     * Check whether the path contains invalid character
     * 
     * @param newPath
     *            String, new path need to be validated
     * @return boolean
     *          true - the path is invalid
     *          false - the path is valid
     */
	private static boolean isInvalidPath(String newPath){
		//if Windows, valid path should be like: x:\..., else like: /.../.../...
		if (System.getProperty("os.name").matches(
				".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			// Windows needs a drive letter and at least one segment of letters, digits, '_', '-'
			// or whitespace; "C:\IBM\shared" passes, while "C:\" and "C:\a.b" fail.
			return !newPath
					.matches("[a-zA-Z]:((\\\\|/)[a-zA-Z0-9_\\-\\s]+)+(\\\\|/){0,1}$");
		}
		else{
			// Other systems need an absolute path with at least one segment, dots allowed;
			// "/opt/shared/" passes, while "/" and "opt/shared" fail.
			return !newPath.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$");
		}

	}
	
    /**
     * Checks whether parent is one of the ancestor directories of child
     * 
     * @param parent
     * @param child
     * @return boolean
     */
	private boolean isParentAndChildren(File parent, File child) {
		// Compares the canonical parent with each canonical ancestor of child, nearest first.
		// child itself is never compared, so equal paths give false. "/opt" is a parent of
		// "/opt/a/b".
		boolean isParentAndChildren = false;
		try {
			String parentPathStr = parent.getCanonicalPath();
			while (child.getParentFile() != null) {
				if (parentPathStr.equals(child.getParentFile()
						.getCanonicalPath())) {
					isParentAndChildren = true;
					break;
				}
				else {
					child = child.getParentFile();
				}
			}
		}
		// in case IOException happen, default value is false
		catch (IOException e) {
			isParentAndChildren = false;
		}
		return isParentAndChildren;
	}
	
	
	public int getRunMode() {
		String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
		// "SWING" matches in any case, but "SILENT" matches only exactly; any other value, null
		// included, means console mode.
		if ("SWING".equalsIgnoreCase(runMode)) {
			return GUI_MODE;
		}
		else if ("SILENT".equals(runMode)){
			return SILENT_MODE;
		}
		else {
			return CONSOLE_MODE;
		}
	}
	
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}
	
	
	protected void displayMessage(String msg) {
		// In GUI mode the message is stored for the panel and the check returns false. In other
		// modes the message is logged and the JVM exits with status 1.
		if (GUI_MODE == runMode) {
			VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
			VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
			
		} else {			
			CommonLogger.log(ERR, "Unexpected error: " + msg);
			System.exit(1);
		}
	}

	
}
