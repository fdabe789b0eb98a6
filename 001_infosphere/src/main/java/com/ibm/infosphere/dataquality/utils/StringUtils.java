package com.ibm.infosphere.dataquality.utils;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * @return the number of single character insertions, deletions and substitutions that turn s into t
	 */
	public static int levenshteinDistance(String s, String t) {
		return org.apache.commons.lang.StringUtils.getLevenshteinDistance(s, t);
	}
}
