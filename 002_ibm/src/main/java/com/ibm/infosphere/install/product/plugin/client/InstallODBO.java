/*
 * Writes Windows registry entries for the ODBO client on install and removes them on uninstall, by
 * filling a template .reg resource and importing it silently with regedit. Install reads the
 * template name and the ";"-separated "key=value" replacements from installer variables, then
 * saves the template name in a locale variable. Uninstall reads that saved name back and has
 * RegFile export a delete-all .reg file from the same template. Both paths run regedit through
 * runCommand, which waits for the process and treats a non-zero exit as failure.
 */
package com.ibm.infosphere.install.product.plugin.client;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.RegFile;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InstallODBO extends AbstractPluginAction {

    private String templateRegFile;
    private String[] valueSet;
    /**
     * Written at install time so that the uninstaller can find the same template without the
     * install variables.
     */
    static final String IA_VAR_TemplateRegFile = "$ODBOtemplateRegFile$";


    @Override
    public String getInstallStatusMessage() {
	return "Cubing Services Client";
    }

    @Override
    public String getUninstallStatusMessage() {
	return "Cubing Services Client";
    }

    @Install
    public void performInstall() throws InstallException {
	resolveInstallStrings();

	doWork();
    }

    @Uninstall
    public void performUninstall() throws InstallException {
	try {
	    // Relies on resolveInstallStrings having stored this variable during install; this local
	    // hides the field.
	    String templateRegFile = VariableManagerProxy.getInstance().getVar(IA_VAR_TemplateRegFile);
	    URL templateUninstallRegURL = uninstallerProxy.getResource(templateRegFile);
	    // A missing template only logs and returns, so uninstall goes on without removing any
	    // registry entries.
	    if (templateUninstallRegURL == null) {
		CommonLogger.log(CommonLogger.LogLevel.ERROR,
			"Cannot load the template Reg File " + templateRegFile + " for the ODBO uninstallation");
		return;
	    }
	    File tempUninstallRegFile = File.createTempFile("delodboreg", ".reg");
	    tempUninstallRegFile.deleteOnExit();
	    RegFile regFile = new RegFile(templateUninstallRegURL.openStream());
	    regFile.exportDeleteAllRegFile(tempUninstallRegFile);

	    if (!tempUninstallRegFile.exists()) {
		CommonLogger.log(CommonLogger.LogLevel.ERROR, "The Reg File for uninstalling ODBO doesn't exist");
		return;
	    }
	    // Uninstall ODBO, use regedit to import the registry deletions
	    runCommand(new String[] { "regedit", "/s", tempUninstallRegFile.getCanonicalPath() });

	} catch (Exception e) {
	    CommonLogger.log(CommonLogger.LogLevel.ERROR, "Error occurs while removing ODBO Registry Entries", e);
	    throw new FatalInstallException(e.getMessage());
	}

    }

    private void resolveInstallStrings() {
	templateRegFile = VariableManagerProxy.getInstance().getVar("$templateRegFile$");
	// Each ";"-separated item must have the form "key=value"; for example, "A=1;B=2" yields the
	// items "A=1" and "B=2".
	valueSet = VariableManagerProxy.getInstance().getVar("$replacedValueSet$").split(";");
	VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_TemplateRegFile, templateRegFile);
    }

    private void doWork() throws InstallException {
	// Install ODBO, use regedit to import the registry entries
	URL templateRegURL = installerProxy.getResource(templateRegFile);
	if (templateRegURL == null) {
	    CommonLogger.log(CommonLogger.LogLevel.ERROR,
		    "Cannot load the template Reg File for the ODBO installation");
	    return;
	}

	// save the replaced key-values into a HashMap
	Map<String, String> replaceMap = new HashMap<String, String>();
	int tmpPos = 0;
	for (String line : valueSet) {
	    // Splits at the first "=", so "K=a=b" maps K to "a=b". An item without "=" gives -1, and
	    // substring then throws outside the try. A repeated key keeps its last value.
	    tmpPos = line.indexOf("=");
	    replaceMap.put(line.substring(0, tmpPos), line.substring(tmpPos + 1, line.length()));
	}
	try {
	    // The temp file outlives this method so that regedit can read it; it is removed when the
	    // JVM exits.
	    File tmpFile = File.createTempFile("odboreg", ".reg");
	    tmpFile.deleteOnExit();
	    RegFile regFile = new RegFile(templateRegURL.openStream(), replaceMap);
	    regFile.exportToRegFile(tmpFile);

	    // import the generated reg file into registry
	    runCommand(new String[] { "regedit", "/s", tmpFile.getCanonicalPath() });
	} catch (Exception e) {
	    CommonLogger.log(CommonLogger.LogLevel.ERROR, "Error occurs while importing ODBO entries into Windows Registry", e);
	    throw new FatalInstallException(e.getMessage());
	}

    }

    /**
     * Waits for the process to finish. A failure to run the command or a non-zero exit code is
     * logged and thrown as an unchecked exception.
     */
    private void runCommand(String[] cmd) {
	Runtime rt = Runtime.getRuntime();
	Process p = null;
	// Failures surface as IllegalStateException; both callers catch Exception and rethrow it as
	// FatalInstallException.
	try {
	    p = rt.exec(cmd);
	    p.waitFor();
	} catch (Exception e) {
	    CommonLogger
		    .log(CommonLogger.LogLevel.ERROR, "The command: '" + getCommandFromArray(cmd) + "' executed failed", e);
	    e.printStackTrace();
	    throw new IllegalStateException("The command: '" + getCommandFromArray(cmd) + "' executed failed", e);
	}
	// Safe to read here only because waitFor has already returned.
	int retValue = p.exitValue();

	CommonLogger.log(CommonLogger.LogLevel.INFO,
		"The command: '" + getCommandFromArray(cmd) + "' exited with value: " + retValue);
	if (retValue != 0) {
	    throw new IllegalStateException("The command: '" + getCommandFromArray(cmd) + "' exited with value: " + retValue);
	}
    }

    /**
     * Each part is followed by a space, so {"regedit","/s","f"} gives "regedit /s f ".
     */
    private String getCommandFromArray(String[] cmd) {
	StringBuilder sb = new StringBuilder();
	for (String c : cmd) {
	    sb.append(c + " ");
	}
	return sb.toString();
    }
}
