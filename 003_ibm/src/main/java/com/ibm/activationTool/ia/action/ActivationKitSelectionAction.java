/*
 * Installer step that validates the activation kit chosen by the user and, once it is accepted,
 * points LA_ExternalHome at the LA folder inside the extracted kit. A rejected kit sets the
 * invalid-kit flag and either aborts a silent install or fills the variables an error dialog
 * shows. The invalid flag is reset to FALSE at the start of every run, so a kit accepted after an
 * earlier rejection clears it.
 */
package com.ibm.activationTool.ia.action;

import com.ibm.activationTool.ia.ActivationKitValidator;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class ActivationKitSelectionAction extends CustomCodeAction implements CommonLogger.ILogLevel{
	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy installer) throws InstallException {
		VariableManagerProxy.getInstance().setVar("$INVALID_ACTIVATION_KIT_FLAG$",
		"FALSE");
		String activateKitLocation=VariableManagerProxy.getInstance()
		.getVar("$ACTIVATION_KIT_LOCATION$");
		// Wraps the location for the error message, e.g. "(/tmp/kit.zip)"; null or blank input
		// gives an empty string instead.
		String invalidDir = "("+activateKitLocation+")";
		if(activateKitLocation==null || activateKitLocation.trim().length()==0){
			invalidDir = "";
		}
		ActivationKitValidator validator = ActivationKitValidator.getInstance();
		// Validation is skipped when the shared validator's flag is already set; otherwise
		// validate both checks the kit and records its extracted directory in
		// $ACTIVATION_KIT_DIR_LOCATION$, which the LA lookup below relies on.
		if (!validator.isValidate() && !validator.validate(activateKitLocation)) {
			VariableManagerProxy.getInstance().setVar("$INVALID_ACTIVATION_KIT_FLAG$",
			"TRUE");
			setVarForInvalidActivateKit(invalidDir);
			return;
		}
		
		
		/*
		 * Get LA home dir inside the activation kit, using its canonical path.
		 */
		File laLocation = new File(VariableManagerProxy.getInstance()
				.getVar("$ACTIVATION_KIT_DIR_LOCATION$"),
				"LA");
		// The canonical path resolves any relative parts; on IOException the variable is left
		// unset and the error only printed.
		try {
			VariableManagerProxy.getInstance().setVar(
					"LA_ExternalHome",
					laLocation.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {
		
	}

	private void setVarForInvalidActivateKit(String invalidDir) {
		CommonLogger.log(ERR,"Activation kit is not valid, location:"+VariableManagerProxy.getInstance().getVar("$ACTIVATION_KIT_LOCATION$"));
		// In silent mode no dialog can be shown, so the install is aborted through the service
		// layer and the dialog variables are never set.
		if("silent".equalsIgnoreCase(VariableManagerProxy.getInstance()
				.getVar("$INSTALLER_UI$"))){			
			try {
				ServiceProxy.getInstance().invoke("abortInstallation", 0);
			} catch (ServiceException e) {
				CommonLogger.log(ERR, "errors when invoke aboartInstallation", e);
			}
			return;
		}
		VariableManagerProxy.getInstance().setVar("$INVALID_ACTIVATION_KIT_FLAG$",
				"TRUE");
		VariableManagerProxy
				.getInstance()
				.setVar("$OK_BUTTON_TITLE$",
						Messages.getFormatted("ShowDialogAction.aefaa008b226.buttonLabel"));
		VariableManagerProxy
				.getInstance()
				.setVar("$DIALOG_TITLE$",
						Messages.getFormatted("activationTool.error"));
		VariableManagerProxy
				.getInstance()
				.setVar("$DIALOG_LABLE$",Messages.getFormatted("activationKitSelectionPanel.invalidActivationKitDialog.title"));
		// The message template receives invalidDir as its single argument, empty when no location
		// was given.
		VariableManagerProxy
		.getInstance().setVar("$DIALOG_MESSAGE$",Messages.getFormatted("activationKitSelectionPanel.invalidActivationKitDialog.message",new String[]{invalidDir}));
	}
}
