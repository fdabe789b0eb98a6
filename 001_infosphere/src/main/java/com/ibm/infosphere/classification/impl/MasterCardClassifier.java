/*
 * Accepts a value as a MasterCard number when its cleaned digit string has 16 digits and starts
 * with 51 to 55, and the trimmed value also passes the inherited credit-card check.
 */
package com.ibm.infosphere.classification.impl;

/**
 * A classifier for identifying MasterCard numbers based on value.
 */
public class MasterCardClassifier extends CreditCardClassifier
{
        private static final long serialVersionUID = 1L;
        
	@Override
	public boolean matchValue(Object fieldValue)
	{
       	    if(fieldValue == null)
		return false;

        /*
         * Trim the value
         */
	    String value = fieldValue.toString().trim();
		
	    if(value.length() == 0)
	        return false;
		
	    String digitString = getCleanCCNumber(value);

	    // The length and prefix tests run first; super receives the trimmed value, not the digit
	    // string.
	    return digitString.length() == 16 
                && (digitString.startsWith("51") 
                   || digitString.startsWith("52") 
 		   || digitString.startsWith("53")
		   || digitString.startsWith("54")
		   || digitString.startsWith("55"))
		   && super.matchValue(value);
	}
}
