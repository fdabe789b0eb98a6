package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.util.regex.Matcher;

public class Convert implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] arrayVals) {
		if (arrayVals.length != 3) {
			throw new IllegalArgumentException(
					"Wrong number of parameters" + arrayVals.length + ". The Convert function requires 3 parameters.");
		}
		Object inputString = arrayVals[0];
		Object subStringToReplace = arrayVals[1];
		Object newSubString = arrayVals[2];
		if (inputString == null) {
			return null;
		}
		// An empty pattern would match at every position, so returning the input here keeps a null
		// or empty search a no-op.
		if (subStringToReplace == null || "".equals(subStringToReplace)) {
			// If subString to replace is null or empty, then we return the
			// source string.
			return inputString;
		}
		if (newSubString == null) {
			// A null replacement deletes every occurrence.
			newSubString = "";
		}
		// Types are checked only after the null shortcuts, so a null input returns null whatever
		// the other arguments are.
		if (!((inputString instanceof String) && (subStringToReplace instanceof String) && (newSubString instanceof String))) {
			throw new IllegalArgumentException("Invalid parameter types");
		}
		return ((String

		)

		inputString

		).replaceAll(

				// escape the string to avoid breaking the regexp
				escape((String) subStringToReplace),

				// escape the replacement to avoid breaking the regexp
				Matcher.quoteReplacement((String) newSubString)

		);
	}

	/*
	 * The escape method places the character '\' in front of each regexp
	 * special character of the string. Therefore all regexp characters will be
	 * properly escaped.
	 * 
	 * For instance, assume the SQL code
	 * 
	 * REPLACE("June 23, 1867", "1867","ABCD")
	 * 
	 * Will be translated in the java code
	 * evaluate("June 23, 1867","1867","ABCD")
	 * 
	 * The code will internally call
	 * 
	 * inputString.replaceAll("1867","ABCD")
	 * 
	 * In many cases you'll want to replace a substring not knowing if specific
	 * regex characters will be present. For instance a string containing some
	 * brackets must be escaped, otherwise it will break the regex, because
	 * those brackets may be misleadingly understood as a regex group token
	 * opening or closing.
	 */
	protected static String escape(String subString) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < subString.length(); i++) {
			char c = subString.charAt(i);
			switch (c) {
			case '\\':
			case '*':
			case '+':
			case '?':
			case '|':
			case '{':
			case '}':
			case '(':
			case ')':
			case '[':
			case ']':
			case '^':
			case '-':
			case '$':
			case ',':
			case '.':
				// Each listed character gets a backslash so the pattern matches it literally;
				// "(a.b)" becomes "\(a\.b\)". A backslash before a non-alphabetic character always
				// means that character itself, so escaping ',' and '-' changes nothing.
				result.append('\\').append(c);
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
