package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Represents a test for the IsUnique test condition.
 * 
 */
public class UniqueTest implements PrecomputedTest {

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
		// No reference value is read: uniqueness means the precomputed count for this expression
		// is exactly one.
		Object actualCount = dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
		// Check that the actual count value is useable
		if (!(actualCount instanceof Number)) {
			// A missing or non-numeric count makes the value not unique.
			return false;
		}

		// Check whether the actual count equals 1
		if (((Number) actualCount).intValue() == 1) {
			// intValue() truncates, so a count of 1.5 would also pass.
			return true;
		}
		return false;
	}

}
