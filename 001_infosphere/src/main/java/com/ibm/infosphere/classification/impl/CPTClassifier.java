/*
 * Recognizes Current Procedural Terminology codes in two steps. A pattern check admits five
 * digits, or four digits plus F or T after upper-casing. Ranges from a JSON resource, loaded once
 * in the constructor, then decide the match. Five-digit codes use the two-digit prefix as a key
 * and compare the last three digits to each inclusive lowerbound/upperbound pair. Lettered codes
 * use the letter as the key and compare the four-digit number. A lookup or parse failure is logged
 * and treated as no match.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.classification.utils.JSONUtil;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.math.BigInteger;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classifies Current Procedural Terminology codes which are represented as 5 digits, or 4 digits followed by F or T.
 * Five digit codes are checked against sub-ranges per 2 digit prefix; the others against ranges per trailing letter.
 *
 */
public class CPTClassifier implements ValueAndMetaDataBasedClassifier {

    private final String CPT_FILENAME = "reference/cptcodes.json";
    private final String CPT_REGEX = "(^\\d{5}$)|(^\\d{4}(F|T)$)";
    private final String KEY_CPT1 = "CPT1";
    private final String KEY_CPT23 = "CPT2_3";
    private final String UPPERBOUND = "upperbound";
    private final String LOWERBOUND = "lowerbound";
    private JSONObject jsonObject;
    public static final Logger LOGGER = LoggerFactory.getLogger(CPTClassifier.class);

    /**
     * Any failure to load or cast the resource propagates, so a classifier cannot exist without
     * its range table.
     */
    public CPTClassifier() throws Exception {
        JSONArtifact jsonArtifact = JSONUtil.getJsonArtifact(CPT_FILENAME);
        jsonObject = (JSONObject) jsonArtifact;
    }

    @Override
    public boolean matchValue(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData) {
        if (value == null) {
            return false;
        }
        // Other types, such as Long or Double, are rejected before their text is examined.
        if (!(value instanceof String || value instanceof Integer || value instanceof BigInteger)) {
            return false;
        }

        String valString = value.toString().toUpperCase();

        if (!valString.matches(CPT_REGEX)) {
            return false;
        }

        JSONObject jobj = null;
        JSONArray jArray = null;
        int numericValue;
        try {
            //Format like 0010F need a different set of checks
            if (Character.isLetter(valString.charAt(valString.length() - 1))) {
                jobj = jsonObject.getJSONObject(KEY_CPT23);
                String key = valString.substring(4, 5);
                jArray = jobj.getJSONArray(key);
                numericValue = Integer.valueOf(valString.substring(0, 4));
            } else {
                // Example: "12345" needs key "12" under CPT1 and compares 345 with that key's
                // ranges.
                jobj = jsonObject.getJSONObject(KEY_CPT1);
                // A missing prefix is a normal non-match, checked here so that it is not sent to
                // the catch block and logged as an error.
                if (!jobj.has(valString.substring(0, 2))) {
                    return false;
                }
                String key = valString.substring(0, 2);
                jArray = jobj.getJSONArray(key);
                numericValue = Integer.valueOf(valString.substring(2, 5));
            }
            for (int i = 0; i < jArray.size(); i++) {
                JSONObject obj = jArray.getJSONObject(i);

                // Both bounds are inclusive, and the first range that contains the number decides
                // the match.
                if ((obj.getInt(LOWERBOUND) <= numericValue) && (obj.getInt(UPPERBOUND) >= numericValue)) {
                    return true;
                }

            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return false;
    }

}
