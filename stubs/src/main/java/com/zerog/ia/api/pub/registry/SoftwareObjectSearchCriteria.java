/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub.registry): what a product registry
 * search looks for. The stand-in searches by unique ID only; the kind given to the constructor is
 * kept as given.
 */
package com.zerog.ia.api.pub.registry;

public class SoftwareObjectSearchCriteria {

	private final int kind;

	private String uniqueID;

	public SoftwareObjectSearchCriteria(int kind) {
		this.kind = kind;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	String getUniqueID() {
		return uniqueID;
	}
}
