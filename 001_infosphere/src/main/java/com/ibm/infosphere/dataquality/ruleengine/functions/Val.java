/*
 * Parses one argument into a BigDecimal, returning null when the argument is null or its trimmed
 * text is not a number.
 */
package com.ibm.infosphere.dataquality.ruleengine.functions;

import com.ibm.infosphere.dataquality.ruleengine.ScalarFunction;

import java.math.BigDecimal;

public class Val implements ScalarFunction {

    private static final long serialVersionUID = 1L;

    public Val() {
    }

    public Object evaluate(Object[] parameters) {
        if (parameters.length != 1) {
            throw new IllegalArgumentException("Wrong number of parameters" + parameters.length + ". The val function requires only 1 parameter.");
        }
        Object val = parameters[0];
        if (val == null) {
            return null;
        }
        try {
            // toString() puts any object through the same parse, and trimming lets padded text
            // parse, so " 12.50 " yields 12.50.
            return new BigDecimal(val.toString().trim());
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

}
