/*
 * Accepts a value as a Business Identifier Code when its trimmed text has 8 or 11 characters in
 * the expected layout and its two-letter country part is in a reference list. The list is read
 * once, when the class initializes, from a classpath resource. Each call to matchValue only reads
 * that shared set. If the resource is missing or unreadable, the set stays empty and no value
 * matches.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for valid Business Identifier Code of 8 or 11 characters and then
 * it verifies that the country code is a valid two character country code.
 *
 *
 */
public class BICClassifier implements ValueBasedClassifier {

    private static final long serialVersionUID = 29331211919L;

    public static final Logger LOGGER = LoggerFactory.getLogger(BICClassifier.class);
    /**
     * Groups: four-letter institution part, two-letter country, two alphanumeric location
     * characters, and an optional three-character branch. Only uppercase passes, because the input
     * is not case-converted; for example "ABCDUS33" yields country group "US".
     */
    private static final String REGEX = "^([A-Z]{4})([A-Z]{2})([A-Z0-9]{2})([A-Z0-9]{3})?$";
    private static final Pattern pattern = Pattern.compile(REGEX);
    /**
     * Holds only lines of exactly two characters; lines are not trimmed, so a code followed by a
     * trailing space is skipped.
     */
    private static final Set<String> country_codes;

    static {

        HashSet<String> temp = new HashSet<String>();
        InputStream is = null;
        try {
            is = BICClassifier.class.getClassLoader().getResourceAsStream("reference/CountryCodes.cls");
            if (is != null) {
                BufferedReader lineReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line = null;
                while ((line = lineReader.readLine()) != null) {
                    if (line.length() == 2) {
                        temp.add(line);
                    }
                }
                lineReader.close();
            }
        } catch (IOException e) {
            // The read loop stops at the failure, but codes already added are still published
            // below.
            LOGGER.info(e.getMessage(), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {

            }
        }
        country_codes = Collections.unmodifiableSet(temp);
    }

    @Override
    public boolean matchValue(Object value) {
        boolean matchFound = false;

        if (value == null) {
            return matchFound;
        }

        String formattedBIC = value.toString().trim();
        if (formattedBIC.length() == 0) {
            return matchFound;
        }

        // formattedBIC must have a length of 8 or 11 characters
        Matcher matcher = pattern.matcher(formattedBIC);
        // The ^ and $ anchors make find() require the whole trimmed string to match, so a longer
        // string containing a BIC is rejected.
        if (matcher.find()) {
            // Check if the country code is a valid two character country code
            matchFound = country_codes.contains(matcher.group(2));
        }
        return matchFound;
    }
}
