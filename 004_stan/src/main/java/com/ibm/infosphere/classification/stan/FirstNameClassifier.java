package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Value based classifier for First Name values. 
 */
public class FirstNameClassifier extends PatternClassifier
{
	private static final long serialVersionUID = 1L;
	/**
	 * The list of built-in patterns for this data class. 
	 */
	private static final List<String> firstNamePatterns = Arrays.asList("F", "F F", "F-F", "F B", "F-B", "B", "B B", "B-B", "B F", "B-F");
	/**
	 * The filter regex for this data class.  
	 */
	private static final String filterRegex = "\\D+";
	
	private Pattern filterPattern = null;
	
	public FirstNameClassifier(){
		filterPattern = Pattern.compile(filterRegex);
	}
	
	/**
	 *Get the list of built-in patterns for this data class.
	 */
	@Override
	protected List<String> getDomainPatterns() {
		// These patterns have no wildcards, so the classified pattern must equal one entry
		// exactly, e.g. "F F" but not "F F F".
		return firstNamePatterns;
	}

	/**
	 * @return the name of the rule set
	 */
	@Override
	protected String getRuleSetName() {
		return "NCLASS";
	}
	/**
	 * Check to see if the value matches the filter regex for this data class.  
	 * @param value the value to check.
	 * @return a boolean indicating if a match occurred or not. 
	 */
	@Override
	protected boolean matchFilter(String value){
		// matches() requires the whole trimmed value to be free of digits: "Anne" passes, "Anne2"
		// fails.
		return filterPattern.matcher(value).matches();
	}
	

} 
// End FirstNameClassifier
