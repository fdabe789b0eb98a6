package com.ibm.infosphere.install.util.prereq.osprereq.tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;

/**
 * To check if your OS's version is acceptable.
 */
public class CheckingOSVersion extends APrereqCheckingOption {

	/**
	 * A version number as it stands in a text: the major number, and the minor one when there is
	 * one ("5.4" of "release 5.4", "2.6" of "2.6.18-8.el5").
	 */
	private static final String S_VERSION_IN_TEXT = "\\d+(\\.\\d+)?";

	/**
	 * The parameter is an operator followed by a version, e.g. ">=5" or "=5.2". A parameter not of
	 * that form gives false.
	 */
	@Override
	public boolean check(String inputVersion) {
		try {
			return isThisVersionAcceptableToThisVersionParam(getOSVersion(), inputVersion);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Get OS's version. On Linux it is the version named in the release file of Red Hat or SuSE
	 * (read in the same order as CheckingOSName does), e.g. "5.4" of "Red Hat Enterprise Linux
	 * Server release 5.4 (Tikanga)" or "10" of "SUSE Linux Enterprise Server 10 (x86_64)"; on a
	 * Linux with neither file it is the kernel version, e.g. "2.6" of "2.6.18-8.el5". On other
	 * systems it is os.version, e.g. "5.2" on Windows Server 2003 or "5.3" on AIX 5.3.
	 */
	public static String getOSVersion() {
		String versionText = System.getProperty("os.version");
		if (System.getProperty("os.name").matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
			String release = getReleaseInfo();
			if (release != null && release.matches("(?s).*\\d.*")) {
				versionText = release;
			}
		}
		return getVersionNumber(versionText, S_VERSION_IN_TEXT);
	}

	/**
	 * The version a version parameter names, e.g. "6.0" of ">=6.0"; an empty string when the
	 * parameter is not an operator followed by a version.
	 */
	public static String getSupportedVersionNumber(String inputVersion) {
		Matcher matcher = OSPrereqConstants.PATTERN_VERSION_PARAM.matcher(inputVersion);
		return matcher.matches() ? matcher.group(2) : "";
	}

	/**
	 * The version named anywhere in a parameter that is not of the strict form, e.g. "6.0" of
	 * "6.0 or later"; the parameter itself when it names no version.
	 */
	public static String getSupportedVersionNumberExtend(String inputVersion) {
		if (!inputVersion.matches("(?s).*\\d.*")) {
			return inputVersion;
		}
		return getVersionNumber(inputVersion, OSPrereqConstants.PATTERN_VERSION.pattern());
	}

	/**
	 * The text of the Linux release file, /etc/redhat-release or else /etc/SuSE-release; null when
	 * neither can be read.
	 */
	static String getReleaseInfo() {
		File releaseInfoFile = new File("/etc/redhat-release");
		if (!releaseInfoFile.exists()) {
			releaseInfoFile = new File("/etc/SuSE-release");
		}
		if (!releaseInfoFile.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(releaseInfoFile.toPath()), Charset.defaultCharset());
		} catch (IOException e) {
			return null;
		}
	}
}
