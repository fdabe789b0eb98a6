/*
 * Installer-kind service that takes an installer or uninstaller proxy and maps method names either
 * to the proxy itself or to services the proxy hands out. Calls routed by name then reach those
 * objects by reflection, so each name must match a public method on its object. The constructor is
 * package-private, which ServiceProxy in this package can still reach through newInstance.
 */
package com.ibm.infosphere.install.util.service;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallShieldUniversal10AndOlderRegistry;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.UninstallerProxy;

public class IAService extends CommonService {
	
	private IAProxy ip;
	
	static {
		ServiceProxy.registerService(IAService.class);
	}
	
	IAService() {
		super();
	}
	
	public void addDependency(Object... dependence) throws ServiceException {
		// Only the first argument is examined; ServiceProxy passes one installer or uninstaller
		// proxy here.
		if(dependence[0] instanceof InstallerProxy){
			ip = (InstallerProxy)dependence[0];
		}else if(dependence[0] instanceof UninstallerProxy){
			ip = (UninstallerProxy)dependence[0];
		}
		// Calling addDependency a second time on the same instance fails at the first name that
		// already holds a non-null implementor.
		registerInvoker("log", (CustomError)ip.getService(CustomError.class));
		registerInvoker("appendMessage", (CustomError)ip.getService(CustomError.class));
		registerInvoker("getValue", ip);
		registerInvoker("getService", ip);
		registerInvoker("isCurrentUserAdmin", ip.getService(SecurityService.class));
		registerInvoker("getSoftwareObjects", ip.getService(InstallShieldUniversal10AndOlderRegistry.class));
		registerInvoker("abortInstallation", ip);
		registerInvoker("setProgressDescription", ip);
		registerInvoker("setProgressPercentage", ip);
		registerInvoker("setProgressStatusText", ip);
		registerInvoker("setProgressTitle", ip);
		registerInvoker("register", ip.getService(ReplayVariableService.class));
		registerInvoker("isRegistered", ip.getService(ReplayVariableService.class));
		registerInvoker("unregister", ip.getService(ReplayVariableService.class));
		registerInvoker("keyExists", ip.getService(Win32RegistryService.class));
		registerInvoker("valueExists", ip.getService(Win32RegistryService.class));
		registerInvoker("get32BitValue", ip.getService(Win32RegistryService.class));
		registerInvoker("deleteKey", ip.getService(Win32RegistryService.class));
		registerInvoker("createKey", ip.getService(Win32RegistryService.class));
		registerInvoker("isDirectoryWritable", ip.getService(FileService.class));
		// getSoftwareObjects is already bound to the 10-and-older registry and register to
		// ReplayVariableService, so this wrapper exposes the other registry's getSoftwareObjects,
		// and the same register call, under distinct names.
		DuplicatedMethodNameDecoration decoration = new DuplicatedMethodNameDecoration(ip);
		registerInvoker("getSoftwareObjectsDecoration", decoration);
		registerInvoker("registerDecoration", decoration);
	}

	protected void setMyType() {
		type = Service.serviceType.IA;
	}
}
