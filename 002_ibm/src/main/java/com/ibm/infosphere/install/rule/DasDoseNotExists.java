package com.ibm.infosphere.install.rule;

import com.ibm.infosphere.install.util.DB2AdministrationServerViper;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;

/**
 * The rule is true when no DB2 Administration Server is found, so on non-Unix systems it is always
 * true.
 */
public class DasDoseNotExists extends CustomCodeRule {
	/**
	 * Evaluate if DAS existence
	 * 
	 * @return true or false
	 */
	public boolean evaluateRule() {
		
		return !isDASExists();
	}

	/**
	 * Check if a DB2 Administration Server exists (only checked on Unix)
	 * @return boolean
	 */
	public static boolean isDASExists() {
		// A '/' file separator is taken to mean Unix, and on other systems no check runs.
		if (File.separatorChar == '/') {
			// check DAS for v8
			DB2AdministrationServerViper dasV8 = DB2AdministrationServerViper
					.getInstance();
			// The v8 DAS is checked first. After that, each v9 copy location is checked, and the
			// first DAS found ends the search.
			if (dasV8 != null) {
				return true;
			}

			// check DAS for v9
			DB2ProductRegistry registry = UnixDB2ProductRegistry.getInstance();
			DB2Component[] copies =  registry.getCopies();

			for(int i=0; i<copies.length; i++) {
				String copyPath = copies[i].getInstallLocation();
				DB2AdministrationServerViper dasV9 = DB2AdministrationServerViper
						.getInstance(copyPath);
				if (dasV9 != null) {
					return true;
				}
			}

		}
		return false;
	}
}
