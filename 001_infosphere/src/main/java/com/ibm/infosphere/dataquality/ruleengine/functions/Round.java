/*
 * Rounds a number to a given count of decimals, 0 by default, with halves going away from zero.
 * The result is a Double, except when the count is above 8. A wrong parameter count is logged and
 * gives null, as does a null or non-numeric value.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scalar function to calculate the round of a number.
 * 
 */
public class Round  implements ScalarFunction {

  private static final long serialVersionUID = 1L;
  public static final Logger LOGGER = LoggerFactory.getLogger(Round.class);

  @SuppressWarnings("null")
  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1 && parameters.length != 2) {
      LOGGER.error("Wrong number of parameters " + parameters.length + ". The round function requires 1 or 2 parameters.");
      return null;
    }
    Object paramValue = parameters[0];
    if (paramValue == null) {
      return null;
    }
    int nbDecimals = 0;
    if (parameters.length > 1) {
      Object secondParamValue = parameters[1];
      if (secondParamValue == null) {
        nbDecimals = 0;
      }
      // A non-numeric second parameter leaves the count at 0.
      if (secondParamValue instanceof Number) {
        nbDecimals = ((Number)secondParamValue).intValue();
        // use rounding till 8 decimals
        if (nbDecimals > 8) {
          // A count above 8 returns the first parameter unchanged, keeping its original type.
          return paramValue;
        }
      }
    }
    if (paramValue instanceof Number) {
        // Scaling by 10 to the power of the count turns decimal rounding into whole-number
        // rounding; a count of 1 scales 1.25 to 12.5.
        double multiplier = Math.pow(10, nbDecimals);
        double value = ((Number)paramValue).doubleValue() * multiplier;
        // A negative scaled value is made positive and the multiplier negated, so rounding works
        // on the magnitude and the final division restores the sign: -12.5 rounds to 13, then 13 /
        // -10 gives -1.3.
        if (value < 0) {
          value = -value;
          multiplier = -multiplier;
        }
        double intPart = Math.floor (value);
        double fracPart = value - intPart;
        if (fracPart < 0) {
          fracPart = -fracPart;
        }
        if (fracPart < 0.5) {
          return ((long) Math.floor(value)) / multiplier;
        }
        else {
          // A fraction of 0.5 or more rounds up, so 12.5 becomes 13 and 1.25 with one decimal
          // returns 1.3.
          return ((long)Math.ceil (value)) / multiplier;
        }
    }
    return null;
  }
}
