/*
 * Accepts a value as an organization name when it has two whitespace-separated tokens and its
 * OCLASS pattern is at least two classes long and contains W or O.
 */
package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class OrganizationNameClassifier extends PatternClassifier{
	private static final long serialVersionUID = 1L;
	
	private static final List<String> OrganizationNamePatterns = Arrays.asList("((?=.*[WO]).{2,})");
	/**
	 * The filter regex for this data class.  
	 */
	private static final String filterRegex = "[^\\s]+[\\s]+[^\\s]+";
	
	private Pattern filterPattern = null;
	@Override
	protected String getRuleSetName() {
		return "OCLASS";
	}
	@Override
	protected List<String> getDomainPatterns() {
		return OrganizationNamePatterns;
	}
	public OrganizationNameClassifier(){
		filterPattern = Pattern.compile(filterRegex);
	}
	@Override
	protected boolean matchFilter(String value) {
		// find() needs only a token-space-token run anywhere, so "a b c" passes but a single word
		// fails.
		return filterPattern.matcher(value).find();

	}
	
	

}
