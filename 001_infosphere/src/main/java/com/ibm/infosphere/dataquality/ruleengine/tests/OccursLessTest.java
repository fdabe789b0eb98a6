package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Represents a test for the occurs less count condition.
 *
 */
public class OccursLessTest implements PrecomputedTest {

	/**
	 * The serial UID.
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest#evaluate(com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine , com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression, java.lang.Object, java.lang.Object, java.util.Map)
	 */
	@Override
	public boolean evaluate(DataQualityRuleEngine dataQualityRuleEngine,
	        DataRuleExpression dataRuleExpression, Object leftValue, Object rightValue, Map<String, Object> values) {
		// Check that the reference count value is useable
		if (!(rightValue instanceof Number)) {
			// A null or non-numeric reference count makes the condition false rather than causing
			// a ClassCastException.
			return false;
		}
		Number referenceCount = (Number) rightValue;
		
		Object actualCount = dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
		// Check that the actual count value is useable
		if (!(actualCount instanceof Number)) {
			// Without a numeric precomputed count for this expression the test is false.
			return false;
		}
		
		// Check whether the actual count is less than the reference count
		if (((Number) actualCount).intValue() < referenceCount.intValue()) {
			// Comparison uses int-truncated values: an actual count of 2.5 against a reference of
			// 3 compares 2 < 3 and passes.
			return true;
		}
		return false;
	}

}
