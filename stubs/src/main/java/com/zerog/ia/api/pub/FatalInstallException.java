/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): a failure that stops the
 * installation.
 */
package com.zerog.ia.api.pub;

public class FatalInstallException extends InstallException {

	private static final long serialVersionUID = 1L;

	public FatalInstallException(String message) {
		super(message);
	}
}
