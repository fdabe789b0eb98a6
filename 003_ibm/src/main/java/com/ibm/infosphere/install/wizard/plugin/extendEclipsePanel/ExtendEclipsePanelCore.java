/*
 * Checks the extend-Eclipse choice when the user moves forward in the wizard. okToContinue runs
 * validateNext, which only does work when the option reads "true". In that case it requires the
 * platform's Eclipse launcher in the chosen directory and a version match with the bundled
 * offering. It records the outcome in installer variables and, on failure, blocks the step with an
 * error dialog.
 */
package com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

import javax.swing.JOptionPane;

public class ExtendEclipsePanelCore implements CorePanel, Observer {
	static final String fileSep = File.separator;
	private ExtendEclipsePanel helper;

	public ExtendEclipsePanelCore(ExtendEclipsePanel helper) {
		this.helper = helper;
	}

	public boolean initial() {
		return true;
	}

	@RunInSilent
	public boolean okToContinue() {
		//validate eclipse directory path
		if (!validateNext()) {
			JOptionPane.showMessageDialog(null,Messages.getFormatted("InvalidEclipse.message"), "Alert", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		 return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public void update(Observable o, Object arg) {

	}
	

	/**
	 * a validation method to test if Eclipse directory exist
	 */
	private boolean validateNext() {
		String ECLIPSE_EXE;
		// Any separator other than "/" is treated as Windows, where the launcher is eclipse.exe.
		if (!fileSep.equalsIgnoreCase("/")) {
			ECLIPSE_EXE = "eclipse.exe";
		} else {
			ECLIPSE_EXE = "eclipse";
		}
		if (helper.isExtendEclipse().equalsIgnoreCase("true")) {
			File eclipseExe = new File(helper.getEclipseDir(), ECLIPSE_EXE);
			//check eclipse version
			if (eclipseExe.exists() && validateEclipseVersion()) {
                VariableManagerProxy.getInstance()
                    .setVar("EXTEND_ECLIPSE_LOCATION", helper.getEclipseDir());
                VariableManagerProxy.getInstance()
                    .setVar("EXTEND_ECLIPSE_OPTION", "true");
                return true;
            } else {
                VariableManagerProxy.getInstance().setVar("EXTEND_ECLIPSE_LOCATION", "");
                return false;
            }
		}
	    // With the option off nothing is checked, and the step may proceed.
	    return true;
	}
	
	//validate eclipse versions
	private boolean validateEclipseVersion() {
		// Returns true only when the first three characters of the version in the directory's
		// .eclipseproduct equal the three characters after "org.eclipse.platform_" in a bundled
		// feature folder name; a missing .eclipseproduct gives false.
		File eclipseProductFile = new File(helper.getEclipseDir(), ".eclipseproduct");
		//locate the bundled eclipse offering
		String eclipseOffering = VariableManagerProxy.getInstance().getVar("$EXTRACTOR_DIR$" 
		         + fileSep + Messages.getFormatted("EclipseOfferingLabel"));
		File eclipseOfferingFeatDir = new File(eclipseOffering ,"features");
		String minEclipseVersion = "";
    	boolean versionMatched = false;
		FilenameFilter fnf = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File file = new File(dir.getAbsolutePath(),name);
				if (file.getName().matches("org.eclipse.platform_.*")) {
					return true;
				}
				else 	    	
				return false;
			}
		};
		File[] fileList =  eclipseOfferingFeatDir.listFiles(fnf);
		if (fileList.length > 0) {
			for(int i=0;i<fileList.length;i++) {
				// The prefix "org.eclipse.platform_" is 21 characters long, so a folder named
				// org.eclipse.platform_4.6.3 yields "4.6". With several matching folders, the last
				// one listed wins.
				minEclipseVersion = fileList[i].getName().substring(21,24);
				CommonLogger.log(CommonLogger.LogLevel.INFO, "The bundled eclipse version : " + minEclipseVersion);
			}
		}
		
		try {
			Scanner sc = new Scanner(new FileInputStream(eclipseProductFile));
			// Each line is one token. Splitting "version=4.6.3" on "=" gives ["version", "4.6.3"],
			// so the value after a key containing "version" is compared, here as "4.6".
			sc.useDelimiter(System.getProperty("line.separator"));
			String eclipseExtendVersion = "";
			while (sc.hasNext()) {
				String strArray[] = sc.next().split("=");
				for (int i=0 ;i < strArray.length;i++) {
					if (strArray[i].matches(".*\\n*version.*")) {
						eclipseExtendVersion = strArray[i + 1];
						CommonLogger.log(CommonLogger.LogLevel.INFO, "The eclipse version to " +
								"extend: " + eclipseExtendVersion);
						if (minEclipseVersion.equalsIgnoreCase(
								eclipseExtendVersion.substring(0,3))) {
							versionMatched = true;
							// The break leaves only the inner loop and scanning goes on to the end
							// of the file, but a match, once set, stays true.
							break;
						}
					}
				}
			}
			sc.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return versionMatched;
	}
}
