package com.ibm.infosphere.install.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * The log of the installer plug-ins. Every message goes to one log file: the file given to init,
 * or, before init, a default file in the temporary directory. Messages below the level given to
 * init (INFO before init) are dropped.
 */
public class CommonLogger {

	/**
	 * The levels of a log message, each written at its java.util.logging level.
	 */
	public enum LogLevel {
		ERROR(Level.SEVERE), INFO(Level.INFO), WARN(Level.WARNING), DEBUG(Level.FINE);

		private final Level level;

		LogLevel(Level level) {
			this.level = level;
		}

		public Level getLevel() {
			return level;
		}
	}

	/**
	 * Short names of the levels for classes that log often; they implement this interface.
	 */
	public interface ILogLevel {
		LogLevel ERR = LogLevel.ERROR;
		LogLevel INFO = LogLevel.INFO;
		LogLevel WARN = LogLevel.WARN;
		LogLevel DEBUG = LogLevel.DEBUG;
	}

	private static final String DEFAULT_LOG_FILE = new File(System.getProperty("java.io.tmpdir"),
			"WHinstall.log").getAbsolutePath();

	private static final Logger logger = Logger.getLogger("com.ibm.infosphere.install");

	private static String logFile = null;

	private static Handler handler = null;

	static {
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.INFO);
	}

	/**
	 * Logs from now on to the given file, appending to it, and drops messages below the given
	 * level. If the file cannot be opened, the error is printed and logging stays where it was.
	 */
	public static synchronized void init(String file, Level level) {
		Handler newHandler;
		try {
			newHandler = openHandler(file);
		} catch (IOException e) {
			e.printStackTrace();
			logger.setLevel(level);
			return;
		}
		closeHandler();
		handler = newHandler;
		logFile = new File(file).getAbsolutePath();
		logger.addHandler(handler);
		logger.setLevel(level);
	}

	/**
	 * The file the log goes to.
	 */
	public static synchronized String getLogFile() {
		return logFile == null ? DEFAULT_LOG_FILE : logFile;
	}

	public static void log(LogLevel level, String message) {
		log(level, message, null);
	}

	/**
	 * Logs the message and, when given, the stack trace of the throwable.
	 */
	public static synchronized void log(LogLevel level, String message, Throwable t) {
		if (!logger.isLoggable(level.getLevel())) {
			return;
		}
		if (handler == null) {
			try {
				handler = openHandler(DEFAULT_LOG_FILE);
				logger.addHandler(handler);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		LogRecord record = new LogRecord(level.getLevel(), message);
		record.setLoggerName(logger.getName());
		record.setThrown(t);
		logger.log(record);
	}

	/**
	 * The LogLevel of the given name (ERROR, INFO, WARN or DEBUG, in any case); INFO for any
	 * other name.
	 */
	public static LogLevel parseLevel(String name) {
		for (LogLevel level : LogLevel.values()) {
			if (level.name().equalsIgnoreCase(name)) {
				return level;
			}
		}
		return LogLevel.INFO;
	}

	/**
	 * The java.util.logging level for a level name: ERROR, INFO, WARN and DEBUG (in any case) give
	 * the level of that LogLevel, the names java.util.logging knows (such as ALL, FINEST or OFF)
	 * give their own level, anything else gives INFO.
	 */
	public static Level parseLevelByString(String name) {
		for (LogLevel level : LogLevel.values()) {
			if (level.name().equalsIgnoreCase(name)) {
				return level.getLevel();
			}
		}
		try {
			return Level.parse(name.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			return Level.INFO;
		}
	}

	private static Handler openHandler(String file) throws IOException {
		// A plain stream handler: it writes straight to the file, without the lock files and
		// name patterns of FileHandler, and every record is flushed at once.
		StreamHandler fileHandler = new StreamHandler(new FileOutputStream(file, true), new LineFormatter()) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		};
		fileHandler.setLevel(Level.ALL);
		fileHandler.setEncoding("UTF-8");
		return fileHandler;
	}

	private static void closeHandler() {
		if (handler != null) {
			logger.removeHandler(handler);
			handler.close();
			handler = null;
		}
	}

	/**
	 * One line per message: time, level and text, then the stack trace if any.
	 */
	private static class LineFormatter extends Formatter {

		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		@Override
		public String format(LogRecord record) {
			StringBuilder line = new StringBuilder();
			line.append('[').append(format.format(new Date(record.getMillis()))).append("] ");
			line.append(name(record.getLevel())).append(' ');
			line.append(record.getMessage()).append(System.getProperty("line.separator"));
			if (record.getThrown() != null) {
				StringWriter trace = new StringWriter();
				record.getThrown().printStackTrace(new PrintWriter(trace));
				line.append(trace);
			}
			return line.toString();
		}

		private String name(Level level) {
			for (LogLevel logLevel : LogLevel.values()) {
				if (logLevel.getLevel().equals(level)) {
					return logLevel.name();
				}
			}
			return level.getName();
		}
	}
}
