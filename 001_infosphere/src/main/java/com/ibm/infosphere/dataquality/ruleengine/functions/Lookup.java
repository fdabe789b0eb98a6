/*
 * The result is whatever the engine's getPrecomputedValueForExpression returns for this expression
 * and the values map; this class computes nothing itself.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.PrecomputedFunction;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Precomputed function to look up a value.
 * 
 */
public class Lookup implements PrecomputedFunction {
  private static final long serialVersionUID = 1L;    

  @Override
  public Object evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression dataRuleExpression, Object[] parameters, Map<String, Object> values) {
    return dataQualityRuleEngine.getPrecomputedValueForExpression(dataRuleExpression, values);
  }
}
