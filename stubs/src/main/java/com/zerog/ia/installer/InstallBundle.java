/*
 * Stand-in for the installer host's internals (com.zerog.ia.installer): a feature of the
 * installer's install set, known by its short name.
 */
package com.zerog.ia.installer;

public class InstallBundle {

	private final String shortName;

	public InstallBundle(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}
}
