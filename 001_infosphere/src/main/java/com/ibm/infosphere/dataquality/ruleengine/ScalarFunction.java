package com.ibm.infosphere.dataquality.ruleengine;

/**
 * Represents a scalar function evaluated on the values of its parameters
 *
 */
public interface ScalarFunction extends AbstractFunction{

	/*
	 * Evaluates the function. arrayVals : values corresponding to the
	 * different parameters of the function. Some values can be null.
	 */
	public Object evaluate(Object[] arrayVals);

}
