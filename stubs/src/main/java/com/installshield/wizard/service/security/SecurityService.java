/*
 * Stand-in for the installer host's API (com.installshield.wizard.service.security): the host's
 * security service, reached by method name through the plug-ins' IAService.
 */
package com.installshield.wizard.service.security;

public class SecurityService {

	/** On Unix the administrator is root; on Windows the stand-in asks "net session", which only an administrator may run. */
	public boolean isCurrentUserAdmin() {
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			try {
				Process p = new ProcessBuilder("net", "session").redirectErrorStream(true).start();
				while (p.getInputStream().read() != -1) {
				}
				return p.waitFor() == 0;
			} catch (Exception e) {
				return false;
			}
		}
		return "root".equals(System.getProperty("user.name"));
	}
}
