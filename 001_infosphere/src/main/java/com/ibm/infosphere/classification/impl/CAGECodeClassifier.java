package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.classification.reference.CAGECodePattern;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.Arrays;

/**
 * Classifies CAGE codes. CAGE codes are a five position code.
 * The three middle positions must be characters A-Z or 0-9; the first and last
 * positions are checked against the known CAGE code patterns.
 */
public class CAGECodeClassifier implements ValueAndMetaDataBasedClassifier {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean matchValue(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData) {

        if (value != null) {
            // Upper casing lets lower case input match the upper case patterns.
            String CAGECode = value.toString().trim().toUpperCase();
            if (isValidCode(CAGECode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidCode(String CAGECode) {
        boolean result = false;
        String pattern = "^[A-Z0-9]*$";

        if (CAGECode == null || CAGECode.length() != 5) {
            return result;
        }

        String firstAndLastCharTrim = CAGECode.substring(1, 4);
        // Removing the three middle characters always leaves the first and last ones, so "1ABC2"
        // gives "12".
        String firstAndLastChar = CAGECode.replace(firstAndLastCharTrim, "");

        // '#' stands for any digit in the patterns, so a literal '#' must never reach the lookup.
        if (firstAndLastChar.contains("#")) { // input cannot contain reserved character
            return false;
        }

        //A digit in the first or last position is represented as # in the patterns
        if (Character.isDigit(firstAndLastChar.charAt(0))) {
            firstAndLastChar = "#" + firstAndLastChar.substring(1);
        }

        if (Character.isDigit(firstAndLastChar.charAt(1))) {
            firstAndLastChar = firstAndLastChar.substring(0, 1) + "#";
        }

        // "1ABC2" becomes "##" before the lookup, and its middle part must be A-Z or 0-9 only.
        if (firstAndLastCharTrim.matches(pattern) && Arrays.asList(CAGECodePattern.CAGECodePattern).contains(firstAndLastChar)) {
            return true;
        }

        return result;
    }

}
