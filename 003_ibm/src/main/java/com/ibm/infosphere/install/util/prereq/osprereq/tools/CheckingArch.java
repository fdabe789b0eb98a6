/*
 * Checks the machine architecture against a semicolon-separated list of accepted names.
 * getArchitecture starts from the os.arch property and, for Windows, Linux, AIX and Sun, replaces
 * it with a value derived from an OS command's output.
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools;

/**
 * To Check if your OS's Arch is acceptable.
 * 
 *
 */
public class CheckingArch extends APrereqCheckingOption {

	/**
	 * The match is exact and case-sensitive. For example, "em64t;amd64" on a host reporting
	 * "amd64" gives true, while "AMD64" would not match.
	 */
	@Override
	public boolean check(String inputArchName) {
		boolean checkResult = false;
		/*
		 * Accepted architectures are separated by semicolons
		 */
		String[] sArches = inputArchName.split(";"); 
		String currentArchitecture = getArchitecture(); 
		for (String sArch:sArches) {
			if (sArch.equals(currentArchitecture)) {
				checkResult = true;
				break;
			}
		}

		return checkResult;
	}

	
	public static String getArchitecture() {		
		String osName = System.getProperty("os.name");
		String architecture = System.getProperty("os.arch");
		
		if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
			String[] sOutput = getStandardOutputFromProcessCall(OSPrereqConstants.S_ECHO_PROCESSOR_ID_CMD).trim().toLowerCase().split(" ");
			// The output is trimmed, lowercased and split on single spaces, and its first word is
			// taken as the architecture.
			architecture = sOutput[0]; //only pick up the architecture value, "x86" or "i386" or amd64
		} else if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
			architecture = getStandardOutputFromProcessCall(OSPrereqConstants.S_UNAME_CMD).trim();
		} else if (osName.matches(".*[Aa][Ii][Xx].*")) {
			String sBit = getStandardOutputFromProcessCall(OSPrereqConstants.S_GETCONF_HARDWARE_BITMODE).trim();
			// On AIX a ppc architecture becomes "ppc" plus the bit mode reported by the command. A
			// bit mode of "64" gives "ppc64". Other os.arch values are kept lowercased.
			architecture = System.getProperty("os.arch").toLowerCase();
			
			if (architecture.startsWith("ppc")) { //ppc64/ppc32
				architecture = "ppc" + sBit;
			}
		} else if (osName.matches(".*[Ss][Uu][Nn].*")) {
			architecture = getStandardOutputFromProcessCall(OSPrereqConstants.S_ISAINFO_CMD).trim();
		}
		
		return architecture;
	}
	
	/**
	 * Prints the detected architecture, which is handy for seeing what a host reports before
	 * writing an arch list.
	 */
	public static void main(String[] args) {
		System.out.println(getArchitecture());
	}	
}
