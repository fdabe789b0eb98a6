package com.ibm.infosphere.install.util.prereq.osprereq.tools;

import java.util.regex.Pattern;

/**
 * Patterns and commands of the operating system prerequisite checks.
 */
public class OSPrereqConstants {

	/**
	 * A version number: dot-separated numbers such as "5", "5.2" or "2.6.18".
	 */
	public static final Pattern PATTERN_VERSION = Pattern.compile("\\d+(\\.\\d+)*");

	/**
	 * A version parameter of the prereq file: an operator (=, >, <, >= or <=) followed by a
	 * version number, e.g. ">=6.0". Group 1 is the operator, group 2 the version.
	 */
	public static final Pattern PATTERN_VERSION_PARAM = Pattern.compile("\\s*(>=|<=|=|>|<)\\s*(\\d+(?:\\.\\d+)*)\\s*");

	/**
	 * Prints the machine hardware name on Linux, e.g. "x86_64" or "i686".
	 */
	public static final String[] S_UNAME_CMD = { "uname", "-m" };

	/**
	 * Prints the processor identifier on Windows, e.g. "x86 Family 6 Model 15", "AMD64 Family 16"
	 * or "EM64T Family 15"; its first word is the architecture.
	 */
	public static final String[] S_ECHO_PROCESSOR_ID_CMD = { "cmd", "/c", "echo", "%PROCESSOR_IDENTIFIER%" };

	/**
	 * Prints the bit mode of the hardware on AIX: "32" or "64".
	 */
	public static final String[] S_GETCONF_HARDWARE_BITMODE = { "getconf", "HARDWARE_BITMODE" };

	/**
	 * Prints the instruction set of the kernel on Solaris, e.g. "sparcv9" or "amd64".
	 */
	public static final String[] S_ISAINFO_CMD = { "isainfo", "-k" };

	private OSPrereqConstants() {
	}
}
