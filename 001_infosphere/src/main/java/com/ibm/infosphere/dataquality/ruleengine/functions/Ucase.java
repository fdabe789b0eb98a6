/*
 * Returns the string form of its single argument in upper case using the default locale's rules,
 * so output can vary by locale; null stays null and any other argument count throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

public class Ucase implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object evaluate(Object[] parameters) {
		//Only 1 parameters is expected
		if (parameters.length != 1) {
			throw new IllegalArgumentException("Wrong number of parameters"
					+ parameters.length
					+ ". The ucase function requires only 1 parameter.");
		}
		Object val = parameters[0];
		if (val == null)
			return null;
		
		return val.toString().toUpperCase();
	}

}
