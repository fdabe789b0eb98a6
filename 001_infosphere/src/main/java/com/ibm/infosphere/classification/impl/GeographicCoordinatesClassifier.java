/*
 * Decides whether a value reads as a latitude/longitude pair in decimal, degree, degree-minute or
 * degree-minute-second form, with optional signs or direction letters. matchValue trims and
 * uppercases the value and keeps only the text inside parentheses if there is any. It then tries
 * the latitude-first pattern and falls back to the longitude-first one. getCoordinatesFromMatcher
 * turns the 42 capture groups of whichever pattern matched into two numbers through parseDouble,
 * and matchValue accepts only when both lie within 180 and 90 degrees. parseDouble keeps
 * per-instance state in numSeparatorFound, which getCoordinatesFromMatcher resets before each
 * extraction, so all numbers of one value must share a decimal separator.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeographicCoordinatesClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;

	// NB: an account needs to be kept of the fact that some western
	// longitudes are prefixed with a minus sign, and some southern
	// latitudes are prefixed with a minus sign, instead of using the
	// N/S, W/E suffixes.

	private static final char NO_SEPARATOR = ' ';

	// Maximum values for longitude and latitude
	private static final double max_long = 180;
	/**
	 * These limits are checked after parsing. The regexes already cap whole degrees at 180 and 90,
	 * but a fraction or minutes can push a match past them, as in 90.5 from "90.500000".
	 */
	private static final double max_lat = 90;

	// Maximum precision for floating point decimal values.
	private static final long max_precision = 10;

	// Constant strings (in sub-expressions) used in the regular expressions
	// below
	private static final String SIGNED_PREFIX = "[+-]?";
	/**
	 * Each unit mark tolerates surrounding whitespace, and the seconds mark is either a double
	 * quote or two apostrophes.
	 */
	private static final String DEGREES = "\\s*\u00b0\\s*";
	private static final String MINUTES = "\\s*'\\s*";
	private static final String SECONDS = "\\s*(?:\"|'')\\s*";
	/**
	 * Both point and comma are accepted inside the regexes; parseDouble later rejects a value
	 * whose numbers mix the two.
	 */
	private static final String NUM_SEPARATOR = "[.,]"; // NB: a single
														// character
														// string

	// Reg. expression (in sub-expressions) for longitude coordinate encodings
	private static final String DECIMAL_LONG_REGEX;
	private static final String DEGREE_LONG_REGEX;
	private static final String DEGMIN_LONG_REGEX;
	private static final String DEGMINSEC_LONG_REGEX;
	private static final String ANYDEG_LONG_REGEX;
	/**
	 * Direction letters are matched outside every capture group, as are the signs in
	 * SIGNED_PREFIX, so parsed values are always non-negative magnitudes and only their size is
	 * checked.
	 */
	private static final String DIRECTION_LONG_SUFFIX = "\\s*[EOW\u00d8\u0391\u0394U]";
	private static final String DIRECTION_LONG_PREFIX = "[EOW\u00d8\u0391\u0394U]\\s*";

	// Reg. expression (in sub-expressions) for latitude coordinate encodings
	private static final String COORD_SEPARATOR = "\\s*[,;:/\\s|]\\s*";
	private static final String DECIMAL_LAT_REGEX;
	private static final String DEGREE_LAT_REGEX;
	private static final String DEGMIN_LAT_REGEX;
	private static final String DEGMINSEC_LAT_REGEX;
	private static final String ANYDEG_LAT_REGEX;
	/**
	 * The patterns compile with CASE_INSENSITIVE and UNICODE_CASE, so lower-case direction letters
	 * also match.
	 */
	private static final String DIRECTION_LAT_SUFFIX = "\\s*[NBSZ]"; 
	private static final String DIRECTION_LAT_PREFIX = "[NBSZ]\\s*";

	// Variable field in which the actual decimal separator is detected.
	private char numSeparatorFound = NO_SEPARATOR;

	static {
		// Builds one capturing group per number: decimal and degree-only forms have one,
		// degree-minute two and degree-minute-second three, so each ANYDEG expression holds six
		// groups. A decimal needs 6 to max_precision fraction digits, fractional minutes 4 to 8
		// and fractional seconds 2 to 6, so "48.85 2.35" is not accepted. Latitude reuses the same
		// shapes with whole degrees limited to 0..90.
		String number, fract;
		number = "(?:180|1[0-7][0-9]|[0-9]?[0-9])"; // 0..180
		fract = "[0-9]{6," + max_precision + "}"; // minimum precision is
													// 6 digits, after the
													// decimal separator
		DECIMAL_LONG_REGEX = "(" + number + NUM_SEPARATOR + fract + ")";
		DEGREE_LONG_REGEX = "(" + number + NUM_SEPARATOR + fract + ")" + DEGREES;
		DEGMIN_LONG_REGEX = "(" + number + ")" + DEGREES + "([0-5]?[0-9]"
		/* 0..59.99 */+ "(?:" + NUM_SEPARATOR + "[0-9]{4,8}" + ")?" + ")" + MINUTES;
		DEGMINSEC_LONG_REGEX = "(" + number + ")" + DEGREES + "([0-5]?[0-9]"
		/* 0..59 */+ ")" + MINUTES + "([0-5]?[0-9]"
		/* 0..59.99 */+ "(?:" + NUM_SEPARATOR + "[0-9]{2,6})?" + ")" + SECONDS;
		// Degree-only is tried first, but the match backtracks into the minute and second forms
		// when it cannot finish.
		ANYDEG_LONG_REGEX = "(?:(?:" + DEGREE_LONG_REGEX + ")|(?:" + DEGMIN_LONG_REGEX + ")|(?:" + DEGMINSEC_LONG_REGEX + "))";
		number = "(?:90|[0-8]?[0-9])"; // 0..90
		fract = "[0-9]{6," + max_precision + "}"; // minimum precision is
													// 6 digits, after the
													// decimal separator
		DECIMAL_LAT_REGEX = "(" + number + NUM_SEPARATOR + fract + ")";
		DEGREE_LAT_REGEX = "(" + number + NUM_SEPARATOR + fract + ")" + DEGREES;
		DEGMIN_LAT_REGEX = "(" + number + ")" + DEGREES + "([0-5]?[0-9]"
		/* 0..59.99 */+ "(?:" + NUM_SEPARATOR + "[0-9]{4,8}" + ")?" + ")" + MINUTES;
		DEGMINSEC_LAT_REGEX = "(" + number + ")" + DEGREES + "([0-5]?[0-9]"
		/* 0..59 */+ ")" + MINUTES + "([0-5]?[0-9]"
		/* 0..59.99 */+ "(?:" + NUM_SEPARATOR + "[0-9]{2,6})?" + ")" + SECONDS;
		ANYDEG_LAT_REGEX = "(?:(?:" + DEGREE_LAT_REGEX + ")|(?:" + DEGMIN_LAT_REGEX + ")|(?:" + DEGMINSEC_LAT_REGEX + "))";
	}

	// Reg. exprs. with the plain decimal lat/long encodings go first, followed
	// by the degree/minute/second encodings.
	private static final String VALUE_REGEX;
	/**
	 * Both regexes list six alternatives in the same order: signed decimal, prefixed decimal and
	 * suffixed decimal, then the same three for the degree forms. Groups are numbered 1-2, 3-4 and
	 * 5-6 for the decimals and 7-18, 19-30 and 31-42 for the degree forms, which
	 * getCoordinatesFromMatcher relies on. Adding a capturing group anywhere shifts every index
	 * after it.
	 */
	private static final String VALUE_REVERSED_REGEX;
	static {
		StringBuilder builder = new StringBuilder();
		builder.append("(?:");
		builder.append(SIGNED_PREFIX);
		builder.append(DECIMAL_LAT_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(SIGNED_PREFIX);
		builder.append(DECIMAL_LONG_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(DIRECTION_LAT_PREFIX);
		builder.append(DECIMAL_LAT_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(DIRECTION_LONG_PREFIX);
		builder.append(DECIMAL_LONG_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(DECIMAL_LAT_REGEX);
		builder.append(DIRECTION_LAT_SUFFIX);
		builder.append(COORD_SEPARATOR);
		builder.append(DECIMAL_LONG_REGEX);
		builder.append(DIRECTION_LONG_SUFFIX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(SIGNED_PREFIX);
		builder.append(ANYDEG_LAT_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(SIGNED_PREFIX);
		builder.append(ANYDEG_LONG_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(DIRECTION_LAT_PREFIX);
		builder.append(ANYDEG_LAT_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(DIRECTION_LONG_PREFIX);
		builder.append(ANYDEG_LONG_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(ANYDEG_LAT_REGEX);
		builder.append(DIRECTION_LAT_SUFFIX);
		builder.append(COORD_SEPARATOR);
		builder.append(ANYDEG_LONG_REGEX);
		builder.append(DIRECTION_LONG_SUFFIX);
		builder.append(")");
		VALUE_REGEX = builder.toString();

		// Same alternatives with longitude first, giving identical group numbers with the roles of
		// the two coordinates swapped.
		builder = new StringBuilder();
		builder.append("(?:");
		builder.append(SIGNED_PREFIX);
		builder.append(DECIMAL_LONG_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(SIGNED_PREFIX);
		builder.append(DECIMAL_LAT_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(DIRECTION_LONG_PREFIX);
		builder.append(DECIMAL_LONG_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(DIRECTION_LAT_PREFIX);
		builder.append(DECIMAL_LAT_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(DECIMAL_LONG_REGEX);
		builder.append(DIRECTION_LONG_SUFFIX);
		builder.append(COORD_SEPARATOR);
		builder.append(DECIMAL_LAT_REGEX);
		builder.append(DIRECTION_LAT_SUFFIX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(SIGNED_PREFIX);
		builder.append(ANYDEG_LONG_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(SIGNED_PREFIX);
		builder.append(ANYDEG_LAT_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(DIRECTION_LONG_PREFIX);
		builder.append(ANYDEG_LONG_REGEX);
		builder.append(COORD_SEPARATOR);
		builder.append(DIRECTION_LAT_PREFIX);
		builder.append(ANYDEG_LAT_REGEX);
		builder.append(")");
		builder.append("|");
		builder.append("(?:");
		builder.append(ANYDEG_LONG_REGEX);
		builder.append(DIRECTION_LONG_SUFFIX);
		builder.append(COORD_SEPARATOR);
		builder.append(ANYDEG_LAT_REGEX);
		builder.append(DIRECTION_LAT_SUFFIX);
		builder.append(")");
		VALUE_REVERSED_REGEX = builder.toString();
	}

	/**
	 * Compiled once and shared by all instances; matchValue creates fresh Matchers on each call.
	 */
	private static final Pattern valuePattern = Pattern.compile(VALUE_REGEX, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	private static final Pattern valueReversedPattern = Pattern.compile(VALUE_REVERSED_REGEX, Pattern.CASE_INSENSITIVE
			| Pattern.UNICODE_CASE);

	/**
	 * coord1 holds the first number in the text and coord2 the second; whether that is latitude or
	 * longitude depends on which pattern produced them.
	 */
	private static class Coordinates {
		public double coord1, coord2;

		Coordinates(double coord1, double coord2) {
			this.coord1 = coord1;
			this.coord2 = coord2;
		}
	}

	@Override
	public boolean matchValue(Object value) {
		// A null value stays null through extractCoordinates and leads to false.
		String valueStr = (value != null ? value.toString().trim().toUpperCase() : null);
		valueStr = extractCoordinates(valueStr);
		if (valueStr == null)
			return false;
		Matcher latlongMatcher = valuePattern.matcher(valueStr);
		Matcher longlatMatcher = valueReversedPattern.matcher(valueStr);
		double latValue;
		double longValue;
		// matches() must succeed before group() may be read, and it requires the whole string to
		// fit, so trailing text makes both patterns fail.
		if (latlongMatcher.matches()) {
			// Guards the hard-coded group indices used by getCoordinatesFromMatcher.
			assert (latlongMatcher.groupCount() == 42);
			Coordinates coordinates = getCoordinatesFromMatcher(latlongMatcher);
			latValue = coordinates.coord1;
			longValue = coordinates.coord2;
			// A latitude-first match can still be out of range. For example, "90.500000 45.000000"
			// gives latitude 90.5. The text is then reread longitude-first, giving longitude 90.5
			// and latitude 45, which passes. The matches() call here also prepares longlatMatcher
			// for group access; if it fails, the out-of-range values are kept and rejected below.
			if ((Math.abs(longValue) > max_long || Math.abs(latValue) > max_lat) && longlatMatcher.matches()) {
				coordinates = getCoordinatesFromMatcher(longlatMatcher);
				longValue = coordinates.coord1;
				latValue = coordinates.coord2;
			}
		} else if (longlatMatcher.matches()) {
			assert (longlatMatcher.groupCount() == 42);
			Coordinates coordinates = getCoordinatesFromMatcher(longlatMatcher);
			longValue = coordinates.coord1;
			latValue = coordinates.coord2;
		} else {
			return false;
		}
		// Also rejects the 1000.0 placeholders that getCoordinatesFromMatcher leaves when a number
		// was never parsed, and longitudes such as 180.500000 that the regex admits.
		if (Math.abs(longValue) > max_long || Math.abs(latValue) > max_lat)
			return false; // outside of valid coordinate range
		return true; // inside of valid coordinate range
	}

	// Returns the text between the first '(' and the last ')', if present
	private String extractCoordinates(String value) {
		// "LOC (48.856614 2.352222)" yields "48.856614 2.352222". Without a '(' followed later by
		// a ')', the value is returned as is, including null.
		int start = (value != null ? value.indexOf('(') : -1);
		int end = (value != null ? value.lastIndexOf(')') : -1);
		if (start >= 0 && end > start) {
			return value.substring(start + 1, end);
		} else {
			return value;
		}
	}

	/**
	 * Sets coord1 and coord2 from whichever alternative matched; in the degree branch the groups
	 * of the other alternatives are null, so only the one that matched assigns. Both start at
	 * 1000.0, beyond any valid limit, so a coordinate that is never parsed makes matchValue reject
	 * the value. For example, in "48°51'24\" 2°21'08\"" groups 10-12 give 48 + 51/60 + 24/3600,
	 * about 48.8567.
	 */
	private Coordinates getCoordinatesFromMatcher(Matcher matcher) {
		double coord1 = 1000.0, coord2 = 1000.0;
		// NumberFormatException is a subclass of IllegalArgumentException, so it lands in the same
		// catch; in either case the coordinate being parsed keeps 1000.0.
		try {
			// Reset so that the separator check covers only the numbers of this one value.
			this.numSeparatorFound = NO_SEPARATOR;

			if (matcher.group(1) != null && matcher.group(2) != null) {
				// Plain decimal encoding
				coord1 = parseDouble(matcher.group(1));
				coord2 = parseDouble(matcher.group(2));
			} else if (matcher.group(3) != null && matcher.group(4) != null) {
				// Plain decimal encoding
				coord1 = parseDouble(matcher.group(3));
				coord2 = parseDouble(matcher.group(4));
			} else if (matcher.group(5) != null && matcher.group(6) != null) {
				// Plain decimal encoding
				coord1 = parseDouble(matcher.group(5));
				coord2 = parseDouble(matcher.group(6));
			} else {
				// Compound (degree + minute + second) encodings
				if (matcher.group(7) != null)
					coord1 = parseDouble(matcher.group(7));
				if (matcher.group(8) != null && matcher.group(9) != null)
					coord1 = parseDouble(matcher.group(8)) + parseDouble(matcher.group(9)) / 60.0;
				if (matcher.group(10) != null && matcher.group(11) != null && matcher.group(12) != null)
					coord1 = parseDouble(matcher.group(10)) + parseDouble(matcher.group(11)) / 60.0 + parseDouble(matcher.group(12))
							/ 3600.0;
				if (matcher.group(13) != null)
					coord2 = parseDouble(matcher.group(13));
				if (matcher.group(14) != null && matcher.group(15) != null)
					coord2 = parseDouble(matcher.group(14)) + parseDouble(matcher.group(15)) / 60.0;
				if (matcher.group(16) != null && matcher.group(17) != null && matcher.group(18) != null)
					coord2 = parseDouble(matcher.group(16)) + parseDouble(matcher.group(17)) / 60.0 + parseDouble(matcher.group(18))
							/ 3600.0;
				if (matcher.group(19) != null)
					coord1 = parseDouble(matcher.group(19));
				if (matcher.group(20) != null && matcher.group(21) != null)
					coord1 = parseDouble(matcher.group(20)) + parseDouble(matcher.group(21)) / 60.0;
				if (matcher.group(22) != null && matcher.group(23) != null && matcher.group(24) != null)
					coord1 = parseDouble(matcher.group(22)) + parseDouble(matcher.group(23)) / 60.0 + parseDouble(matcher.group(24))
							/ 3600.0;
				if (matcher.group(25) != null)
					coord2 = parseDouble(matcher.group(25));
				if (matcher.group(26) != null && matcher.group(27) != null)
					coord2 = parseDouble(matcher.group(26)) + parseDouble(matcher.group(27)) / 60.0;
				if (matcher.group(28) != null && matcher.group(29) != null && matcher.group(30) != null)
					coord2 = parseDouble(matcher.group(28)) + parseDouble(matcher.group(29)) / 60.0 + parseDouble(matcher.group(30))
							/ 3600.0;
				if (matcher.group(31) != null)
					coord1 = parseDouble(matcher.group(31));
				if (matcher.group(32) != null && matcher.group(33) != null)
					coord1 = parseDouble(matcher.group(32)) + parseDouble(matcher.group(33)) / 60.0;
				if (matcher.group(34) != null && matcher.group(35) != null && matcher.group(36) != null)
					coord1 = parseDouble(matcher.group(34)) + parseDouble(matcher.group(35)) / 60.0 + parseDouble(matcher.group(36))
							/ 3600.0;
				if (matcher.group(37) != null)
					coord2 = parseDouble(matcher.group(37));
				if (matcher.group(38) != null && matcher.group(39) != null)
					coord2 = parseDouble(matcher.group(38)) + parseDouble(matcher.group(39)) / 60.0;
				if (matcher.group(40) != null && matcher.group(41) != null && matcher.group(42) != null)
					coord2 = parseDouble(matcher.group(40)) + parseDouble(matcher.group(41)) / 60.0 + parseDouble(matcher.group(42))
							/ 3600.0;
			}
		} catch (IllegalArgumentException e) {
			// Inconsistent decimal separators: keep the values parsed so far
		}
		return new Coordinates(coord1, coord2);
	}

	/**
	 * Records the separator of the first number that has one; whole-degree groups such as "48"
	 * have none and leave it unset. A later number with the other separator throws. For example,
	 * "48,856614;2.352222" sets ',' on the latitude and fails on the longitude, leaving coord2 at
	 * 1000.0.
	 */
	private double parseDouble(String dblStr) {
		// Verify that the double string does not mix up different (and therefore)
		// inconsistent decimal separators, such as point and comma
		if (this.numSeparatorFound == NO_SEPARATOR) {
			if (dblStr.contains(".")) {
				this.numSeparatorFound = '.';
			}
			if (dblStr.contains(",")) {
				this.numSeparatorFound = ',';
			}
		} else if (this.numSeparatorFound == '.' && dblStr.contains(",")) {
			throw new IllegalArgumentException("double string " + dblStr + " does not use '" + this.numSeparatorFound
					+ "' as decimal separator.");
		} else if (this.numSeparatorFound == ',' && dblStr.contains(".")) {
			throw new IllegalArgumentException("double string " + dblStr + " does not use '" + this.numSeparatorFound
					+ "' as decimal separator.");
		}
		// Double.parseDouble expects a point whatever the locale, so commas become points:
		// "2,352222" parses as 2.352222.
		return Double.parseDouble(dblStr.replaceAll("\\,", "."));
	}
}
