/*
 * Checks the WebSphere Application Server location chosen for the install and records it in
 * installer variables, unless $WAS_COPY_VALIDATION_PASSED$ is already true. install calls
 * initialize to build a default copy for the location, then validate, which either accepts the
 * bundled copy, vets a retrieved copy found at that location, or plans a new one there. Any
 * failure aborts the installation; success ends in setValidatedValues, which may also record a
 * data tools web location.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel.WASSelectionCorePanel;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Validate the VW in WAS copy selection panel
 * 
 */
public class ValidationForWASSelectionPanel extends CustomCodeAction {

	private CopyInfo wasCopies[];
	/**
	 * Holds the default copy until validate finds a retrieved copy at the same location.
	 */
	private CopyInfo thisCopy;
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
		if (!VariableManagerProxy.getInstance().getVar(
				"$WAS_COPY_VALIDATION_PASSED$").equals("true")) {
			initialize();
			boolean validationPassed = validate();
			if (!validationPassed) {
				// A failure aborts the installation in every UI mode; no message variable is set.
				proxy.abortInstallation(0);
			}
		}
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
	}

	/**
	 * Initialize thisCopy with default values
	 */
	private void initialize() {
		thisCopy = new CopyInfo();
		sLocation = VariableManagerProxy.getInstance().getVar(
				"$was.installLocation$");
		setDefaultCopy(sLocation);
	}

	private boolean validate() {
		boolean isCurrentInstanceBundled = VariableManagerProxy
				.getInstance().getVar("$CURRENT_INSTANCE_BUNDLED_FOR_WAS$").equals(
						"true");
		if (isCurrentInstanceBundled) {
			String bundledWASLocation = VariableManagerProxy.getInstance()
					.getVar("$BUNDLED_WAS_COPY_LOCATION$");
			
			// Uses the same normalized path comparison as File.equals; a bundled instance accepts
			// only its own copy location.
			if (!new File(bundledWASLocation).equals(new File(sLocation))) {
				CommonLogger
						.log(
								CommonLogger.LogLevel.ERROR,
								"The InfoSphere Warehouse instance has been bundled with an existed WAS copy");
				return false;
			} else {
				CopyInfo bundledCopy = (CopyInfo) VariableManagerProxy
						.getInstance().getObjVar("$BUNDLED_WAS_COPY$");
				setValidatedValues(bundledCopy, true);
				return true;
			}
		}

		wasCopies = (CopyInfo[]) VariableManagerProxy
				.getInstance().getObjVar("$RETRIEVED_WAS_COPIES$");
		boolean copyExisted = false;
		for (CopyInfo copy : wasCopies) {
			// Locations match by File.equals, so /opt/was/ equals /opt/was but a differently
			// spelled path to the same folder does not.
			if (new File(sLocation).equals(new File(copy.getLocation()))) {
				thisCopy = copy;
				copyExisted = true;
				break;
			}
		}

		if (!copyExisted) {
			CommonLogger
					.log(
							CommonLogger.LogLevel.INFO,
							"The specified location doesn't contain a WAS copy, a new WAS copy will be installed into this location");
			// A new copy is accepted without version or bundling checks and published with the
			// defaults from setDefaultCopy.
			setValidatedValues(thisCopy, false);
			return true;
		}

		// An existing copy must pass the version check and must not already be bundled with
		// another instance.
		if (!WASSelectionCorePanel.isVersionValid(thisCopy)) {
			CommonLogger
					.log(
							CommonLogger.LogLevel.ERROR,
							"The version number specified in the response file is not supported");
			return false;
		}
		
		if(WASSelectionCorePanel.isWASCopyBundled(thisCopy)){
			CommonLogger
					.log(
							CommonLogger.LogLevel.ERROR,
							"This copy in the specified location has been already associated with another copy of InfoSphere Warehouse");
			return false;
		}

		setValidatedValues(thisCopy, true);
		return true;
	}

	/**
	 * Initialize thisCopy with default values
	 */
	private void setDefaultCopy(String installLocation) {
		thisCopy.setLocation(installLocation);
		thisCopy.setName("WebSphere Application Server");
		// The version is stored as the text form of DEFAULT_WAS_VERSION.
		thisCopy.setVersion(WASSelectionCorePanel.DEFAULT_WAS_VERSION.toString());
	}

	/**
	 * Add the spec of the given copy to the variable manager
	 */
	private void setValidatedValues(CopyInfo wasCopy, boolean copyExisted) {
		VariableManagerProxy.getInstance().setVar("was.installLocation",
				wasCopy.getLocation());
		VariableManagerProxy.getInstance().setVar(
				"was.installed", String.valueOf(copyExisted));
		VariableManagerProxy.getInstance().setVar(
				"was.version", wasCopy.getVersion());
		
		// if datatoolsweb.installLocation is set already in AST file,
		// set variable DSWEB_INSTALL_DIR
		File flagFile = new File(VariableManagerProxy.getInstance().getVar("$was.installLocation$"),
				"warehouse.ast");
		String dsWebLocation = WASSelectionPanelWizardAction.getBundledISWLocation(flagFile,
				"datatoolsweb.installLocation");
		// DSWEB_INSTALL_DIR and DSWEB_INSTALLED_FLAG are set only for a non-blank location that
		// exists on disk; otherwise they are left unchanged.
		if (dsWebLocation != null && !"".equals(dsWebLocation.trim())
				&& (new File(dsWebLocation)).exists()) {
			VariableManagerProxy.getInstance().setVar(
					"DSWEB_INSTALL_DIR", dsWebLocation);
			VariableManagerProxy.getInstance().setVar(
					"DSWEB_INSTALLED_FLAG", "true");
		}
	}

}
