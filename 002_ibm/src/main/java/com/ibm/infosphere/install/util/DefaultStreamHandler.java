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
	private final CommonLogger.LogLevel level;

	public DefaultStreamHandler(InputStream in) {
		this(in, CommonLogger.LogLevel.INFO);
	}

	protected DefaultStreamHandler(InputStream in, CommonLogger.LogLevel level) {
		this.in = in;
		this.level = level;
	}

	public void run() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				CommonLogger.log(level, line);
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
