/*
 * Surrounds a value's text with spaces: the second parameter gives the number placed before it and
 * the third the number placed after. Each count must be a number. A null value, a null count or a
 * negative count yields null, and a non-numeric count throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Scalar function to pad a string.
 * 
 */
public class Pad  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 3) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The pad function requires 3 parameters.");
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
      // The third parameter is checked only after the second has passed, so a non-numeric second
      // parameter throws even when the third is null.
      Object param3 = parameters[2];
      if (param3 == null) {
        return null;
      }
      if (param3 instanceof Number) {
        int m = ((Number)param3).intValue();
        if (m < 0) {
          return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < n ; ++i) {
          sb.append(' ');
        }
        sb.append(val.toString());
        for (int i = 0 ; i < m ; ++i) {
          sb.append(' ');
        }
        // For example, "x" with 2 and 1 gives "  x ", four characters long; intValue truncates
        // fractional counts.
        return sb.toString();
      }
      else {
        throw new IllegalArgumentException("Invalid parameter: " + param3 + ". The pad function requires as number as third parameter.");
      }
    }
    throw new IllegalArgumentException("Invalid parameter: " + param2 + ". The pad function requires as number as second parameter.");
  }
}
