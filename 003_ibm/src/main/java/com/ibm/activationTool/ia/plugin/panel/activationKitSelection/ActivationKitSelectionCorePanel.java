/*
 * Decides whether the activation-kit selection panel is shown and saves the user's choice.
 * initial() validates $ACTIVATION_KIT_LOCATION$ once with the shared validator and caches the
 * answer, so the panel appears only when the preset location fails. okToContinue() copies the
 * location held by the owning panel back into that variable.
 */
package com.ibm.activationTool.ia.plugin.panel.activationKitSelection;

import com.ibm.activationTool.ia.ActivationKitValidator;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;
import java.util.Observer;

public class ActivationKitSelectionCorePanel implements CorePanel, CommonLogger.ILogLevel,Observer {
	ActivationKitSelectionPanel activationKitSelectionPanel;
	public ActivationKitSelectionCorePanel(ActivationKitSelectionPanel activationKitSelectionPanel) {
		this.activationKitSelectionPanel = activationKitSelectionPanel;
	}

	/**
	 * These cache the first answer of initial(); later calls return display without validating
	 * again, even if the variable has changed since.
	 */
	boolean initPanel=false;
	boolean display=false;

	public boolean validate(String activationKitLoaction){
		ActivationKitValidator validator = ActivationKitValidator.getInstance();
		if(validator.validate(activationKitLoaction)){
			// Success is also recorded on the validator singleton; a failed check leaves its state
			// as it was.
			validator.setValidate(true);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean initial() {
		if(initPanel)
			return display;
		initPanel=true;
		String activationKitLoaction = VariableManagerProxy.getInstance().getVar("$ACTIVATION_KIT_LOCATION$");
		// the panel is shown only when the preset kit location is not valid
		if (validate(activationKitLoaction)) {
			display=false;
		} else {
			display = true;
		}
		return display;
	}

	@Override
	public boolean okToContinue() {
		// Never blocks. It stores whatever the panel holds, which is null until the UI's exiting()
		// sets it.
		VariableManagerProxy.getInstance().setVar("$ACTIVATION_KIT_LOCATION$",
				activationKitSelectionPanel.getActivationKitLocation());
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		
	}

}
