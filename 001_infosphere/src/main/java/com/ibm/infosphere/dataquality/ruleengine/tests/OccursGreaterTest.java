/*
 * Like the greater-or-equal occurrence test but strict: the precomputed count for the expression
 * must exceed the right value after both are truncated by intValue, so a count of 3 against 3
 * fails. A non-Number on either side gives false.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

public class OccursGreaterTest implements PrecomputedTest {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression dataRuleExpression,
			Object leftValue, Object rightValue, Map<String, Object> values) {
		// If the right hand value is not a Number, return false
		if (!(rightValue instanceof Number)) {
			return false;
		}
		Number referenceCount = ((Number) rightValue);
		Object actualCount = dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
		if (!(actualCount instanceof Number)) {
			return false;
		}
		if (((Number) actualCount).intValue() > referenceCount.intValue()) {
			return true;
		}
		return false;
	}
}
