/*
 * Checks a String against a mask of the same length in code points, where '9', 'A', 'a', 'I' and
 * 'x' stand for a digit, upper-case letter, lower-case letter, ideograph and letter-or-digit, and
 * any other mask character must match literally; e.g. "AB-123" fits "AA-999" but "AB-12" does not.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

public class MatchesFormatTest implements Test {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		if (!(leftValue instanceof String) || !(rightValue instanceof String)) {
			return false;
		}
		String value = (String) leftValue;
		String format = (String) rightValue;
		int formatIndex = 0;
		for (int strIndex = 0; strIndex < value.length(); strIndex++) {
			char nextChar = value.charAt(strIndex);
			// The second half of a surrogate pair was already handled with its code point
			if (Character.isLowSurrogate(nextChar)) {
				continue;
			}
			int codePoint = value.codePointAt(strIndex);
			// A value longer than the mask fails here.
			if (formatIndex >= format.length()) {
				return false;
			}
			switch (format.charAt(formatIndex)) {
			case '9':
				if (!Character.isDigit(codePoint)) {
					return false;
				}
				break;
			case 'A':
				if (!Character.isUpperCase(codePoint)) {
					return false;
				}
				break;
			case 'I':
				if (!Character.isIdeographic(codePoint)) {
					return false;
				}
				break;
			case 'a':
				if (!Character.isLowerCase(codePoint)) {
					return false;
				}
				break;
			case 'x':
				if (!Character.isLetterOrDigit(codePoint)) {
					return false;
				}
				break;
			default:
				if (codePoint != format.codePointAt(formatIndex)) {
					return false;
				}
				break;
			}
			formatIndex++;
			// Skips the low half of a supplementary mask character so it occupies one position,
			// like the value's code point.
			if (formatIndex < format.length() && Character.isLowSurrogate(format.charAt(formatIndex))) {
				formatIndex++;
			}
		}
		// A value shorter than the mask leaves mask positions unused and fails; an empty value
		// fits only an empty mask.
		if (formatIndex == format.length()) {
			return true;
		}
		return false;
	}
}
