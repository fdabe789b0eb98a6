package com.ibm.infosphere.install.util;

import java.io.IOException;

/**
 * Opens a web page in the browser of the system, where the Java desktop cannot.
 */
public class BrowserLauncher {

	private BrowserLauncher() {
	}

	/**
	 * Shows the URL in the default browser: through the URL handler of Windows, "open" on Mac OS
	 * and "xdg-open" elsewhere. A browser that cannot be started is logged.
	 */
	public static void displayURL(String url) {
		String osName = System.getProperty("os.name");
		String[] command;
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else if (osName.matches(".*[Mm][Aa][Cc].*")) {
			command = new String[] { "open", url };
		} else {
			command = new String[] { "xdg-open", url };
		}
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot open a browser for " + url, e);
		}
	}
}
