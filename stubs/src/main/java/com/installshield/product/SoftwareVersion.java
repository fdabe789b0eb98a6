/*
 * Stand-in for the installer host's API (com.installshield.product): a product version of up to
 * four parts, major.minor.maintenance.update, compared part by part (as numbers where both parts
 * are numbers) down to a chosen depth.
 */
package com.installshield.product;

public class SoftwareVersion implements Comparable<SoftwareVersion> {

	public static final int COMPARISON_DEPTH_MAINTENANCE = 3;
	public static final int COMPARISON_DEPTH_UPDATE = 4;

	private final String[] parts = new String[4];

	private String formatted;

	public SoftwareVersion() {
	}

	/** Parses "major[.minor[.maintenance[.update]]]"; the text is also the formatted form. */
	public SoftwareVersion(String version) {
		String[] given = version.trim().split("\\.");
		for (int i = 0; i < given.length && i < parts.length; i++) {
			parts[i] = given[i];
		}
		formatted = version.trim();
	}

	public void setMajor(String major) {
		parts[0] = major;
	}

	public void setMinor(String minor) {
		parts[1] = minor;
	}

	public void setMaintenance(String maintenance) {
		parts[2] = maintenance;
	}

	public void setUpdate(String update) {
		parts[3] = update;
	}

	public String getMaintenance() {
		return parts[2];
	}

	public String getUpdate() {
		return parts[3];
	}

	/** The text the version is shown as. */
	public void setFormatted(String formatted) {
		this.formatted = formatted;
	}

	public int compareTo(SoftwareVersion other) {
		return compareTo(other, COMPARISON_DEPTH_UPDATE);
	}

	/** Compares the first depth parts; a missing part counts as 0. */
	public int compareTo(SoftwareVersion other, int depth) {
		for (int i = 0; i < depth && i < parts.length; i++) {
			int c = comparePart(part(parts[i]), part(other.parts[i]));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static String part(String p) {
		return p == null || p.trim().length() == 0 ? "0" : p.trim();
	}

	private static int comparePart(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) {
			return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
		}
		return a.compareTo(b);
	}

	public String toString() {
		if (formatted != null) {
			return formatted;
		}
		StringBuilder s = new StringBuilder();
		for (String p : parts) {
			if (p == null) {
				break;
			}
			s.append(s.length() == 0 ? "" : ".").append(p);
		}
		return s.toString();
	}
}
