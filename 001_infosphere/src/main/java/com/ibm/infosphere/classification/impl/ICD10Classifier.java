/*
 * Recognises codes whose first three characters are a letter other than T, W, X or Y followed by
 * two digits. Anything after those three characters must be a dot followed by one or two digits.
 * Values are trimmed and uppercased first, so J45 and j45.91 match while J459 does not.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Pattern;

public class ICD10Classifier implements ValueBasedClassifier {
	
	private static final long serialVersionUID = -603829679743038591L;
	private static final String MAIN_PATTERN = "^[A-Z&&[^TWXY]]\\d{2}$";
	private static final String SUB_PATTERN = "^\\.\\d(\\d)?$";	// one or two digits
	private static final Pattern valueMainPattern = Pattern.compile(MAIN_PATTERN);
	private static final Pattern valueSubPattern = Pattern.compile(SUB_PATTERN);
	
	/**
	 * @param value the value to classify
	 * @return true if the value is an ICD10 code, otherwise return false
	 */
	@Override
	public boolean matchValue(Object value) {
		boolean isICD10 = false;
		
		if (value == null)	
			isICD10 = false;
		else {
			String valueStringForm = value.toString().trim().toUpperCase();
			
			// Values shorter than three characters fall through to the last branch and never
			// match.
			if (valueStringForm.length() == 3){
				isICD10 = valueMainPattern.matcher(valueStringForm).find();
			} else if (valueStringForm.length() > 3) {
				isICD10 = valueMainPattern.matcher(valueStringForm.substring(0, 3)).find();
				isICD10 = isICD10 && valueSubPattern.matcher(valueStringForm.substring(3)).find();
			} else {
				isICD10 = false;
			}		
		}
		
		return isICD10;
	}

}
