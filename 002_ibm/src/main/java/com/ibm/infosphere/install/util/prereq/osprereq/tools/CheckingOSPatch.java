package com.ibm.infosphere.install.util.prereq.osprereq.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * To check if your OS's patch level is acceptable.
 * 
 * The parameter is "key;level;description", e.g.
 * "HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows NT\CurrentVersion\CSDVersion;2;Service Pack 2"
 * on Windows, where the key is the registry value that holds the service pack, or
 * "Update;2;Update 2" on Linux, where the key is the word that comes before the level in the
 * release file ("Red Hat Enterprise Linux AS release 4 (Nahant Update 2)").
 */
public class CheckingOSPatch extends APrereqCheckingOption {

	/**
	 * The registry value that names the installed service pack of Windows.
	 */
	private static final String S_CSD_VERSION_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\CSDVersion";

	/**
	 * The check passes when the level found is at least the level asked for. A key that is not
	 * found counts as level 0, so "Update;0;GA" accepts a system without updates.
	 */
	@Override
	public boolean check(String inputOSPatch) {
		String[] patch = inputOSPatch.split(";");
		try {
			return compareVersions(getPatchLevel(patch[0]), patch[1].trim()) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The level and the description a patch parameter asks for, e.g. {"2", "Service Pack 2"}.
	 */
	public static String[] getSupportedOSPatch(String inputOSPatch) {
		String[] patch = inputOSPatch.split(";");
		return new String[] { patch[1], patch[2] };
	}

	/**
	 * Get the patch information of the OS: the service pack on Windows (empty without one), the
	 * release file on Linux, else the kernel or system version (os.version).
	 */
	public static String getCurrentOSPatch() {
		if (isWindows()) {
			return readRegistryValue(S_CSD_VERSION_KEY);
		}
		return getPatchInformation();
	}

	/**
	 * The level of the patch that the key points at: the first number of the registry value on
	 * Windows ("2" of "Service Pack 2"); elsewhere the number that follows the key in the patch
	 * information ("2" after "Update" in "(Nahant Update 2)", or after "PATCHLEVEL" in
	 * "PATCHLEVEL = 2"). "0" when there is none.
	 */
	private static String getPatchLevel(String key) {
		Matcher matcher;
		if (isWindows()) {
			matcher = Pattern.compile("(\\d+(\\.\\d+)*)").matcher(readRegistryValue(key));
		} else {
			matcher = Pattern.compile(Pattern.quote(key) + "\\s*=?\\s*(\\d+(\\.\\d+)*)").matcher(getPatchInformation());
		}
		return matcher.find() ? matcher.group(1) : "0";
	}

	private static String getPatchInformation() {
		if (System.getProperty("os.name").matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
			String release = CheckingOSVersion.getReleaseInfo();
			if (release != null) {
				return release.trim();
			}
		}
		return System.getProperty("os.version");
	}

	/**
	 * Reads a registry value with "reg query"; a value line reads
	 * "    CSDVersion    REG_SZ    Service Pack 2". Empty when the value does not exist.
	 */
	private static String readRegistryValue(String key) {
		int split = key.lastIndexOf('\\');
		String output = getStandardOutputFromProcessCall(new String[] { "reg", "query", key.substring(0, split), "/v",
				key.substring(split + 1) });
		Matcher matcher = Pattern.compile("REG_\\w+[ \\t]+(.*)").matcher(output);
		return matcher.find() ? matcher.group(1).trim() : "";
	}

	private static boolean isWindows() {
		return System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*");
	}
}
