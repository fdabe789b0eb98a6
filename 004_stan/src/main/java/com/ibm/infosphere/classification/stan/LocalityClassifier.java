package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;

/**
 * Value based classifier for Locality values. 
 */
public class LocalityClassifier extends PatternClassifier {
	
	/**
	 * The list of built-in patterns for this data class. 
	 */
	private static final List<String> localityPatterns = Arrays.asList("^C$");

	/**
	 *Get the list of built-in patterns for this data class.
	 */
	@Override
	protected List<String> getDomainPatterns() {
		// No filter is overridden, so every non-empty trimmed value is classified; only the
		// pattern exactly "C" is accepted.
		return localityPatterns;
	}
	
	/**
	 * @return the name of the rule set
	 */
	@Override
	protected String getRuleSetName() {
		return "CCLASS";
	}
	
	 
}

// End LocalityClassifier
