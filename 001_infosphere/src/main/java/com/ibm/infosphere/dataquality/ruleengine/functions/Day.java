/*
 * Returns the day of the month, 1 to 31, of a java.util.Date parameter as a BigDecimal, read
 * through a Calendar in the JVM's default time zone; null yields null and any other type throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Scalar function to extract the day from a date value.
 * 
 */
public class Day  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The day function requires only 1 parameter.");
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    if (val instanceof java.util.Date) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime((java.util.Date)val);
      // Calendar.DATE is the day-of-month field, so a date of 15 March gives 15.
      return new BigDecimal (calendar.get(Calendar.DATE));
    }
    throw new IllegalArgumentException("Invalid parameter type: " + val);
  }
}
