/*
 * Runs as an installer custom action that checks the product install location and, during a
 * deactivation, whether any activated features exist, then reports the outcome through installer
 * variables. It first resets two flag variables to FALSE and validates $PRODUCT_LOCATION$ through
 * the product from ProductFactory. If that fails, it sets the invalid-location flag and either
 * fills dialog variables or, in silent mode, asks the service proxy to abort. It runs the feature
 * check only when the location is valid and $AMPED_ACTION$ names the Deactivation option; a false
 * engine result sets the no-feature flag and takes the same dialog-or-abort path. Uninstall does
 * nothing.
 */
package com.ibm.activationTool.ia.action;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.engine.ProductFactory;
import com.ibm.activationTool.ia.EngineFactory;
import com.ibm.activationTool.ia.plugin.panel.introduction.IntroductionPanel;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.List;

public class ProductInstallLocationAction extends CustomCodeAction implements CommonLogger.ILogLevel{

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
		// Both flags start as FALSE so that a TRUE left in the variables from an earlier pass does
		// not carry over; later steps only ever set them to TRUE.
		VariableManagerProxy.getInstance().setVar("$NO_ACTIVATION_FEATURE_FLAG$","FALSE");
		VariableManagerProxy.getInstance().setVar("$INVALID_INSTALL_LOCATION_FLAG$","FALSE");
		String productLocation = VariableManagerProxy.getInstance().getVar("$PRODUCT_LOCATION$");
		// The location is wrapped for the dialog message, so "/opt/app" becomes "(/opt/app)"; a
		// null or empty location gives an empty string instead, so the message never shows
		// "(null)" or "()".
		String invalidDir="("+productLocation+")";
		if ((productLocation==null) || (productLocation.equals(""))) invalidDir="";
		VariableManagerProxy.getInstance().setVar("$NO_ACTIVATION_FEATURE_FLAG$","FALSE");
		// The product object decides what counts as a valid directory; this class only acts on the
		// boolean.
		boolean validLocation = validateDir(productLocation);
		if (!validLocation){
			VariableManagerProxy.getInstance().setVar("$INVALID_INSTALL_LOCATION_FLAG$","TRUE");
			setVarForInvalidateLocationDialog(invalidDir);
			// Returning here skips the deactivation check, so the no-feature flag stays FALSE
			// whenever the location is invalid.
			return;
		}
		
		
		String action = VariableManagerProxy.getInstance().getVar("$AMPED_ACTION$");
		// Compares against the toString() of the Deactivation constant, so $AMPED_ACTION$ must
		// hold exactly that text; a null action simply fails equals().
		if (IntroductionPanel.OPTIONS.Deactivation.toString().equals(action)){
			List<PricedFeature> biFeatures = new ArrayList<PricedFeature>();
			// Only the boolean result of doList decides the outcome; false leads to the no-feature
			// flag and its dialog or abort.
			boolean getResult = EngineFactory.getInstance().createEngine().doList(biFeatures).getResult();
			if (!getResult) {
				VariableManagerProxy.getInstance().setVar("$NO_ACTIVATION_FEATURE_FLAG$","TRUE");
				setVarForNoActivatedFeature();
			}
		}
	}

	@Override
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		
	}
	/**
	 * Logs at error level. In any UI mode other than "silent" (case-insensitive), it fills the
	 * title, label, back-button and message variables read by a later dialog step. In silent mode
	 * it invokes the abortInstallation service with argument 0 and only logs a ServiceException
	 * instead of throwing it.
	 */
	private void setVarForNoActivatedFeature(){
		CommonLogger.log(ERR, "There is no activation Features to deactivate");
		if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
			VariableManagerProxy.getInstance().setVar("$NO_ACTIVATION_FEATURE_FLAG$","TRUE");
			VariableManagerProxy.getInstance().setVar("$DIALOG_TITLE$", Messages.getFormatted("activationTool.info"));
			VariableManagerProxy.getInstance().setVar("$DIALOG_LABLE$", Messages.getFormatted("deactivationFeatureSelectionPanel.noActivationFeatureDialog.title"));
			VariableManagerProxy.getInstance().setVar("$PREVIOUS_BUTTON_TITLE$", Messages.getFormatted("ShowDialogAction.edef428b8be4.cancelButtonLabel"));
			// The message is formatted with one empty-string argument.
			VariableManagerProxy.getInstance().setVar("$DIALOG_MESSAGE$", Messages.getFormatted("deactivationFeatureSelectionPanel.noActivationFeatureDialog.message",new String[] {""}));
		} else{
			try {
				ServiceProxy.getInstance().invoke("abortInstallation", 0);
			} catch (ServiceException e) {
				CommonLogger.log(ERR, "errors when invoke aboartInstallation", e);
			}
		}
	}
	/**
	 * Follows the same dialog-or-abort pattern; the message gets two arguments, the parenthesised
	 * location (or empty string) and the short product name.
	 */
	private void setVarForInvalidateLocationDialog(String invalidDir){
		CommonLogger.log(ERR, "The product location is invalid");
		if (!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
			VariableManagerProxy.getInstance().setVar("$INVALID_INSTALL_LOCATION_FLAG$","TRUE");
			VariableManagerProxy.getInstance().setVar("$DIALOG_TITLE$", Messages.getFormatted("activationTool.error"));
	    	VariableManagerProxy.getInstance().setVar("$DIALOG_LABLE$", Messages.getFormatted("ProductinstallLocationPanel.invalidLocationDialog.title"));
	    	VariableManagerProxy.getInstance().setVar("$OK_BUTTON_TITLE$", Messages.getFormatted("ShowDialogAction.aefaa008b226.buttonLabel"));
	    	VariableManagerProxy.getInstance().setVar(
					"$DIALOG_MESSAGE$",
					Messages.getFormatted("ProductinstallLocationPanel.invalidLocationDialog.message",new String[] {
							invalidDir,  Messages.getFormatted("activationTool.short_productName")}));
		} else{
			try {
				ServiceProxy.getInstance().invoke("abortInstallation", 0);
			} catch (ServiceException e) {
				CommonLogger.log(ERR, "errors when invoke aboartInstallation", e);
			} 
		}
	}
	private boolean validateDir(String dir){
		return ProductFactory.getProductFactory().createProduct().validateDir(dir);
	}
}
