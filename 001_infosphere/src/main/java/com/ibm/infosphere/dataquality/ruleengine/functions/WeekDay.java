/*
 * Returns the day of the week of one Date argument as a BigDecimal, or null for a null argument;
 * any other type or argument count throws.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;
import java.util.Calendar;

public class WeekDay implements ScalarFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Each call reuses this one Calendar, in the default time zone, and overwrites its time, so
     * calls on one instance share it.
     */
    private Calendar calendar = Calendar.getInstance();

    public WeekDay() {
    }

    public Object evaluate(Object[] parameters) {
        if (parameters.length != 1) {
            throw new IllegalArgumentException("Wrong number of parameters" + parameters.length
                            + ". The WeekDay function requires only 1 parameter.");
        }
        Object val = parameters[0];
        if (val == null) {
            return null;
        }
        if (!(val instanceof java.util.Date)) {
            throw new IllegalArgumentException("Invalid parameter type: " + val);
        }
        calendar.setTime((java.util.Date) val);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Wednesday yields 4.
        return new BigDecimal(calendar.get(Calendar.DAY_OF_WEEK));
    }

}
