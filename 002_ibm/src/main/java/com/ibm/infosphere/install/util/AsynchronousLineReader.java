package com.ibm.infosphere.install.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream line by line on its own thread until it ends, writing each line to the log at
 * DEBUG level; used for output that is only of interest when tracing a run.
 */
public class AsynchronousLineReader implements Runnable {

	private final InputStream in;

	public AsynchronousLineReader(InputStream in) {
		this.in = in;
	}

	public void run() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				CommonLogger.log(CommonLogger.LogLevel.DEBUG, line);
			}
		} catch (IOException e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "Stream could not be read: " + e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// the stream is gone already
			}
		}
	}
}
