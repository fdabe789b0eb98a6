package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Represents a test for the occurs count condition.
 * 
 */
public class OccursTest implements PrecomputedTest {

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
			// A null or non-numeric reference count makes the test false instead of causing a
			// ClassCastException.
			return false;
		}
		Number referenceCount = (Number) rightValue;

		Object actualCount = dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
		// Check that the actual count value is useable
		if (!(actualCount instanceof Number)) {
			// A missing or non-numeric precomputed count also makes the test false.
			return false;
		}

		// Check whether the actual count is equal to the reference count
		if (((Number) actualCount).intValue() == referenceCount.intValue()) {
			// Equality uses int-truncated values, so a reference of 4.9 matches an actual count of
			// 4.
			return true;
		}
		return false;
	}

}
