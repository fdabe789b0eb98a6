/*
 * Install rule that finds a profile file, checks it, and loads its feature definitions into
 * installer variables. evaluateRule tries $profile$ as given, then that path under
 * $INSTALLER_LAUNCH_DIR$, then a file named "profile" in the launch directory. If no file exists,
 * or the profile lacks its feature definition, license directory or precheck file, it sets
 * placeholder and error-dialog variables. It then returns false in silent mode and true otherwise.
 * On success each feature property becomes a $key$ variable, and the license, precheck and SYS
 * paths are stored.
 */
package com.ibm.infosphere.install.rule;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.Profile;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ProfileHandler extends CustomCodeRule implements
		CommonLogger.ILogLevel {

	@Override
	public boolean evaluateRule() {
		// first, init the resources
		Messages.init(CustomCodeRule.ruleProxy.substitute("$INSTALLER_LOCALE$"));
		// get the profile setting variable
		String profile = CustomCodeRule.ruleProxy.substitute("$profile$");
		// default must have so continue
		File profileFile = new File(profile);
		// A blank $profile$ falls back to the default file; if that is missing too, the dialog
		// gets the "missing" texts rather than the "incorrect" ones.
		if (profile.trim().length() == 0) {
			// silent setting, better set default value first
			profileFile = new File(CustomCodeRule.ruleProxy.substitute("$INSTALLER_LAUNCH_DIR$"), "profile");
			if (!profileFile.exists()) {
				// now error
				CommonLogger.log(ERR, "Missing 'profile' argument");
				setMockVars();
				setVarsForErrorDialog(true);
				if(addressInSilent()) {
				    return false;
				}
				
				return true;
			}
		}
		// A non-blank path that does not exist as given is retried under the launch directory,
		// e.g. "my.prof" becomes <launch dir>/my.prof.
		if(!profileFile.exists()) {// try relative to the launch directory
		    if(profile.trim().length() != 0) {
		        profileFile = new File(CustomCodeRule.ruleProxy.substitute("$INSTALLER_LAUNCH_DIR$"), profile);
		    }
		}
		// default check again
		if(!profileFile.exists()) {
		    // Last fallback: even an explicit path that was not found ends up at the default
		    // "profile" file when that file exists.
		    profileFile = new File(CustomCodeRule.ruleProxy.substitute("$INSTALLER_LAUNCH_DIR$"), "profile");
		}
		if (!profileFile.exists()) {
			// now error
			CommonLogger.log(ERR, "Profile is not exists");
			setMockVars();
			setVarsForErrorDialog(false);
			if(addressInSilent()) {
			    return false;
			}
			
			return true;
		}
		Profile p = Profile.getInstance(profileFile);
		if (!verifyProfile(p)) {
			CommonLogger.log(ERR, "Profile is not exists");
			setMockVars();
			setVarsForErrorDialog(false);
			if(addressInSilent()) {
			    return false;
			}
			
			return true;
		}

		// now start to load
		Properties fdf = loadFeatureDefinition(p.getFeatureDefinitionFile());
		// Each property becomes a variable wrapped in $ signs, e.g. key PRODUCT_ID gives
		// $PRODUCT_ID$; if loading failed the Properties is empty and nothing is set.
		for (Map.Entry<Object, Object> entry : fdf.entrySet()) {
			CustomCodeRule.ruleProxy.setVariable(
					"$" + (String) entry.getKey() + "$",
					(String) entry.getValue());
		}
		 
		// now set license files and log
		try {
			CustomCodeRule.ruleProxy.setVariable("$LA_ExternalHome$", p.getLiceseDir().getCanonicalPath());
			CustomCodeRule.ruleProxy.setVariable("$OSPRECHECK_DEF_FILE$", p.getPreCheckFile().getCanonicalPath());
			// A null SYS file makes the rule false after the license and precheck variables have
			// already been set.
			if(p.getSYSFile() == null) {
			    return false;
			}
			CustomCodeRule.ruleProxy.setVariable("$ITLM_FILE$", p.getSYSFile().getCanonicalPath());
			
		} catch (IOException e) {
			// A canonical-path failure is only logged, and the rule still returns true.
			CommonLogger.log(ERR, "errors fond when load license files:", e);
		}

		return true;
	}
	
	private void setMockVars() {
	    // Sets the product name variables and puts "ERROR" in $OSPRECHECK_DEF_FILE$ in place of a
	    // path.
	    String shortName = Messages.getFormatted("PRODUCT.SHORTNAME");
	    CustomCodeRule.ruleProxy.setVariable("$PRODUCT.SHORTNAME$", shortName);
        CustomCodeRule.ruleProxy.setVariable("$PRODUCT_NAME$", Messages.getFormatted("PRODUCT.SHORTNAME"));
        CustomCodeRule.ruleProxy.setVariable("$OSPRECHECK_DEF_FILE$", "ERROR");
	}
	
	private boolean verifyProfile(Profile profileFile) {
        // All three must exist; each getter runs even when an earlier file is already missing.
        boolean rspFileExists = profileFile.getFeatureDefinitionFile().exists();
        boolean licenseDirExists = profileFile.getLiceseDir().exists();
        boolean preConfigExists = profileFile.getPreCheckFile().exists();
        
        return rspFileExists && licenseDirExists && preConfigExists;
	}
	
	private void setVarsForErrorDialog(boolean isMissing) {
	    // isMissing picks the "missing" message keys, used when no profile was given and no
	    // default exists; otherwise the "incorrect" keys are used.
	    String label = isMissing ? Messages.getFormatted("Profile.errorDialog.missing.label") : Messages.getFormatted("Profile.errorDialog.incorrect.label");
	    String message = isMissing ? Messages.getFormatted("Profile.errorDialog.missing.message") : Messages.getFormatted("Profile.errorDialog.incorrect.message");
	    CustomCodeRule.ruleProxy.setVariable("$Profile.errorDialog.label$", label);
        CustomCodeRule.ruleProxy.setVariable("$Profile.errorDialog.message$", message);
	}
	
    // In silent mode the error is only logged and the rule fails
    private boolean addressInSilent() {
        if("silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))) {
            // Logs the message stored by setVarsForErrorDialog, so that call must come first.
            CommonLogger.log(ERR, (String) CustomCodeRule.ruleProxy.getVariable("$Profile.errorDialog.message$"));
            return true;
        }
        return false;
    }

	private Properties loadFeatureDefinition(File fdf) {
		Properties p = new Properties();
		// Any read error, including a missing file, is logged and leaves an empty or partly filled
		// Properties; the stream is closed even when load fails.
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(fdf));
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CommonLogger.log(ERR, "found error when load profile file:", e);
		}
		return p;
	}

}
