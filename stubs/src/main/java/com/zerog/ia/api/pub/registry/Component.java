/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub.registry): a component that an
 * installation registered in the host's product registry.
 */
package com.zerog.ia.api.pub.registry;

public class Component {

	private final String version;

	private final String location;

	Component(String version, String location) {
		this.version = version;
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public String getVersion() {
		return version;
	}
}
