/*
 * Checks whether the detected OS name contains a configured name. The name is os.name on every
 * platform except Linux, where the first line mentioning Linux in a distribution release file is
 * used when one can be read.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * To check if your OS fulfill the requirement.
 */
public class CheckingOSName extends APrereqCheckingOption {	

	/**
	 * This is a case-insensitive substring test. For example, the configured "Windows Server 2003"
	 * matches an os.name of "Windows Server 2003" but not "Windows Server 2008".
	 */
	@Override
	public boolean check(String inputOSName) {
		String osName = getOSName();
		return (osName.toLowerCase().contains(inputOSName.toLowerCase()));
	}

	/**
	 * Get OS's name.
	 */
	public static String getOSName() {
		String osName = System.getProperty("os.name");
		
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			return osName;
		} else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")){
			// The Red Hat file is preferred and the SuSE file is tried only when it is absent. If
			// neither exists, the FileNotFoundException is caught as an IOException and os.name is
			// returned.
			File releaseInfoFile = new File("/etc/redhat-release");
			if (!releaseInfoFile.exists()) {
				releaseInfoFile = new File("/etc/SuSE-release");
			}	
			BufferedReader bufferedreaderIn = null;
			try {
				bufferedreaderIn = new BufferedReader(new FileReader(releaseInfoFile));
				
				String sLine = bufferedreaderIn.readLine();
				while (sLine != null) {
					if (sLine.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
						return sLine; //return the first line mentioning Linux
					}
					
					sLine = bufferedreaderIn.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufferedreaderIn != null) {
					try {
						bufferedreaderIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// This is reached when the file has no line containing Linux, or reading failed.
			return osName;
		} else if (osName.matches(".*[Aa][Ii][Xx].*")) {
			return osName;
		} else if (osName.matches(".*[Ss][Uu][Nn].*")) {
			return osName;
		}			
		
		return osName;
	}	
}
