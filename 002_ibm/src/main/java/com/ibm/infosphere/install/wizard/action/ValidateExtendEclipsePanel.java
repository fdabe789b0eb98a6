/*
 * Checks the Eclipse installation that the user chose to extend. install sets VALIDATION_RESULT to
 * true, finds the run mode, then calls validateNext. validateNext requires, in this order, an
 * Eclipse executable in the location, a version that matches the bundled Eclipse, no
 * dstdio.properties in the location, and a non-empty JVM variable. The first check that fails is
 * reported through displayMessage, which in GUI mode records it for the panel and in other modes
 * logs it and exits.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Scanner;

public class ValidateExtendEclipsePanel extends AbstractPluginAction {

	/**
	 * Also used to tell platforms apart: any separator other than "/" selects the Windows
	 * executable name.
	 */
	static final String fileSep = File.separator;

	public int runMode;
	public static int GUI_MODE = 0;
	public static int SILENT_MODE = GUI_MODE + 1;
	public static int CONSOLE_MODE = SILENT_MODE + 1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return null;
	}

	@Install
	public void install() {
		VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");
		// get the run mode
		runMode = getRunMode();

		validateNext();
	}

	private boolean validateNext() {
		String ECLIPSE_EXE = null;
		// Windows uses "eclipse.exe"; platforms with "/" as the separator use "eclipse".
		if (!fileSep.equalsIgnoreCase("/")) {
			ECLIPSE_EXE = "eclipse.exe";
		} else
			ECLIPSE_EXE = "eclipse";
		File eclipseExe = new File(VariableManagerProxy.getInstance().getVar("$EXTEND_ECLIPSE_LOCATION$"), ECLIPSE_EXE);
		String eclipseJvm = VariableManagerProxy.getInstance().getVar("$EXTEND_ECLIPSE_JVM$");
		// The eclipse executable must exist in the chosen location
		if (eclipseExe.exists()){
			// If version of the bundled and the extend Eclipse are okay, move
			// to next
			if (validateEclipseVersion()){
				// A dstdio.properties in the chosen location marks it as unavailable for
				// extension.
				File dstdioProp = new File(VariableManagerProxy.getInstance().getVar("$EXTEND_ECLIPSE_LOCATION$")
						+ fileSep + "dstdio.properties");
				// If dstdio.properties exists, the location is not available
				if (dstdioProp.exists()){
					String message = Messages.getFormatted("ExtendEclipsePanel.unavailable");
					displayMessage(message);
					return false;
				}
				// no JVM found
				else if (eclipseJvm.isEmpty()){
					// An empty $EXTEND_ECLIPSE_JVM$ fails even when the location and version
					// checks pass.
					String message = Messages.getFormatted("ExtendEclipsePanel.JVMNotFound");
					displayMessage(message);
					return false;
				}
				return true;
			}

			else {
				String message = Messages.getFormatted("ExtendEclipsePanel.versionNotMatched");
				displayMessage(message);
				return false;
			}
		} else {
			// Clears the stored location when no executable is found there.
			VariableManagerProxy.getInstance().setVar("EXTEND_ECLIPSE_LOCATION", "");
			String message = Messages.getFormatted("ExtendEclipsePanel.IDENotFound");
			displayMessage(message);
			return false;
		}

	}

	/**
	 * Compares the first three characters of the version in the chosen location's .eclipseproduct
	 * file with three characters taken from the bundled org.eclipse.platform_ feature directory
	 * name. If no feature directory matches, the bundled version stays "", which never equals a
	 * three-character prefix, so the result is false. A missing .eclipseproduct prints a stack
	 * trace and also returns false.
	 */
	private boolean validateEclipseVersion() {
		File eclipseProductFile = new File(VariableManagerProxy.getInstance().getVar("$EXTEND_ECLIPSE_LOCATION$"),
				".eclipseproduct");
		String eclipseOffering = VariableManagerProxy.getInstance().getVar(
				"$EXTRACTOR_DIR$" + fileSep + Messages.getFormatted("EclipseOfferingLabel"));
		File eclipseOfferingFeatDir = new File(eclipseOffering, "features");
		String minEclipseVersion = "";
		boolean versionMatched = false;
		// filter for searching the org.eclipse.platform_.* directory
		FilenameFilter fnf = new FilenameFilter() {

			public boolean accept(File dir, String name) {
				File file = new File(dir.getAbsolutePath(), name);

				if (file.getName().matches("org.eclipse.platform_.*"))
					return true;
				else
					return false;

			}
		};

		// find the bundled platform feature and log its version
		File fileList[] = eclipseOfferingFeatDir.listFiles(fnf);
		if (fileList.length > 0) {
			for (int i = 0; i < fileList.length; i++) {
				// "org.eclipse.platform_" is 21 characters long, so this takes the three
				// characters after it; for example "org.eclipse.platform_4.2.0.v2012" gives "4.2".
				// If several directories match, the last one listed wins.
				minEclipseVersion = fileList[i].getName().substring(21, 24);
				CommonLogger.log(CommonLogger.LogLevel.INFO, "The bundled eclipse version : " + minEclipseVersion);
			}
		}

		Scanner sc = null;
		try {
			sc = new Scanner(new FileInputStream(eclipseProductFile));
			// Reads one line per token, so each "key=value" line is split on its own.
			sc.useDelimiter(System.getProperty("line.separator"));
			String eclipseExtendVersion = "";
			while (sc.hasNext()) {
				String[] strArray = sc.next().split("="); // split the key-value
															// pairs
				// traverse though the key fields
				for (int i = 0; i < strArray.length; i++) {
					// regex match for getting the appropriate value
					if (strArray[i].matches(".*\\n*version.*")) {
						eclipseExtendVersion = strArray[i + 1];
						CommonLogger.log(CommonLogger.LogLevel.INFO,
								"The eclipse version to extend: " + eclipseExtendVersion);
						// For example, "version=4.2.1" gives "4.2", which matches a bundled "4.2";
						// the first match ends the search of that line.
						if (minEclipseVersion.equalsIgnoreCase(eclipseExtendVersion.substring(0, 3))) {
							versionMatched = true;
							break;
						}
					}
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (sc != null)
				sc.close();
		}

		return versionMatched;
	}

	/**
	 * @return the runMode
	 */
	public int getRunMode() {
		// "SWING" is matched without regard to case and "SILENT" only exactly; any other value,
		// including null, selects console mode.
		String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
		if ("SWING".equalsIgnoreCase(runMode)) {
			return GUI_MODE;
		} else if ("SILENT".equals(runMode)) {
			return SILENT_MODE;
		} else {
			return CONSOLE_MODE;
		}
	}

	/**
	 * @param runMode the runMode to set
	 */
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	/**
	 * In GUI mode the failure is recorded for the panel; otherwise it is logged and the process
	 * exits with status 1.
	 */
	protected void displayMessage(String msg) {
		if (GUI_MODE == runMode) {
			VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
			VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
		} else {
			CommonLogger.log(ERR, "Unexpected error: " + msg);
			System.exit(1);
		}
	}

}
