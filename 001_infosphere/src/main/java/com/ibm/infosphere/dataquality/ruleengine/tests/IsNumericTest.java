/*
 * Treats a value as numeric if it is a Number, if its trimmed text parses as an ICU BigDecimal, or
 * failing that if any number format of an engine built once per instance returns non-null from
 * parse; null is never numeric.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.icu.math.BigDecimal;
import com.ibm.infosphere.columnanalysis.InferredNumberFormat;
import com.ibm.infosphere.columnanalysis.InferredTypeEngine;
import com.ibm.infosphere.dataquality.ruleengine.Test;

public class IsNumericTest implements Test {

	private static final long serialVersionUID = 1L;

	private InferredTypeEngine inferredTypeEngine = new InferredTypeEngine();

	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		if (leftValue == null) {
			return false;
		}
		else if (leftValue instanceof Number) {
			return true;
		}
		else {
			// Trimming lets " 12.5 " pass the BigDecimal check as "12.5".
			String valueAsString = leftValue.toString().trim();
			// First, try to convert it to a BigDecimal
			try {
				new BigDecimal(valueAsString);
				return true;
			}
			catch (NumberFormatException nfe) {
				// if it failed, iterate on the available InferredNumberFormat
				// of the InferredTypeEngine
				for (InferredNumberFormat format : inferredTypeEngine.getNumberFormats()) {
					if (format.parse(valueAsString) != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
