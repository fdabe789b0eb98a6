package com.ibm.infosphere.classification.impl;

/**
 * Checks the column to see if it contains Diners club credit card numbers.
 * 
 * Matches if it is a valid credit card number and either has 14 digits with a prefix of
 * 36, 38 or 300 to 305, or has 16 digits with a prefix of 54 or 55.
 */
public class DinersClubClassifier extends CreditCardClassifier {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean matchValue(Object value) {
		boolean matchFound = false;
		if(value == null) {
			return matchFound;
		}
		String trimmedValue = value.toString().trim();
		if(trimmedValue.length() == 0) {
			return matchFound;
		}

		// Length and prefix are judged on the cleaned number, while the parent check receives the
		// original value.
		String cleanCCNumber = getCleanCCNumber(trimmedValue);
		// Accepted 14-digit prefixes are 36, 38 and 300 to 305, so 30612345678901 is rejected
		// before the parent check.
		if(cleanCCNumber.length() == 14
				&& (	cleanCCNumber.startsWith("36")
						|| cleanCCNumber.startsWith("38")
						|| cleanCCNumber.startsWith("300")
						|| cleanCCNumber.startsWith("301")
						|| cleanCCNumber.startsWith("302")
						|| cleanCCNumber.startsWith("303")
						|| cleanCCNumber.startsWith("304")
						|| cleanCCNumber.startsWith("305") )) {
			matchFound = super.matchValue(value);
		}
		else if(cleanCCNumber.length() == 16) {
			// 16-digit numbers need prefix 54 or 55.
			if( cleanCCNumber.startsWith("54") || cleanCCNumber.startsWith("55")) {
				matchFound = super.matchValue(value);
			}
		}
		
		return matchFound;
	}
}
