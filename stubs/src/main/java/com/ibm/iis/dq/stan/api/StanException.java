// Stand-in for the standardization engine's API (com.ibm.iis.dq.stan.api), which no registry serves.
// Written from its callers in 004_stan; only the members they call.
package com.ibm.iis.dq.stan.api;

/**
 * Raised when a rule set cannot be found or read, or a value cannot be classified.
 */
public class StanException extends Exception {

	private static final long serialVersionUID = 1L;

	public StanException(String message) {
		super(message);
	}

	public StanException(String message, Throwable cause) {
		super(message, cause);
	}
}
