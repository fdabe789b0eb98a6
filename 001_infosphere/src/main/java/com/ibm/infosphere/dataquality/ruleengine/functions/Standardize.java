/*
 * Computes a z-score for one value: it borrows the Function node of the rule expression, renames
 * it to avg and then stddev so the engine returns those column statistics, puts the original name
 * back, and returns (value - avg) / stddev as a Double.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedFunction;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.Function;

import java.util.Map;

/**
 * Add support for the STANDARDIZE column function
 *
 */
public class Standardize implements PrecomputedFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(DataQualityRuleEngine dataQualityRuleEngine,
			DataRuleExpression dataRuleExpression, Object[] parameters, Map<String, Object> values) {
		//Evaluate Standardize(col_name) as (col_name - avg(col_name))/stddev(col_name)
		
		if (!(dataRuleExpression instanceof Function)) {
			return null;
		}
		
		Function function = (Function) dataRuleExpression;
		
		//Compute average
		String originalFunctionName = function.getFunctionName();
		// Each rename must come before its lookup and be undone afterwards, because the engine is
		// asked about this same node object both times.
		function.setFunctionName("avg");
		
		Number avg = (Number) dataQualityRuleEngine
				.getPrecomputedValueForExpression(function, values);
		
		//Compute standard deviation
		function.setFunctionName("stddev");
		Number stddev = (Number) dataQualityRuleEngine
				.getPrecomputedValueForExpression(function, values);
		
		//Resetting original function name to preserve case 
		function.setFunctionName(originalFunctionName);
		
		//Performing the standardization
		Number valueToStandardize = (Number) parameters[0];
		// Any missing input or a zero deviation gives null instead of a division; for example,
		// value 12, avg 10 and stddev 4 give (12 - 10) / 4 = 0.5.
		if (avg == null || stddev == null || valueToStandardize == null || stddev.doubleValue() == 0)
			return null;

		Double result = (valueToStandardize.doubleValue() - avg.doubleValue())/stddev.doubleValue();
		return result;
	}

}
