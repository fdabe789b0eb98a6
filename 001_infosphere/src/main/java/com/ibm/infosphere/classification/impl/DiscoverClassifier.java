package com.ibm.infosphere.classification.impl;

/**
 * Checks the column to see if it contains Discover cards numbers.
 * 
 * Matches if it is a valid credit card number and has a prefix of 6011, 622, 644, 645, 646, 647, 648, 649, 65.
 */
public class DiscoverClassifier extends CreditCardClassifier {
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
		
		String cleanCCNumber = getCleanCCNumber(trimmedValue);
		// Only 16-digit numbers qualify. The 60 range needs the full 6011 prefix, so 6012... is
		// rejected, while anything starting 65 reaches the parent check.
		if(cleanCCNumber.length() == 16
				&& ( cleanCCNumber.startsWith("6011")
						|| cleanCCNumber.startsWith("622")
						|| cleanCCNumber.startsWith("644")
						|| cleanCCNumber.startsWith("645")
						|| cleanCCNumber.startsWith("646")
						|| cleanCCNumber.startsWith("647")
						|| cleanCCNumber.startsWith("648")
						|| cleanCCNumber.startsWith("649")
						|| cleanCCNumber.startsWith("65") )) {
			// Validated on the trimmed string.
			matchFound = super.matchValue(trimmedValue);
		}
		return matchFound;
	}
	
}
