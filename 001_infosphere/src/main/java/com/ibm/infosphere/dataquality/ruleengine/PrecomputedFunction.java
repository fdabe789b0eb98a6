/*
 * Contract for functions that return a value computed beforehand, receiving the engine, the
 * calling expression, its parameters and a precomputed-value map.
 */
package com.ibm.infosphere.dataquality.ruleengine;

import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

public interface PrecomputedFunction extends AbstractFunction {

	public Object evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression invoker,
			Object[] parameters, Map<String, Object> precomputedValues);

}
