/*
 * Lower-cases the text form of any non-null parameter, so numbers and dates go through toString
 * first; null yields null.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

/**
 * Scalar function to lower case.
 * 
 */
public class Lcase  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The ucase function requires only 1 parameter.");
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    // toLowerCase() with no argument follows the JVM's default locale.
    return val.toString().toLowerCase();
  }
}
