package com.ibm.infosphere.dataquality.ruleengine;

/**
 * A cell-level comparison of a value against an optional expected value.
 */
public interface Test extends AbstractTest {

	/*
	 * @param paramComparator is non-nullable. paramExpected is nullable when
	 * dealing with unary tests for instance (tests not requiring to have value
	 * to compare against). Otherwise the value is non-nullable.
	 */
	public boolean evaluate(Object paramComparator, Object paramExpected);

}
