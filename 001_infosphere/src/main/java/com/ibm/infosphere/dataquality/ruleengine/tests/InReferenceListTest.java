package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

/**
 * Test that returns true when list of values (right operand) contains leftValue (left operand)
 * 
 *
 */
public class InReferenceListTest implements Test {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Membership uses EqualityTest, so 2 matches 2.00 and null matches a null element.
	 */
	private EqualityTest equalityTest = new EqualityTest();

	public InReferenceListTest() {}
	
	public boolean evaluate(Object leftValue, Object rightValue) {
		// A right operand that is not an object array, including null, gives false. An empty array
		// also gives false.
		if(!(rightValue instanceof Object[])) {
			return false;
		}
		
		Object[] refList = (Object[])rightValue;
		for (Object refElem : refList) {
			if(equalityTest.evaluate(leftValue, refElem)) {
				return true;
			}
		}
		
		return false;
	}
}
