/*
 * Rule that is true when the IBMDB2WODBO registry key exists; a registry service error is logged
 * and reported as false.
 */
package com.ibm.infosphere.install.rule;

import com.ibm.infosphere.install.util.CommonLogger;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.zerog.ia.api.pub.CustomCodeRule;

public class ODBOInstalled extends CustomCodeRule {
	/**
	 * Fixed once per instance: any os.arch containing "64" (for example "amd64") selects the
	 * Wow6432Node path, and others such as "x86" use the plain key.
	 */
	private final String odboKey =	((System.getProperty("os.arch").indexOf("64"))<0?
			"IBMDB2WODBO": "Wow6432Node\\IBMDB2WODBO");
	public boolean evaluateRule() {
		return 	isODBOKeyExists();
	}

	private boolean isODBOKeyExists() {
		boolean isOdboKeyExists = false;
		Win32RegistryService win32Reg = (Win32RegistryService) ruleProxy.getService(Win32RegistryService.class);
		try{
			isOdboKeyExists = win32Reg.keyExists(1, odboKey);
		}catch(ServiceException se){
			CommonLogger.log(CommonLogger.LogLevel.ERROR,
					"Error occurs when checking the ODBO Windows Registry", se);
			se.printStackTrace();
			isOdboKeyExists=false;
		}
		return isOdboKeyExists;
	}
}
