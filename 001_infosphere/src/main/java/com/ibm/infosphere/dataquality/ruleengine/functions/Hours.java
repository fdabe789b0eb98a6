/*
 * Returns the hour of day, 0 to 23, of a java.util.Date parameter as a BigDecimal, read through a
 * Calendar in the JVM's default time zone; null yields null and any other type throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Scalar function to extract hours from a date value.
 * 
 */
public class Hours  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1) {
      throw new IllegalArgumentException("Wrong number of parameters " + parameters.length + ". The hours function requires only 1 parameter.");
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    if (val instanceof java.util.Date) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime((java.util.Date)val);
      // HOUR_OF_DAY is the 24-hour field, so 3:40 PM gives 15, not 3.
      return new BigDecimal (calendar.get(Calendar.HOUR_OF_DAY));
    }
    throw new IllegalArgumentException("Invalid parameter type: " + val);
  }
}
