/*
 * Turns a string into a Number only if the whole string matches the regex and then the given ICU
 * NumberFormat parses it; a null input, a regex mismatch or a parse error all give null instead of
 * an exception.
 */
package com.ibm.infosphere.columnanalysis;

import com.ibm.icu.text.NumberFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.regex.Pattern;

public class InferredNumberFormat implements Serializable {
	private static final long serialVersionUID = 1L;

    private Pattern regexPattern;
    private NumberFormat numberFormat;
    
    public InferredNumberFormat(String regex, NumberFormat numberFormat) {
        this.regexPattern = Pattern.compile(regex);
        this.numberFormat = numberFormat;
    }
    
    public Number parse(String value) {
        if (value == null) {
            return null;
        }
        // matches() needs the entire value to fit the regex, not just part of it, so this check
        // runs before parsing.
        if (!regexPattern.matcher(value).matches()) {
            return null;
        }
        try {
            return numberFormat.parse(value);
        }
        catch (ParseException e) {
            return null;
        }
    }
}
