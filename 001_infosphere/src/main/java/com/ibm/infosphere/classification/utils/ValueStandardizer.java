/*
 * Declares one operation mapping a set of strings to standardized strings.
 */
package com.ibm.infosphere.classification.utils;

import java.util.Set;

public interface ValueStandardizer {
	
	public Set<String> standardize(Set<String> values);

}
