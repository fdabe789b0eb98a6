/*
 * Returns, as a BigDecimal, the number of UTF-16 chars in a value's toString text; null yields
 * null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;

/**
 * Scalar function to calculate the length of a string.
 * 
 */
public class Len  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The len function requires only 1 parameter.");
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    // Non-string values are measured by their text, so a BigDecimal 12.50 counts as 5.
    return new BigDecimal(val.toString().length());
  }
}
