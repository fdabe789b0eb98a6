/*
 * Returns the engine's precomputed value for this expression from
 * getPrecomputedValueForExpression, given the values map, and computes nothing itself; the result
 * is returned unchanged.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedFunction;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Precomputed function to get the occurrences of a value.
 * 
 */
public class Occurrences implements PrecomputedFunction {
  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression dataRuleExpression, Object[] parameters, Map<String, Object> values) {
    return dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
  }
}
