package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NDC can come in several formats.<br/>
 * (4 digits)-(4 digits)-(2 digits)<br/>
 * (5 digits)-(3 digits)-(2 digits)<br/>
 * (5 digits)-(4 digits)-(1 digit)<br/>
 * (10 digits)<br/>
 * Values in none of these formats are also accepted as UPC-A codes of 11 or 12 digits.
 */
public class USNDCClassifier implements ValueAndMetaDataBasedClassifier {

	private static final long serialVersionUID = 1L;

	private static final String USNDC_REGEX = "^(?:[0-9]{4}\\-[0-9]{4}\\-[0-9]{2})|(?:[0-9]{5}\\-[0-9]{3}\\-[0-9]{2})|(?:[0-9]{5}\\-[0-9]{4}\\-[0-9])|(?:[0-9]{10})$";
	private static final Pattern usndcPattern = Pattern.compile(USNDC_REGEX);

	@Override
	public boolean matchValue(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData) {

		if (value instanceof String) {

			Matcher matcher = usndcPattern.matcher((String) value);

			if (matcher.matches()) {
				return true;
			}
			return isValidUPCACode((String) value, 11, 12);

		}
		return false;

	}

	/**
	 * Spaces and hyphens are skipped and any other non-digit rejects. The last character is the
	 * check digit; the others alternate, weighted 3 and 1 counting back from the digit before the check digit.
	 */
	public static boolean isValidUPCACode(String upca, int minDigits, int maxDigits) {

		char[] chars = upca.toCharArray();
		int oddSum = 0;
		int evenSum = 0;
		int checkDigit = 0;
		int digitCount = 0;

		for (int ix = 0; ix < chars.length; ix++) {
			if (chars[ix] != ' ' && chars[ix] != '-') {
				int digit = Character.getNumericValue(chars[ix]);
				// getNumericValue gives values above 9 for letters, so this rejects them too.
				if (digit < 0 || digit > 9) {

					return false;
				}

				digitCount++;

				if (ix == chars.length - 1) {
					checkDigit = digit;
				} else if ((digitCount % 2) == 1) {
					oddSum += digit;
				} else {
					evenSum += digit;
				}
			}
		}
		if (digitCount < minDigits || digitCount > maxDigits) {
			return false;
		}
		// Example "036000291452": odd 0+6+0+2+1+5=14, even 3+0+0+9+4=16, 14*3+16=58, remainder 8,
		// so the check digit must be 10-8=2.
		int mod = (digitCount % 2) == 0 ? ((oddSum * 3) + evenSum) % 10 : ((evenSum * 3) + oddSum) % 10;

		return mod != 0 ? (10 - mod) == checkDigit : mod == checkDigit;

	}

}
