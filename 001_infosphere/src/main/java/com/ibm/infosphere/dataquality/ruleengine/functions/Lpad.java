/*
 * Prefixes a value's text with a given number of spaces. The second parameter must be a number: a
 * null value, a null count or a negative count gives null, and a non-numeric count throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Scalar function to left pad a string.
 * 
 */
public class Lpad  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 2) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The rpad function requires 2 parameters.");
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    Object param2 = parameters[1];
    if (param2 == null) {
      return null;
    }
    if (param2 instanceof Number) {
      // The count is the number of spaces added, not a target width, so "ab" with 3 gives "   ab";
      // intValue truncates fractional counts.
      int n = ((Number)param2).intValue();
      if (n < 0) {
        return null;
      }
      StringBuffer sb = new StringBuffer();
      for (int i = 0 ; i < n ; ++i) {
        sb.append(' ');
      }
      sb.append(val.toString());
      return sb.toString();
    }
    throw new IllegalArgumentException("Invalid parameter: " + param2 + ". The rpad function requires as number as second parameter.");
  }
}
