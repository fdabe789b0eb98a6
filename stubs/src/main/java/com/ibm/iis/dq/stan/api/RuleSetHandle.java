// Stand-in for the standardization engine's API (com.ibm.iis.dq.stan.api), which no registry serves.
// Written from its callers in 004_stan; only the members they call.
package com.ibm.iis.dq.stan.api;

import java.io.Serializable;

/**
 * Names a rule set of the catalog. It holds only the name, so it travels with a serialized
 * classifier and the service of another JVM finds the same rule set by it.
 */
public final class RuleSetHandle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public RuleSetHandle(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
