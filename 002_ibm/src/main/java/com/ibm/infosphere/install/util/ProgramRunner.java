package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs an outside program for the utilities of this package (DB2's command-line programs, ps,
 * chmod): either for the lines it writes or for its exit code. What the program writes to its
 * error output goes to the log.
 */
final class ProgramRunner {

	private ProgramRunner() {
	}

	/**
	 * The lines the program writes to its standard output. A program that ends with an exit code
	 * other than 0 gives an IOException, as one that cannot be started does.
	 */
	static List<String> output(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).start();
		Thread err = new Thread(new DefaultStreamHandler(process.getErrorStream()));
		err.start();
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		int exitValue = process.waitFor();
		err.join();
		if (exitValue != 0) {
			throw new IOException(command[0] + " ended with exit code " + exitValue);
		}
		return lines;
	}

	/**
	 * Runs the program with the given variables added to its environment (null for none), logs
	 * what it writes and returns its exit code.
	 */
	static int run(Map<String, String> environment, String... command) throws IOException, InterruptedException {
		CommonLogger.log(CommonLogger.LogLevel.INFO, "Executing command: " + Arrays.asList(command));
		ProcessBuilder builder = new ProcessBuilder(command);
		if (environment != null) {
			builder.environment().putAll(environment);
		}
		Process process = builder.start();
		Thread err = new Thread(new DefaultStreamHandler(process.getErrorStream()));
		Thread out = new Thread(new DefaultStreamHandler(process.getInputStream()));
		err.start();
		out.start();
		int exitValue = process.waitFor();
		err.join();
		out.join();
		return exitValue;
	}
}
