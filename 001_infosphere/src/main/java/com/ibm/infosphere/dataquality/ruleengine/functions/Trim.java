/*
 * Returns the string form of its one argument with leading and trailing characters up to the space
 * character removed, as String.trim does; null stays null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

public class Trim implements ScalarFunction {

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
		
		return val.toString().trim();
	}

}
