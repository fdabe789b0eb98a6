package com.ibm.infosphere.classification.impl;

/**
 * <p>
 * Classifier for Japan Credit Cards (JCB). 
 * </p> 
 *  
 * For 16-digit numbers starting with 35, the third and fourth digits must be
 * between 28 and 89; 15-digit numbers must start with 2131 or 1800. In addition,
 * the credit card verification of the super class is applied.
 */
public class JapanCBClassifier extends CreditCardClassifier{

	private static final long serialVersionUID = 1L;

	@Override
	public boolean matchValue(Object value) {
		boolean matchFound = false;
		
		if (value == null)
			return matchFound;
		
		String trimmedValue = value.toString().trim();
		
		if (trimmedValue.length() == 0)
			return matchFound;
		
		String cleanCCNumber = getCleanCCNumber(trimmedValue);

		if (cleanCCNumber.length() == 16 && cleanCCNumber.startsWith("35")){
			// Characters three and four as a number, so "3528..." passes and "3590..." is
			// rejected.
			int thirdAndForthDigitOfJCB = Integer.parseInt(cleanCCNumber
					.substring(2, 4));
			if (thirdAndForthDigitOfJCB >= 28 && thirdAndForthDigitOfJCB <= 89){
				// The prefix checks use the cleaned number, but the superclass receives the
				// trimmed original.
				return matchFound = super.matchValue(trimmedValue);
			} else
				return false;
		} else if (cleanCCNumber.length() == 15
				&& (cleanCCNumber.startsWith("2131") || cleanCCNumber
						.startsWith("1800"))) {
			// Other lengths and prefixes stay false without calling the superclass.
			matchFound = super.matchValue(trimmedValue);
		}
		
		return matchFound;
	}

}
