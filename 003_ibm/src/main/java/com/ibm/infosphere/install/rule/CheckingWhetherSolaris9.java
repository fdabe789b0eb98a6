package com.ibm.infosphere.install.rule;

import com.zerog.ia.api.pub.CustomCodeRule;

/**
 * Custom rule to check if Solaris is system version 9.
 * 
 */
public class CheckingWhetherSolaris9 extends CustomCodeRule {

	/*
	 * Evaluates whether the target machine is a Solaris 9 system.
	 * 
	 * @see com.zerog.ia.api.pub.RuleEvaluator#evaluateRule()
	 */
	public boolean evaluateRule() {
		return isSolaris9();
	}

	public static boolean isSolaris9() {
		boolean flag = false;
		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");
		// Matches any os.name containing "sun" in any case. A version string that is not a plain
		// number makes parseDouble throw NumberFormatException.
		if (osName.matches(".*[Ss][Uu][Nn].*")) {
			double ver = Double.parseDouble(osVersion);
			// Exact comparison works because os.version "5.9" parses to the same double as the
			// literal.
			if (ver == 5.9) {
				flag = true;
			}
		}
		return flag;
	}
}
