/*
 * Returns the first n characters of a value's text, where n is a numeric second parameter; a null
 * parameter or a negative n gives null, and a non-numeric n throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Scalar function to extract the n left-most characters.
 * 
 */
public class Left  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 2) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The left function requires 2 parameters.");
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
      // intValue truncates fractions, so 2.9 takes 2 characters.
      int n = ((Number)param2).intValue();
      if (n < 0) {
        return null;
      }
      String str = val.toString();
      // An n at or beyond the length returns the whole text instead of overrunning substring, so
      // "abc" with 5 gives "abc".
      if (n >= str.length()) {
        return str;
      }
      return str.substring(0, n);
    }
    throw new IllegalArgumentException("Invalid parameter: " + param2 + ". The left function requires as number as second parameter.");
  }
}
