/*
 * Stand-in for the installer host's internals (com.zerog.ia.installer): the manager of a console
 * or silent run. f() is the host's instance; its short name is what the plug-ins call.
 */
package com.zerog.ia.installer;

public class ConsoleBasedAAMgr {

	private static final ConsoleBasedAAMgr instance = new ConsoleBasedAAMgr();

	public static ConsoleBasedAAMgr f() {
		return instance;
	}

	/** The installer being run, or null when none is loaded. */
	public Installer getInstaller() {
		return Installer.load();
	}
}
