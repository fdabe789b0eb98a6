package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A thread that copies the lines of a reader to the log, each prefixed with a label, until the
 * reader ends or exit is called.
 */
public class StreamLogger extends Thread {

	private final BufferedReader reader;

	private final String label;

	private volatile boolean running = true;

	public StreamLogger(BufferedReader reader, String label) {
		this.reader = reader;
		this.label = label;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			String line;
			while (running && (line = reader.readLine()) != null) {
				CommonLogger.log(CommonLogger.LogLevel.INFO, label + ": " + line);
			}
		} catch (IOException e) {
			if (running) {
				CommonLogger.log(CommonLogger.LogLevel.WARN, label + ": output could not be read: " + e.getMessage());
			}
		}
	}

	/**
	 * Stops copying after the line being read.
	 */
	public void exit() {
		running = false;
	}
}
