/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): registers variables that the
 * response file records (written by ReplayVariableManager), each group under a title.
 */
package com.zerog.ia.api.pub;

import com.zerog.ia.installer.util.ReplayVariableManager;

public class ReplayVariableService {

	public void register(String variable, String title) {
		ReplayVariableManager.e().add(new String[] { variable }, title);
	}

	public void register(String[] variables, String title) {
		ReplayVariableManager.e().add(variables, title);
	}
}
