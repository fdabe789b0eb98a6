/*
 * Checks a user-supplied activation kit archive by extracting it and asking a freshly built engine
 * whether it describes a priced feature. The path is tried as given, then relative to the
 * installer launch directory. On success the kit's extracted directory, feature name and id are
 * published as installer variables for later actions. One shared instance also holds a validate
 * flag that callers read to skip the check.
 */
package com.ibm.activationTool.ia;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.util.JarFileHandler;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;

public class ActivationKitValidator {
	static ActivationKitValidator activationKitValidator=new ActivationKitValidator();
	boolean validate=false;
	
	public static ActivationKitValidator getInstance(){
		return activationKitValidator;
	}
	
	private ActivationKitValidator(){
		
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public boolean validate(String activationKitLocation) {
		String launchDirLocation = VariableManagerProxy.getInstance().getVar("$INSTALLER_LAUNCH_DIR$") + "/"
				+ activationKitLocation;
		if (validateAbsolutePath(activationKitLocation)) {
			return true;
		} else if (validateAbsolutePath(launchDirLocation)) {
			return true;
		}
		return false;
	}
	
	public boolean validateAbsolutePath(String activationKitLocation) {
		if (activationKitLocation == null) {
			return false;
		}
		File factivationLKit = new File(activationKitLocation);
		if (factivationLKit != null) {
			// Only an existing regular file is extracted; directories and missing paths give
			// false.
			if (factivationLKit.exists() && factivationLKit.isFile()) {
				JarFileHandler jarFileHandler = new JarFileHandler();
				File tempLocation = jarFileHandler.extract(factivationLKit.getAbsolutePath());
				if (validateDir(tempLocation)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean validateDir(File activationKitLocation) {
		// Must be set before the engine is created, because the engine factory reads this variable
		// when it configures the parser.
		VariableManagerProxy.getInstance().setVar("$ACTIVATION_KIT_DIR_LOCATION$", activationKitLocation.getAbsolutePath());

		PricedFeature feature = EngineFactory.getInstance().createEngine().getFeatureFromActivationKit();
		if (feature != null) {
			VariableManagerProxy.getInstance().setVar("$INVALID_ACTIVATION_KIT_FLAG$", "FALSE");
			VariableManagerProxy.getInstance().setVar("$OPERATION_FEATURE_NAME$", feature.getName());
			VariableManagerProxy.getInstance().setVar("$OPERATION_FEATURE_ID$", feature.getId());
			return true;
		}
		return false;

	}
}
