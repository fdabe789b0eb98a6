/*
 * Returns the exact negation of a per-instance EqualityTest for the same two values.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

public class NotEqualTest implements Test {

	private static final long serialVersionUID = 1L;

	private EqualityTest equalsTest = new EqualityTest();

	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		return !equalsTest.evaluate(leftValue, rightValue);
	}

}
