/*
 * Classifies a value as a US SIC code by checking it against inclusive numeric ranges. The
 * constructor loads the ranges from a JSON resource whose top level must be an object, or the cast
 * fails. Its keys are first digits, and each key holds an array of objects with lowerbound and
 * upperbound. matchValue turns the value into four digits, picks the array for the first digit,
 * and returns true on the first range that holds the number.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.classification.utils.JSONUtil;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class USSICClassifier implements ValueAndMetaDataBasedClassifier {
	private JSONObject jsonObject;
	private final String CPT_FILENAME = "reference/USSIC.json";
	private final String UPPERBOUND = "upperbound";
	private final String LOWERBOUND = "lowerbound";

	public static final Logger LOGGER = LoggerFactory.getLogger(USSICClassifier.class);

	public USSICClassifier() throws JSONException {
		JSONArtifact jsonArtifact = JSONUtil.getJsonArtifact(CPT_FILENAME);
		jsonObject = (JSONObject) jsonArtifact;
	}

	@Override
	public boolean matchValue(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData) {

		if (value == null)
			return false;

		String ussicValue = value.toString();

		// For example, "711" becomes "0711" and is looked up under key "0". The range test below
		// still parses the unpadded text, which gives 711.
		if (ussicValue.length() == 3) {
			ussicValue = "0" + ussicValue;
		}

		if (ussicValue.length() != 4)
			return false;

		// After the length check this pattern means exactly four digits.
		if (!ussicValue.matches("^(\\d)*$"))
			return false;
		try {
			JSONArray values = jsonObject.getJSONArray(ussicValue.substring(0, 1));
			for (int i = 0; i < values.size(); i++) {
				JSONObject obj = values.getJSONObject(i);
				if (Integer.parseInt(value.toString()) >= obj.getInt(LOWERBOUND)
						&& Integer.parseInt(value.toString()) <= obj.getInt(UPPERBOUND)) {
					return true;
				}
			}
		} catch (JSONException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
		return false;
	}
}
