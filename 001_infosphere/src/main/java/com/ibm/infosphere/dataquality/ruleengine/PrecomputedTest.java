package com.ibm.infosphere.dataquality.ruleengine;

import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;

import java.util.Map;

/**
 * Like Test, but it also receives the engine, the invoking expression and the precomputed values.
 */
public interface PrecomputedTest extends AbstractTest {

	/*
	 * @param paramComparator is non-nullable. paramExpected is nullable when
	 * dealing with unary tests for instance (tests not requiring to have value
	 * to compare against). Otherwise the value is non-nullable.
	 */
	public boolean evaluate(DataQualityRuleEngine dataQualityRuleEngine, DataRuleExpression invoker,
			Object paramComparator, Object paramExpected, Map<String, Object> precomputedValues);

}
