// Stand-in for the standardization engine's API (com.ibm.iis.dq.stan.api), which no registry serves.
// Written from its callers in 004_stan; only the members they call.
package com.ibm.iis.dq.stan.api;

import com.ibm.iis.dq.stan.api.impl.StandardizationServiceJava;

/**
 * Creates standardization services.
 */
public final class StandardizationServiceFactory {

	private StandardizationServiceFactory() {
	}

	/**
	 * @param type the kind of engine; only {@link EngineType#JAVA_ENGINE} exists
	 * @return a new service whose catalog holds the rule sets shipped as tables on the class path
	 */
	public static StandardizationServiceJava createService(EngineType type) {
		return new StandardizationServiceJava();
	}
}
