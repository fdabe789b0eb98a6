package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

/**
 * Test that returns true when leftValue (first operand) contains rightValue (second operand)
 * 
 *
 */
public class ContainsTest implements Test {
	
	private static final long serialVersionUID = 1L;

	public ContainsTest() {}
	
	/**
	 * Only two String operands are compared, case-sensitively. A null or any other type gives
	 * false. An empty right string matches any left string.
	 */
	public boolean evaluate(Object leftValue, Object rightValue) {
		// supports string operators only
		if(leftValue instanceof String && rightValue instanceof String) {
			return ((String)leftValue).contains((String)rightValue);
		}
		
		return false;
	}
}
