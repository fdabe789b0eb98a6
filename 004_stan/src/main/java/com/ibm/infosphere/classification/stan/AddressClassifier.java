package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Value based classifier for Address values. 
 */
public class AddressClassifier extends PatternClassifier {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The list of built-in patterns for this data class. 
	 */
	private static final List<String> addressPatterns = Arrays.asList("^[\\^><@].{1,3}(T|TD)([#U][\\^<>@I])?$", "^[\\^><](D?)HT[\\^<>I](D?)([#U][\\^<>@I])?$" , ".{1,4}[BR][\\^<>I]$");
	/**
	 * The filter regex for this data class.  
	 */
	private static final String filterRegex = "[^\\s]+[\\s]+[^\\s]+";

	private Pattern filterPattern = null;
	
	 public AddressClassifier() {
		filterPattern = Pattern.compile(filterRegex);
	 }
	
	/**
	 *Get the list of built-in patterns for this data class.
	 */
	@Override
	protected List<String> getDomainPatterns() {
		// Called from the superclass constructor before filterPattern is set, so it may return
		// only static data.
		return addressPatterns;
	}
	/**
	 * @return the name of the rule set
	 */
	@Override
	protected String getRuleSetName() {
		return "ACLASS";
	}
	/**
	 * Check to see if the value matches the filter regex for this data class.  
	 * @param value the value to check.
	 * @return a boolean indicating if a match occurred or not. 
	 */
	@Override
	protected boolean matchFilter(String value) {
		// find() needs just two whitespace-separated tokens somewhere: "12 Main" passes, "Main" is
		// rejected before the rule set is called.
		return filterPattern.matcher(value).find();
	}
	
	
} 
// End AddressClassifier
