/*
 * Computes e raised to a numeric parameter in double precision and returns the result as a
 * BigDecimal; a wrong parameter count or a non-numeric value is logged and yields null rather than
 * throwing.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scalar function to calculate exponential.
 * 
 */
public class Exp  implements ScalarFunction {

  private static final long serialVersionUID = 1L;
  public static final Logger LOGGER = LoggerFactory.getLogger(Exp.class);
  
  @SuppressWarnings("null")
  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1) {
      LOGGER.error("Wrong number of parameters " + parameters.length + ". The exp function requires only 1 parameter.");
      return null;
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    if (val instanceof BigDecimal) {
        double result = Math.exp(((BigDecimal)val).doubleValue());
        // BigDecimal cannot hold NaN or infinity, so such results are returned as a boxed Double;
        // for example, exp of 1000 overflows to infinity.
        if (Double.isNaN(result) || Double.isInfinite(result)) {
          return result;
        }
        // The double constructor keeps the exact binary value, so exp(1) gives a long expansion
        // rather than a rounded decimal.
        return new BigDecimal (result);
    }
    if (val instanceof Number) {
      double result = Math.exp(((Number)val).doubleValue());
      if (Double.isNaN(result) || Double.isInfinite(result)) {
        return result;
      }
      return new BigDecimal (result);
    }
    LOGGER.error("Cannot apply exp function on the value " + val);
    return null;
  }
}
