/*
 * Wraps an IAProxy so that two installer service calls get method names of their own. This lets
 * them sit in a name-keyed invoker map next to same-named methods of other services.
 */
package com.ibm.infosphere.install.util.service;

import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallShieldUniversalRegistry;
import com.zerog.ia.api.pub.InstallShieldUniversalSoftwareObject;
import com.zerog.ia.api.pub.ReplayVariableService;

public class DuplicatedMethodNameDecoration{
	
	private IAProxy proxy;
	
	public DuplicatedMethodNameDecoration(IAProxy proxy){
		this.proxy = proxy;
	}

	public InstallShieldUniversalSoftwareObject[] getSoftwareObjectsDecoration(String uuid){
		// The registry service is looked up again on each call rather than kept.
		InstallShieldUniversalRegistry pub = (InstallShieldUniversalRegistry) proxy.getService(InstallShieldUniversalRegistry.class);
		return pub.getSoftwareObjects(uuid);
	}

	public void registerDecoration(String[] variableNames, String title){
		ReplayVariableService pub;
		pub = (ReplayVariableService) proxy.getService(ReplayVariableService.class);
		pub.register(variableNames, title);
	}
	
}
