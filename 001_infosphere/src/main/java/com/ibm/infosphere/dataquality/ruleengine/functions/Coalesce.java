/*
 * Scalar function returning the first argument unless it is null, in which case the second.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Coalesce implements ScalarFunction {

	private static final long serialVersionUID = 1L;

	public static final Logger LOGGER = LoggerFactory.getLogger(Coalesce.class);

	@Override
	public Object evaluate(Object[] arrayVals) {
		// A wrong argument count is logged and yields null instead of throwing; two null arguments
		// also yield null.
		if (arrayVals.length != 2) {
			LOGGER.error("Wrong number of parameters " + arrayVals.length + ". The coalesce function requires 2 parameters.");
			return null;
		}
		Object result = arrayVals[0];
		if (result == null) {
			result = arrayVals[1];
		}
		return result;
	}

}
