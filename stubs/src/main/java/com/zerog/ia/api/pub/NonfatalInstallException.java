/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): a failure that the host reports
 * and then goes on with the installation.
 */
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {

	private static final long serialVersionUID = 1L;

	public NonfatalInstallException(String message) {
		super(message);
	}
}
