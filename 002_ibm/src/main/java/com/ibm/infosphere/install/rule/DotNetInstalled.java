/*
 * Rule that is true when either the .NET 2.0 or 3.0 policy key exists in the Windows registry,
 * read through the installer's Win32 registry service; a service error is logged and counted as
 * not installed.
 */
package com.ibm.infosphere.install.rule;

import com.ibm.infosphere.install.util.CommonLogger;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.zerog.ia.api.pub.CustomCodeRule;

public class DotNetInstalled extends CustomCodeRule {
	private final String dotNet2Key = "SOFTWARE\\Microsoft\\.NETFramework\\policy\\v2.0";
	private final String dotNet3Key = "SOFTWARE\\Microsoft\\.NETFramework\\policy\\v3.0";
	public boolean evaluateRule() {
		boolean isDotNetInstalled = false;
		try {
			isDotNetInstalled = isDotNetInstalled();
		} catch (ServiceException se) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR,"Error occurs when checking whether Microsoft .Net Framework installed or not", se);
			se.printStackTrace();
			isDotNetInstalled=false;
		}
		return isDotNetInstalled;
	}

	private boolean isDotNetInstalled() throws ServiceException {
		//Check registry keys of .NET 2.0 and 3.0
		Win32RegistryService  win32Reg = (Win32RegistryService) ruleProxy.getService(Win32RegistryService.class);
		
		// Short-circuit: the 3.0 key is looked up only when the 2.0 key is absent.
		return 
		(win32Reg.keyExists(4, dotNet2Key) ||
		win32Reg.keyExists(4, dotNet3Key));
	}
}
