/*
 * Stand-in for the installer host's internals (com.zerog.ia.installer): the manager of a
 * graphical (Swing) run. r() is the host's instance; its short name is what the plug-ins call.
 */
package com.zerog.ia.installer;

public class AAMgr {

	private static final AAMgr instance = new AAMgr();

	public static AAMgr r() {
		return instance;
	}

	/** The installer being run, or null when none is loaded. */
	public Installer getInstaller() {
		return Installer.load();
	}
}
