/*
 * Narrows the inherited credit-card check to Visa. The number, cleaned by getCleanCCNumber, must
 * start with 4 and have 13 or 16 characters. Only then does the parent's matchValue decide.
 */
package com.ibm.infosphere.classification.impl;

public class VisaClassifier extends CreditCardClassifier {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean matchValue(Object value) {

		boolean matchFound = false;

		if (value == null) {
			return matchFound;
		}

		String valueAsString = value.toString().trim();

		if (valueAsString.length() == 0) {
			return matchFound;
		}

		String cleanCCNumber = getCleanCCNumber(valueAsString);

		// valid visa cc must begin with 4 and have length 16 or 13
		if ((cleanCCNumber.length() == 16 || cleanCCNumber.length() == 13) && cleanCCNumber.startsWith("4")) {
			// The parent receives the trimmed original text, not the cleaned number.
			matchFound = super.matchValue(valueAsString);
		}
		return matchFound;
	}

}
