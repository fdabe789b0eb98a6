/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the failure a custom code action
 * reports to the host.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallException() {
		super();
	}

	public InstallException(String message) {
		super(message);
	}
}
