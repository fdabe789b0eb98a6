package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedTest;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Pre-computed test that returns true when the rules engine holds a precomputed value for the expression and the given row.
 * 
 *
 */
public class InReferenceColumnTest implements PrecomputedTest {
	
	private static final long serialVersionUID = 1L;

	public InReferenceColumnTest() {}
	
	/**
	 * The operand values are not used. The result depends only on whether the engine holds a
	 * non-null precomputed value for this expression and row.
	 */
	public boolean evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression expression, Object leftValue, Object rightValue, Map<String, Object> row) {
		if(dataQualityRuleEngine.getPrecomputedValueForExpression(expression, row) != null) {
			return true;
		}
		
		return false;
	}
}
