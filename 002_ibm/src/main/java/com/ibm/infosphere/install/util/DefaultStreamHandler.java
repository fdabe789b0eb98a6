package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains an output stream of a child process on its own thread and writes each line to the log,
 * so the process never blocks on a full pipe and its output is kept.
 */
public class DefaultStreamHandler implements Runnable {

	private final InputStream in;

	public DefaultStreamHandler(InputStream in) {
		this.in = in;
	}

	public void run() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				CommonLogger.log(CommonLogger.LogLevel.INFO, line);
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "Process output could not be read: " + e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// the stream is gone already
			}
		}
	}
}
