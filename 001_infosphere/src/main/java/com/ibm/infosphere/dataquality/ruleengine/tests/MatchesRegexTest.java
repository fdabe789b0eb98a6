/*
 * Tests whether a regular expression finds a match anywhere in a String value, reusing compiled
 * patterns cached per instance under their source text. The cache evicts in insertion order past
 * 1000 entries, and invalid expressions return false and are logged once each until 10000 distinct
 * ones have been recorded.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchesRegexTest implements Test {

	private static final long serialVersionUID = 1L;

	public static final Logger LOGGER = LoggerFactory.getLogger(MatchesRegexTest.class);

	private static final int MAX_NB_OF_CACHED_REGEXES = 1000;

	private static final int MAX_NB_OF_CACHED_INVALID_REGEXES = 10000;

	private Map<String, Pattern> compiledPatterns = new HashMap<String, Pattern>();

	/**
	 * Insertion-ordered keys; hits do not reorder them, so index 0 holds the oldest entry still
	 * cached.
	 */
	private List<String> cachedRegexes = new ArrayList<String>();

	private Set<String> invalidRegexes = new HashSet<String>();

	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		// If both String parameters are now defined
		if ((leftValue instanceof String) && (rightValue instanceof String)) {
			String valueToTest = (String) leftValue;
			String regex = (String) rightValue;
			Pattern pattern = compiledPatterns.get(regex);
			if (pattern == null) {
				try {
					pattern = Pattern.compile(regex);
					compiledPatterns.put(regex, pattern);
					cachedRegexes.add(regex);
					if (cachedRegexes.size() > MAX_NB_OF_CACHED_REGEXES) {
						String oldestRegex = cachedRegexes.get(0);
						cachedRegexes.remove(0);
						compiledPatterns.remove(oldestRegex);
					}
				}
				catch (PatternSyntaxException pse) {
					if (invalidRegexes.size() < MAX_NB_OF_CACHED_INVALID_REGEXES) {
						if (invalidRegexes.add(regex)) {
							LOGGER.error("Invalid Regular Expression :\"" + regex + "\"");
						}
					}
					// Invalid expressions are never cached, so each call recompiles and fails
					// again.
					return false;
				}
			}
			// find accepts a partial match, so "\d+" is true for "abc123"; anchors are needed to
			// test the whole value.
			return pattern.matcher(valueToTest).find();
		}
		return false;
	}

}
