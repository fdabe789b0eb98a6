package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Value based classifier for Last Name values. 
 */
public class LastNameClassifier extends PatternClassifier
{
	private static final long serialVersionUID = 1L;
	/**
	 * The list of built-in patterns for this data class. 
	 */
	private static final List<String> lastNamePatterns = Arrays.asList("N", "N N", "N-N", "N B", "N-B", "B", "B B", "B F", "B-F");
	/**
	 * The filter regex for this data class.  
	 */
	private static final String filterRegex = "\\D+";
	
	private Pattern filterPattern = null;
	
	public LastNameClassifier(){
		filterPattern = Pattern.compile(filterRegex);
	}
	
	/**
	 *Get the list of built-in patterns for this data class.
	 */
	@Override
	protected List<String> getDomainPatterns() {
		// Each entry must equal the full classified pattern, since matching uses matches().
		return lastNamePatterns;
	}
	
	/**
	 * @return the name of the rule set
	 */
	@Override
	protected String getRuleSetName() {
		// Same rule set as the first name and name classifiers; only the accepted patterns differ.
		return "NCLASS";
	}
	/**
	 * Check to see if the value matches the filter regex for this data class.  
	 * @param value the value to check.
	 * @return a boolean indicating if a match occurred or not. 
	 */
	@Override
	protected boolean matchFilter(String value){
		// The whole value must contain no digit; "Smith 3" is rejected before classification.
		return filterPattern.matcher(value).matches();
	}
	
} 
// End LastNameClassifier
