package com.ibm.infosphere.classification.stan;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Value based classifier for Name values. 
 */
public class NameClassifier extends PatternClassifier {

	private static final long serialVersionUID = 1L;
	/**
	 * The list of built-in patterns for this data class. 
	 */
	private static final List<String> namePatterns = Arrays.asList("^P?[FB]([FI\\+BN]{1,2})?(L{1,2})?[\\+BNF](-[\\+BNF])?G?S?$", "^P?[FB]([FI\\+BN]{1,2})?(L{1,2})?[FB]G?S?$", 
			"^P?[\\+BN]([FI\\+BN]{1,2})?(L{1,2})?[FB]G?S?$", "^P?[\\+BN][IFB](L{1,2})?[\\+BN]G?S?$", "^P?(I{1,2})(L{1,2})?[\\+BNF]G?S?");
	/**
	 * The filter regex for this data class.  
	 */
	private static final String filterRegex = "\\D+";

	private Pattern filterPattern = null;
	
	 public NameClassifier() {
		 filterPattern = Pattern.compile(filterRegex);
	 }

	 /**
	  *Get the list of built-in patterns for this data class.
	  */
	@Override
	protected List<String> getDomainPatterns() {
		// The last pattern has no trailing "$", but matchValue uses matches(), so every pattern
		// still has to cover the whole classified string.
		return namePatterns;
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
		// The whole value must be digit-free: "Mary Ann Lee" passes, "Lee 2" is rejected without
		// calling the rule set.
		return filterPattern.matcher(value).matches();
	}
	
} // End NameClassifier
