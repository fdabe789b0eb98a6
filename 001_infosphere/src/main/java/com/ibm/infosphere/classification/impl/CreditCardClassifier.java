package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

/**
 * <p>
 * Classifier for credit card numbers of any issuer. A value matches when it holds only digits,
 * blanks and dashes, has 12 to 19 digits and passes the Luhn (mod 10) check.
 * </p>
 * The classifiers of the single card issuers extend this class: they test length and prefix of
 * the cleaned number first and then call this check with the trimmed value.
 */
public class CreditCardClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;

	private static final int MIN_NUMBER_OF_DIGITS = 12;

	private static final int MAX_NUMBER_OF_DIGITS = 19;

	@Override
	public boolean matchValue(Object value) {
		if (value == null) {
			return false;
		}
		String trimmedValue = value.toString().trim();
		if (trimmedValue.length() == 0) {
			return false;
		}
		// Blanks and dashes may separate the groups of digits, anything else rejects the value.
		for (int i = 0; i < trimmedValue.length(); i++) {
			char c = trimmedValue.charAt(i);
			if (!(c >= '0' && c <= '9') && c != ' ' && c != '-') {
				return false;
			}
		}
		String cleanCCNumber = getCleanCCNumber(trimmedValue);
		if (cleanCCNumber.length() < MIN_NUMBER_OF_DIGITS || cleanCCNumber.length() > MAX_NUMBER_OF_DIGITS) {
			return false;
		}
		return isLuhnValid(cleanCCNumber);
	}

	/**
	 * Returns the digits of the value only, e.g. "4111-1111 1111-1111" gives "4111111111111111".
	 */
	protected String getCleanCCNumber(String value) {
		StringBuilder digits = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		return digits.toString();
	}

	/**
	 * Luhn check: from the rightmost digit leftwards every second digit is doubled (minus 9 when
	 * above 9); the number is valid when the sum of all digits is a multiple of 10.
	 */
	private static boolean isLuhnValid(String digits) {
		int sum = 0;
		boolean doubleDigit = false;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int digit = digits.charAt(i) - '0';
			if (doubleDigit) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubleDigit = !doubleDigit;
		}
		return sum % 10 == 0;
	}
}
