/*
 * Returns the month number, 1 to 12, of a java.util.Date parameter as a BigDecimal, read through a
 * Calendar in the JVM's default time zone; null yields null and any other type throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Scalar function to extract the month from a date value.
 * 
 */
public class Month  implements ScalarFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public Object evaluate(Object[] parameters) {
    if (parameters.length != 1) {
      throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The month function requires only 1 parameter.");
    }
    Object val = parameters[0];
    if (val == null) {
      return null;
    }
    if (val instanceof java.util.Date) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime((java.util.Date)val);
      // Calendar.MONTH counts from 0 for January, so adding 1 turns a March date's 2 into 3.
      return new BigDecimal (calendar.get(Calendar.MONTH) + 1);
    }
    throw new IllegalArgumentException("Invalid parameter type: " + val);
  }
}
