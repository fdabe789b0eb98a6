package com.ibm.infosphere.install.util;

import java.io.IOException;

/**
 * The customer service "runSimpleCommand": runs a command line, waits for it and returns its exit
 * code. The output of the command goes to the log.
 */
public class CommandInvoker {

	/**
	 * Runs the command (split at white space, as Runtime.exec does) and returns its exit code.
	 */
	public int runSimpleCommand(String command) throws IOException, InterruptedException {
		int exitValue = ProgramRunner.run(null, command.trim().split("\\s+"));
		CommonLogger.log(CommonLogger.LogLevel.INFO, "The command returned with exit value: " + exitValue);
		return exitValue;
	}
}
