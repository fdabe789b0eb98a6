package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

/**
 * Tests existence of value in the column (existence of any value means it doesn't equal null). 
 * The first operand is the column name and the second operand will not be used.
 * 
 *
 */
public class ExistsTest implements Test {
	
	private static final long serialVersionUID = 1L;

	public ExistsTest() {}
	
	/**
	 * This test just checks if the given value is not null and returns true in such case.
	 */
	public boolean evaluate(Object leftValue, Object rightValue) {
		// Only leftValue is checked and rightValue is ignored. Any non-null value counts as
		// existing, including an empty string.
		if(leftValue!=null) {
			return true;
		}
		
		return false;
	}
}
