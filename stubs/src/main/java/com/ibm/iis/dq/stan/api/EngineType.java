// Stand-in for the standardization engine's API (com.ibm.iis.dq.stan.api), which no registry serves.
// Written from its callers in 004_stan; only the members they call.
package com.ibm.iis.dq.stan.api;

/**
 * The kinds of standardization engine a service can be created for.
 */
public enum EngineType {
	JAVA_ENGINE
}
