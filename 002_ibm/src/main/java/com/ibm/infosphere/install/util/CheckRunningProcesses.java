package com.ibm.infosphere.install.util;

import java.io.File;

/**
 * Tells whether a process of a given program name runs on this Unix system, from the command
 * names that ps lists.
 */
public class CheckRunningProcesses {

	private String process;

	/**
	 * The program name to look for, such as ypbind.
	 */
	public void setProcess(String process) {
		this.process = process;
	}

	/**
	 * False also when ps cannot be run.
	 */
	public boolean isRunning() {
		try {
			for (String command : ProgramRunner.output("ps", "-e", "-o", "comm=")) {
				if (new File(command.trim()).getName().equals(process)) {
					return true;
				}
			}
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The running processes could not be listed: " + e.getMessage());
		}
		return false;
	}
}
