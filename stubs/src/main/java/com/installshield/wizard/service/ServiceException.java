/*
 * Stand-in for the installer host's API (com.installshield.wizard.service): the failure of a host
 * service call.
 */
package com.installshield.wizard.service;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
