/*
 * Classifies a value by searching its trimmed text for the pattern compiled in
 * initializeRegularExpression, and rejects every value until a non-empty expression has been set.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexClassifier implements ValueBasedClassifier {
	private static final long serialVersionUID = 1L;

	private Pattern pattern = null;

	@Override
	public boolean matchValue(Object value) {
		if ( (value == null) ||  pattern == null) {
			return false;
		}			
		Matcher matcher = pattern.matcher(value.toString().trim());
		// find() accepts a match anywhere in the text, so an expression must be anchored with ^
		// and $ to require the whole value to match.
		return (matcher.find());
	}	
	public void initializeRegularExpression(String newRegex){
		if ( newRegex == null || newRegex.isEmpty() || newRegex == "" ) {
			return;
		}
		pattern= Pattern.compile(newRegex);
	}
}
