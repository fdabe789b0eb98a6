/*
 * Recognises ISBN-10 and ISBN-13 values written with separators. matchValue trims the value and
 * requires the hyphen- or space-separated layout of the regex. It then keeps only digits and X
 * through getCleanNumber and passes the result to isValidNumber for the check-digit test.
 * isValidNumber can also be called directly on an already cleaned string.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Classifier for the ISBN (International Standard Book Number). The checksum
 * and the structure of the ISBN (10 and 13 digits) are considered.
 * </p>
 */
public class ISBNClassifier implements ValueBasedClassifier{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Matches an optional 978 or 979 prefix with a separator, then three separated digit groups
	 * and a final digit or X; values without separators never match.
	 */
	private static final String REGEX = "^([9][7][89][-\\s])?[0-9]{1,5}?[-\\s][0-9]{1,7}?[-\\s ][0-9]{1,6}" +
			"?[-\\s ]([0-9]{1}|[xX])$";
	
	private static final Pattern pattern = Pattern.compile(REGEX);
	
	
	/**
	 * @return true if the value could be a valid ISBN, otherwise false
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
	    if (matcher.find()) {
	    	String cleanNumber = getCleanNumber(trimmedValue);
	    	matchFound = isValidNumber(cleanNumber);
	    }
	    
	    return matchFound;		
	}

	public boolean isValidNumber(String number) {
		int sum = 0;
		
		// test for invalid characters
		for (int i = 0; i < number.length(); i++){
			char c = number.charAt(i);
			// X is accepted only as the tenth character of a 10-character number, where it stands
			// for a check value of 10.
			boolean valid = Character.isDigit(c)
					|| ((c == 'x') || (c == 'X')) && number.length() == 10 && i == 9;
			if (!valid)
				return false;
		}
		
		boolean lastCharX = false;
		
		// test for ISBN10
		if (number.length() == 10) {
			int p;
			if (number.charAt(9) == 'x' || number.charAt(9) == 'X'){
				lastCharX = true; 
			}
			int temp;
			
			// Weights run from 10 down to 2 over the first nine digits, and the check value is (11
			// - sum % 11) % 11. A sum of 132 (remainder 0) gives 11 % 11 = 0, and a result of 10
			// must be written as X.
			p = 10;
			for (int i = 0; i < 9; i++) {
				int n = Integer.parseInt(number.substring(i, i + 1));
				sum += (n * p);
				p--;
			}

			temp = sum % 11;
			temp = 11 - temp;
			
			if (!lastCharX && Integer.parseInt(number.substring(9, 10)) == (temp % 11))
				return true;
			else if (lastCharX && temp % 11 == 10)
				return true;
		} 
		
		// test for ISBN13
		if (number.length() == 13) {
			// Weights alternate 1 and 3, starting with weight 1 on the first digit, and the
			// weighted sum of all 13 digits must be a multiple of 10.
			boolean alternate = false;
			for (int i = 0; i < number.length(); i++) {
				int n = Integer.parseInt(number.substring(i, i + 1));
				if (alternate) {
					n *= 3;
				}
				sum += n;
				alternate = !alternate;
			}
			if (sum % 10 == 0) {
				return true;
			} else
				return false;
		}
		
		return false;
	}
	
	protected String getCleanNumber(final String unformattedNumber){
		StringBuffer digitsOnly = new StringBuffer();
		char c;
		for (int i=0; i<unformattedNumber.length(); i++){
			c = unformattedNumber.charAt(i);
			if (Character.isDigit(c) || (c == 'x') || (c == 'X'))
				digitsOnly.append(c);
		}
		return digitsOnly.toString();
	}
}
