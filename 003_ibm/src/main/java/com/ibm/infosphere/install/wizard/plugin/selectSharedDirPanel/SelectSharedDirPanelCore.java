package com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Validates the chosen shared directory before the wizard moves on. On success it publishes the
 * directory as ECLIPSE_SHARED_DIR.
 */
public class SelectSharedDirPanelCore implements CorePanel, Observer {
	private SelectSharedDirPanel panel;

	public SelectSharedDirPanelCore(SelectSharedDirPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean initial() {
		return true;
	}

	@Override
	@RunInSilent
	public boolean okToContinue() {		
		String title = VariableManagerProxy.getInstance().getVar(
				Messages.getFormatted("VALIDATION_TITLE"));
		// an empty shared directory is an error in silent mode
		String sharedDirPathStr = panel.getSharedDir();
		// Emptiness is only rejected here in silent mode.
		if ((sharedDirPathStr == null || sharedDirPathStr.equals(""))
				&& VariableManagerProxy.getInstance().getVar(
						"$INSTALLER_UI$").equalsIgnoreCase("SILENT")) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR,
					"The shared directory should not be empty");
			return false;
		}
		else if(sharedDirPathStr != null)
		{
			if ((isInvalidPath(sharedDirPathStr)))
			{
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
				  "SelectSharedDirPanel.invalidPath", null);
				return false;
			}
			
			File sharedDirPath = new File(sharedDirPathStr);
			// This equality test is needed on its own because isParentAndChildren only matches
			// proper ancestors, never the same directory.
			File selectedInstallLocation = new File(VariableManagerProxy.getInstance()
					.getVar("$USER_INSTALL_DIR$"));
			//disable user setting the installLocation to the shared directory
			if (sharedDirPath.equals(selectedInstallLocation)) {
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
						"SelectSharedDirPanel.samePath", null);
				return false;
			}
			//check the parent and sub-directory
			if (isParentAndChildren(sharedDirPath, selectedInstallLocation)
					|| isParentAndChildren(selectedInstallLocation, sharedDirPath)) {
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
						"SelectSharedDirPanel.parentOrSubDirectory", null);
				return false;
			}
		}

		File eclipseSharedDir = new File(panel.getSharedDir());
		// if the shared directory does not exist, check that it can be created
		boolean directoryIsWritable;
		// A missing directory is proved writable by creating it with mkdirs and then deleting the
		// levels just created, up to the nearest existing ancestor. A failed delete only logs a
		// warning and stops the walk.
		if (!eclipseSharedDir.exists()) {
			// find the nearest existing ancestor, then create the directories
			// to check the write permission
			File parent = eclipseSharedDir.getParentFile();
			while (parent != null && !parent.exists()) {
				parent = parent.getParentFile();
			}
			// no existing ancestor, e.g. a missing drive
			if (parent == null) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, 
						"Unable to create directory " + eclipseSharedDir);
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
						"SelectSharedDirPanel.noWriteAccessMsg", null);
				return false;
			}
			String existPath = parent.getAbsolutePath();
			CommonLogger.log(CommonLogger.LogLevel.INFO, 
					" existing folder " + existPath);
			if (!eclipseSharedDir.mkdirs()) {
				CommonLogger.log(CommonLogger.LogLevel.ERROR, 
						"Unable to create directory " + eclipseSharedDir);
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
						"SelectSharedDirPanel.noWriteAccessMsg", null);
				return false;
			} else { 
				CommonLogger.log(CommonLogger.LogLevel.INFO, 
					eclipseSharedDir.toString() + " created successfully.");
				//delete the folders which we created for checking the permission
				File deleteFile = eclipseSharedDir;
				// existPath bounds the walk, so directories that already existed are never
				// deleted.
				while (deleteFile.exists() && 
						!deleteFile.getAbsolutePath().equals(existPath)) {
					if(!deleteFile.delete()){
						CommonLogger.log(CommonLogger.LogLevel.WARN, " "
						        + deleteFile.getAbsolutePath() + " is not deleted");
						//can still continue, if the folder is not deleted
						//this folder will still be created in installation
						break;
					} else{
						CommonLogger.log(CommonLogger.LogLevel.INFO, " "
								+ deleteFile.getAbsolutePath() 
								+ " is deleted, and will be created in installation");
					}
					deleteFile = deleteFile.getParentFile();
				}//end while
			}//end if
		} else {
			try {
				// Any failure of the service call counts as not writable.
				directoryIsWritable = (Boolean) ServiceProxy
						.getInstance()
						.invoke("isDirectoryWritable",
								eclipseSharedDir.getCanonicalPath());
			} catch (Exception e) {
				directoryIsWritable = false;
			}
			if (!directoryIsWritable) {
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
						"SelectSharedDirPanel.noWriteAccessMsg", null);
				return false;
			}
			// An existing directory must be empty. A null listFiles result, which comes from an
			// I/O error, is let through.
			File[] containedFiles = eclipseSharedDir.listFiles();
			if (containedFiles != null && containedFiles.length > 0) {
				panel.displayMessage(CommonLogger.LogLevel.ERROR, title,
						"SelectSharedDirPanel.notEmpty", null);
				return false;
			}
		}
		VariableManagerProxy.getInstance().setVar("ECLIPSE_SHARED_DIR",
				panel.getSharedDir());
		return true;

	}

	//1. check for windows versus other OS.
	//2. an empty path is invalid.
	static private boolean isInvalidPath(String newPath) {
		// Windows paths need a drive letter and at least one folder made of letters, digits,
		// underscores, hyphens or spaces, e.g. C:\IBM\shared; a bare C:\ or a name with a dot is
		// rejected. Unix paths must be absolute, with segments of letters, digits, dots,
		// underscores or hyphens; "/" alone and names with spaces are rejected.
		if (System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) { // windows
			return (!newPath
					.matches("[a-zA-Z]:((\\\\|/)[a-zA-Z0-9_\\-\\s]+)+(\\\\|/){0,1}$"));
		} else { // unix or linux
			return (!newPath
					.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$"));
		} 
	}
	
	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
	}
	
	//check two directories to see whether they have the relationship of parent and child
    //for example: parent is /home and child is /home/sdp
	private boolean isParentAndChildren(File parent, File child){
		boolean isParentAndChildren = false;
		try {
			String parentPathStr = parent.getCanonicalPath();
			while( child.getParentFile() != null){
				if(parentPathStr.equals(child.getParentFile().getCanonicalPath())){
				    isParentAndChildren = true;
					break;
				}
				child = child.getParentFile();
			}
		} catch (IOException e) {
			isParentAndChildren = false;
		}
		return isParentAndChildren;
	}
}
