package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data class that checks input value for a valid INSEE number.
 * (INSEE: Institut national de la statistique et des études économiques).
 * 
 * The INSEE code is a 15-digit code that is used as the French national identification number.
 * 
 * Structure
 * NYYMMLLAAABBBCC
 * 
 * The 15 digits are made of these parts:
 *  
 *  N (1 digit): Gender of person.
 *  		1 = male
 *  		2 = female
 *  		7 = foreigner (male)
 *  		8 = foreigner (female)
 *  
 *  YY (2 digits): Last two digits of year of birth
 *  
 *  MM (2 digits): Month of birth
 *  
 *  LL (2 digits): Location of birth
 *  		01 to 95 : French metropolitan departments
 *  		2A and 2B : "Corse-du-Sud" (2A) and "Haute-Corse" (2B)
 *  		971 to 974 : overseas departments
 * 
 * AAA: Birth place within the department
 * 
 * BBB: Order of registration.
 * 
 * CC: Control Key, calculated as:
 * 	97 – (first thirteen digits’ value) modulo 97.
 */

public class FranceINSEEClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;
	/**
	 * The department block is five characters: a two-character department plus three commune
	 * digits, or 971 to 974 plus two digits.
	 */
	private static final String REGEX = "^([1278])(\\d{2})(0\\d|1[0-2])(0[1-9]\\d{3}|1\\d{4}|2[AB1-9]\\d{3}|[3-8]\\d{4}|9[0-5]\\d{3}|97[1-4]\\d{2})(\\d{3})[ \\-]?([0-8]\\d|9[0-7])$";
	private static final Pattern pattern = Pattern.compile(REGEX);

	@Override
	public boolean matchValue(Object value) {

		boolean matchFound = false;
		if (value == null) {
			return matchFound;
		}
		String trimmedValue = value.toString().trim();
		if (trimmedValue.length() == 0) {
			return matchFound;
		}

		// Exactly 15 characters, because isValidCode reads fixed positions.
		if (trimmedValue.length() != 15) {
			return matchFound;
		} else {
			Matcher matcher = pattern.matcher(trimmedValue);
			// The pattern is anchored at both ends, so find() must match the whole string.
			if (matcher.find()) {
				matchFound = isValidCode(trimmedValue);
			}
		}

		return matchFound;
	}

	/**
	 * This function verifies the last two digits of the code.
	 * 
	 * Algorithm:
	 * {97 – (first thirteen digits’ value) modulo 97}
	 * For 2A and 2B the letter is replaced by 0 and 1000000 or 2000000 is subtracted first.
	 * 
	 * @param code
	 * @return validity of the input code
	 */
	private boolean isValidCode(String code) {
		boolean alphabetAPresent = false;
		boolean alphabetBPresent = false;
		int iCheckSum = 0;
		String codeWithAlphabetSetToZero = "";
		boolean isValid = false;

		// find out the department (Corsica) by looking at the 6th character
		// of {2A and 2B}
		if (Character.getNumericValue(code.charAt(5)) == 2) {

			// found: "Corse-du-Sud" (2A) or "Haute-Corse" (2B)
			if (code.charAt(6) == 'A' || code.charAt(6) == 'a') {
				StringBuilder builderString = new StringBuilder(code.substring(0, 13));
				builderString.setCharAt(6, '0');
				codeWithAlphabetSetToZero = builderString.toString();
				alphabetAPresent = true;

			} else if (code.charAt(6) == 'B' || code.charAt(6) == 'b') {
				StringBuilder builderString = new StringBuilder(code.substring(0, 13));
				builderString.setCharAt(6, '0');
				codeWithAlphabetSetToZero = builderString.toString();
				alphabetBPresent = true;
			}
		}

		long codeWithAlphabet = 0;

		if (alphabetAPresent) {
			codeWithAlphabet = Long.parseLong(codeWithAlphabetSetToZero);
			// Index 6 sits at place value 10^6 in the 13-digit number, so 2A counts as department
			// 19 and 2B as 18.
			codeWithAlphabet -= 1000000;
		} else if (alphabetBPresent) {
			codeWithAlphabet = Long.parseLong(codeWithAlphabetSetToZero);
			codeWithAlphabet -= 2000000;
		}

		if (!alphabetAPresent && !alphabetBPresent) {

			// Thirteen digits exceed int range, hence long.
			long firstThirteenDigitsOfCode = Long.parseLong(code.substring(0, 13));
			// The key lies in 1 to 97, never 0: a remainder of 0 gives 97, and a remainder of 5
			// gives 92.
			iCheckSum = (int) (97 - firstThirteenDigitsOfCode % 97);

		} else {
			iCheckSum = (int) (97 - codeWithAlphabet % 97);
		}

		int lastTwoDigitsOfCode = Integer.parseInt(code.substring(13, 15));

		if (lastTwoDigitsOfCode == iCheckSum) {
			isValid = true;
		}

		return isValid;
	}
}
