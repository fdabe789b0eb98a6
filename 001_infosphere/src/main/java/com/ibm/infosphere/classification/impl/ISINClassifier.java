package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Classifier for the ISIN (International Securities Identification Number).
 * 
 * Consist of :
 * 1) Two-letter alphabetic country code;
 * 2) A nine-character alphanumeric security identifier;
 * 3) A check digit. 
 * </p>
 */
public class ISINClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;
	/**
	 * Twelve characters: two letters, nine letters or digits, and a final check digit. No
	 * uppercasing is done, so lowercase input fails.
	 */
	private static final String REGEX = "^[A-Z]{2}[A-Z0-9]{9}[0-9]$";
	private static final Pattern pattern = Pattern.compile(REGEX);

	/**
	 * @return true if the value could be a valid ISIN, otherwise false
	 */
	@Override
	public boolean matchValue(Object value) {
		boolean matchFound = false;

		if (value == null)
			return matchFound;

		String trimmedValue = value.toString().trim();

		if (trimmedValue.length() == 0)
			return matchFound;

		Matcher matcher = pattern.matcher(trimmedValue);

		if (matcher.find())
			matchFound = isValidNumber(trimmedValue);

		return matchFound;
	}

	public boolean isValidNumber(String number) {
		int n;
		int sum = 0;
		int p;
		boolean alternate = false;

		// Letters become two-digit numbers first, so "US" becomes "3028" before the check is run.
		number = convertToDigits(number);
		// A Luhn check from the rightmost digit. Every second digit left of the check digit is
		// doubled and the digits of the product are summed, so 7 gives 14, which gives 5.
		for (int i = number.length() - 1; i >= 0; i--) {
			p = Integer.parseInt(number.substring(i, i + 1));
			if (alternate) {
				p *= 2;
				String num = Integer.toString(p);
				n = 0;
				for (int j = 0; j < num.length(); j++) {
					n += Integer.parseInt(num.substring(j, j + 1));
				}
			} else {
				n = p;
			}
			sum += n;
			alternate = !alternate;
		}
		if (sum % 10 == 0)
			return true;

		else
			return false;
	}
	
	public String convertToDigits(final String number) {
		StringBuffer digitsOnly = new StringBuffer();
		char c;
		int num = 0;
		for (int i=0; i<number.length(); i++){
		  c = number.charAt(i);
		
			if (!Character.isDigit(c)) {
				/* 'A' starts from (decimal) 65 and 'Z' is 90. 
				But we start from 10, so must subtract 55 */
				num = c - 55; 
				digitsOnly.append(num);
			} else 	digitsOnly.append(c);
		}
		
		return digitsOnly.toString();
	}

}
