/*
 * Returns the standard deviation by handing the expression itself and the current row values to
 * the engine's precomputed-value lookup; no arithmetic happens here and the parameters are not
 * read.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedFunction;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

public class Stddev implements PrecomputedFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate( DataQualityRuleEngine dataQualityRuleEngine,
			DataRuleExpression dataRuleExpression, Object[] parameters, Map<String, Object> values)
	{
		return dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
	}

}
