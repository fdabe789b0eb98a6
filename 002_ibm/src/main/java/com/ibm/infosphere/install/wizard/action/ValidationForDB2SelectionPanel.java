/*
 * Checks the DB2 copy location chosen for the install and records the outcome in installer
 * variables, skipping the work when $DB2_COPY_VALIDATION_PASSED$ is already true. install calls
 * initialize to build a default copy for the location, then validate, which either accepts the
 * bundled copy, matches the location against the retrieved copies and vets that copy, or plans a
 * new copy there. A passing path ends in setValidatedValues; a failing one sets RESULT to an error
 * text outside silent mode, or aborts the installation in silent mode.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixDB2Copy;
import com.ibm.infosphere.install.util.WindowsDB2Copy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel.DB2SelectionCorePanel;
import com.installshield.product.SoftwareVersion;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Validate the VW in db2 copy selection panel
 * 
 */
public class ValidationForDB2SelectionPanel extends CustomCodeAction {

	/**
	 * Copies found on the system; validate sets this during its lookup, and validateCopyName reads
	 * it, so that check must only run after the lookup.
	 */
	private DB2Component db2Copies[];
	/**
	 * Starts as a platform default for the chosen location and is replaced by the matching
	 * existing copy when one is found.
	 */
	private DB2Component thisCopy;
	private String sLocation;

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
		// Cleared first so that a later reader of RESULT finds it empty when validation passes or
		// is skipped.
		VariableManagerProxy.getInstance().setVar("RESULT", "");
		if (!VariableManagerProxy.getInstance()
				.getVar("$DB2_COPY_VALIDATION_PASSED$").equals("true")) {
			initialize();
			boolean validationPassed = validate();
			if (!validationPassed) {
				if (!isSilentMode()) {
										
					String logFile = VariableManagerProxy.getInstance().getVar("$TEMP_LOG_FILE$");				
					File logFileObj = new File(logFile);							
					
					String type;
					if (Boolean.valueOf(VariableManagerProxy.getInstance().getVar("$Image.isServer$")).booleanValue()) {
						type = Messages.getFormatted("osPrereqCheck.component.server"); 
					}
					else {
						type = Messages.getFormatted("osPrereqCheck.component.server"); 
					}
					// The message takes the component type and the log file split into name and
					// folder, so /tmp/install.log gives install.log and /tmp.
					VariableManagerProxy.getInstance().setVar("RESULT", Messages.getFormatted("DB2Selection.error", new Object[] { type, logFileObj.getName(), logFileObj.getParent() } ));
				} else {
					// In silent mode no message is stored; the whole installation is aborted
					// instead.
					proxy.abortInstallation(0);
				}
			}
		}
	}

	/**
	 * Determine if we are in silent mode
	 *
	 * @return true if in silent mode, false otherwise
	 */
	private static boolean isSilentMode() {
		// Matched ignoring case, so silent, SILENT and Silent all count as silent mode.
		return VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$").equalsIgnoreCase("SILENT");

	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
	}

	/**
	 * Initialize thisCopy with default values
	 */
	private void initialize() {
		thisCopy = new DB2Component();
		// A backslash separator marks Windows, which selects WindowsDB2Copy; every other platform
		// gets UnixDB2Copy.
		if (File.separatorChar == '\\') {
			thisCopy = new WindowsDB2Copy();
		} else {
			thisCopy = new UnixDB2Copy();
		}
		sLocation = VariableManagerProxy.getInstance().getVar("$DB2_COPY_LOCATION$");
		setDefaultCopy(sLocation);
	}

	/**
	 * checks whether a suitable (valid) db2 copy is selected
	 */
	private boolean validate() {
		boolean isCurrentInstanceBundled = VariableManagerProxy
				.getInstance().getVar("$CURRENT_INSTANCE_BUNDLED$").equals(
						"true");
		if (isCurrentInstanceBundled) {
			String bundledDB2Location = VariableManagerProxy.getInstance()
					.getVar("$BUNDLED_DB2_COPY_LOCATION$");

			// File.equals compares normalized path text, so /opt/db2/ matches /opt/db2 but a path
			// written with .. does not; any other location fails because the instance is tied to
			// its bundled copy.
			if (!new File(bundledDB2Location).equals(new File(sLocation))) {
				CommonLogger
						.log(
								CommonLogger.LogLevel.ERROR,
								"The InfoSphere Warehouse instance has been bundled with an existed DB2 copy");
				return false;
			} else {
				DB2Component bundledDB2Copy = (DB2Component) VariableManagerProxy
						.getInstance().getObjVar("$BUNDLED_DB2_COPY$");
				// The bundled copy is published as an existing copy, skipping the version,
				// privilege and name checks below.
				setValidatedValues(bundledDB2Copy, true);
				return true;
			}
		}

		db2Copies = (DB2Component[]) VariableManagerProxy
				.getInstance().getObjVar("$RETRIEVED_DB2_COPIES$");
		boolean copyExisted = false;
		// The first retrieved copy whose install location matches by compareFilePath becomes
		// thisCopy.
		for (DB2Component copy : db2Copies) {
			if (DB2SelectionCorePanel.compareFilePath(sLocation, copy
					.getInstallLocation())) {
				thisCopy = copy;
				copyExisted = true;
				break;
			}
		}

		if (!copyExisted) {
			// Installing a new copy is refused when this platform flag is true.
			if (VariableManagerProxy.getInstance().getVar("$Platform.isSLES9orRHEL4$").equalsIgnoreCase("true")){
				CommonLogger
				.log(
						CommonLogger.LogLevel.ERROR,
						"The specified location doesn't contain a DB2 copy and the bundled version of DB2 is not supported to be installed on this system");
				return false;
			}
			CommonLogger
					.log(
							CommonLogger.LogLevel.INFO,
							"The specified location doesn't contain a DB2 copy, a new DB2 copy will be installed into this location");
			// On Windows the copy name is reread from DEFAULT_COPY_NAME after
			// modifyDefaultCopyName has been given the existing copies and the location.
			if (File.separatorChar == '\\') {
				DB2SelectionCorePanel.modifyDefaultCopyName(db2Copies,
						sLocation);
				thisCopy.setName(DB2SelectionCorePanel.DEFAULT_COPY_NAME);
			}
			
			// A supplied name for a new copy must not equal any existing copy name; when it passes
			// it replaces the default name.
			if(isCopyNameSetted()){
				if(!validateCopyName()){
					CommonLogger.log(CommonLogger.LogLevel.ERROR, "The specified db2 copy name is invalid");
					return false;
				} else{
					thisCopy.setName(VariableManagerProxy.getInstance().getVar("$DB2_COPY_NAME$"));
				}
			}
			setValidatedValues(thisCopy, false);
			return true;
		} else {
			// Checks on an existing copy run in this order and the first failure ends validation;
			// the privilege and other-component checks log nothing here.
			if (!DB2SelectionCorePanel.isVersionValid(thisCopy)) {
				CommonLogger
						.log(
								CommonLogger.LogLevel.ERROR,
								"The version number specified in the response file is not supported");
				return false;
			}
			
			if(DB2SelectionCorePanel.isDB2CopyBundled(thisCopy)){
				CommonLogger
						.log(
								CommonLogger.LogLevel.ERROR,
								"This copy is already associated with another copy of InfoSphere Warehouse");
				return false;
			}
			
			if(!DB2SelectionCorePanel.isPrivilegeCorrect(thisCopy)){
				return false;
			}
			
			if(!DB2SelectionCorePanel.checkDB2CopyForOtherComponent(thisCopy)){
				return false;
			}
			
			// For an existing copy a supplied name must equal its current name exactly, letter
			// case included.
			if(isCopyNameSetted()){
				String passedInCopyName = VariableManagerProxy.getInstance().getVar("$DB2_COPY_NAME$");
				if(!thisCopy.getName().equals(passedInCopyName)){
					CommonLogger.log(CommonLogger.LogLevel.ERROR, "The specified db2 copy name is invalid");
					return false;
				}
			}
		}

		setValidatedValues(thisCopy, true);
		return true;
	}

	/**
	 * Initialize thisCopy with default values
	 */
	private void setDefaultCopy(String installLocation) {
		// Defaults describe version 9.7 (major 9, minor 7, maintenance 0, update 0) with
		// DEFAULT_COPY_NAME, kept when no existing copy sits at the location.
		thisCopy.setInstallLocation(installLocation);
		SoftwareVersion defaultVersion = new SoftwareVersion();
		defaultVersion.setMajor("9");
		defaultVersion.setMinor("7");
		defaultVersion.setMaintenance("0");
		defaultVersion.setFormatted("9.7");
		defaultVersion.setUpdate("0");
		thisCopy.setVersion(defaultVersion);
		thisCopy.setName(DB2SelectionCorePanel.DEFAULT_COPY_NAME);
	}

	/**
	 * Add the spec of the given copy to the variable manager
	 */
	private void setValidatedValues(DB2Component db2Copy, boolean copyExisted) {
		// Publishes the copy's name, location, version text and the object itself, plus
		// CHOSEN_COPY_EXISTING as true or false.
		VariableManagerProxy.getInstance().setVar(
				"DB2_COPY_NAME", db2Copy.getName());
		VariableManagerProxy.getInstance().setVar(
				"DB2_COPY_LOCATION",
				db2Copy.getInstallLocation());
		VariableManagerProxy.getInstance().setVar(
				"DB2_COPY_VERSION", db2Copy.getVersion().toString());
		VariableManagerProxy.getInstance().setObjVar(
				"DB2_COPY", db2Copy);
		VariableManagerProxy.getInstance().setVar(
				"CHOSEN_COPY_EXISTING",
				String.valueOf(copyExisted));
	}
	
	private boolean isCopyNameSetted(){
		String passedInCopyName = VariableManagerProxy.getInstance().getVar("$DB2_COPY_NAME$");
		// Any non-empty text counts as a supplied name, even text made only of spaces.
		if(passedInCopyName == null || passedInCopyName.length() == 0){
			return false;
		}else{
			return true;
		}
	}
	
	private boolean validateCopyName(){
		String passedInCopyName = VariableManagerProxy.getInstance().getVar("$DB2_COPY_NAME$");
		
		// Name comparison is case-sensitive; with no retrieved copies every name passes.
		if(db2Copies.length > 0){
			for(DB2Component copy: db2Copies){
				if(copy.getName().equals(passedInCopyName)){
					return false;
				}
			}
		}
		return true;
	}
}
