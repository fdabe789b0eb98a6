package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Value based classifier for Area values. 
 */
public class AreaClassifier extends PatternClassifier
{
	private static final long serialVersionUID = 1L;
	/**
	 * The list of built-in patterns for this data class. 
	 */
	private static final List<String> areaPatterns = Arrays.asList("^.{1,4}[ST]\\^(-\\^)?C?$", "MM\\^(-\\^)?C?");
	/**
	 * The filter regex for this data class.  
	 */
	private static final String filterRegex = "[^\\s,]+[\\s,]+[^\\s,]+[\\s,]+[^\\s,]+";
	
	private Pattern filterPattern = null;
	
	public AreaClassifier(){
		filterPattern = Pattern.compile(filterRegex);
	}
	
	/**
	 *Get the list of built-in patterns for this data class.
	 */
	@Override
	protected List<String> getDomainPatterns() {
		return areaPatterns;
	}

	/**
	 * @return the name of the rule set
	 */
	@Override
	protected String getRuleSetName() {
		// Looked up in the service catalog when the classifier is constructed.
		return "RCLASS";
	}
	/**
	 * Check to see if the value matches the filter regex for this data class.  
	 * @param value the value to check.
	 * @return a boolean indicating if a match occurred or not. 
	 */
	@Override
	protected boolean matchFilter(String value){
		// Needs three tokens separated by whitespace or commas: "Austin, TX 78701" passes, "Austin
		// TX" does not, so such values never reach the rule set.
		return filterPattern.matcher(value).find();
	}

} 
// End AreaClassifier
