/*
 * Count function whose result is not evaluated here: the engine looks up the value precomputed for
 * the invoking expression in the given map, and the arguments are ignored.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedFunction;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

public class Count implements PrecomputedFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression invoker, Object[] arrayVals,
			Map<String, Object> precomputedValues) {
		return dataQualityRuleEngine.getPrecomputedValueForExpression(invoker, precomputedValues);
	}

}
