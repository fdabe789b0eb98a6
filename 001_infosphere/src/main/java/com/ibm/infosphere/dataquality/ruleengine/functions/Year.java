/*
 * Returns the calendar year of one Date argument as a BigDecimal, or null for a null argument; any
 * other type or argument count throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

public class Year implements ScalarFunction {

    private static final long serialVersionUID = 1L;

    public Year() {
    }

    public Object evaluate(Object[] parameters) {
        if (parameters.length != 1) {
            throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The year function requires only 1 parameter.");
        }
        Object val = parameters[0];
        if (val == null) {
            return null;
        }
        if (!(val instanceof java.util.Date)) {
            throw new IllegalArgumentException("Invalid parameter type: " + val);
        }
        // Each call makes a new Calendar, so no state is kept between calls; its default time zone
        // decides the year for instants near a year boundary.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((java.util.Date) val);
        // For example, a Date in 2021 yields 2021.
        return new BigDecimal(calendar.get(Calendar.YEAR));
    }

}
