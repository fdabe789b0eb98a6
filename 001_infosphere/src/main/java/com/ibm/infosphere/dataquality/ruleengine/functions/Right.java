/*
 * Returns the last n characters of a value's text, where n is a numeric second parameter; a null
 * parameter or a negative n gives null, and a non-numeric n throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Scalar function to extract the n right-most characters.
 * 
 */
public class Right  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 2) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The right function requires 2 parameters.");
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
      int n = ((Number)param2).intValue();
      if (n < 0) {
        return null;
      }
      String str = val.toString();
      int length = str.length();
      // An n at or past the length returns the full text.
      if (n >= length) {
        return str;
      }
      // The start index is length minus n, so "abcdef" with 2 starts at 4 and gives "ef", and an n
      // of 0 gives the empty string.
      return str.substring(length - n);
    }
    throw new IllegalArgumentException("Invalid parameter: " + param2 + ". The right function requires as number as second parameter.");
  }
}
