package com.ibm.infosphere.install.util;

import java.io.InputStream;

/**
 * Reads a stream line by line on its own thread until it ends, writing each line to the log at
 * DEBUG level; used for output that is only of interest when tracing a run.
 */
public class AsynchronousLineReader extends DefaultStreamHandler {

	public AsynchronousLineReader(InputStream in) {
		super(in, CommonLogger.LogLevel.DEBUG);
	}
}
