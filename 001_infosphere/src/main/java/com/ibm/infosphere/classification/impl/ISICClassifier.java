/*
 * Accepts a letter from A to U followed by four digits, then checks the numeric part against
 * inclusive ranges listed for that letter in reference/ISICCodes.json. Each instance loads that
 * file in its constructor through JSONUtil and keeps it as a JSONObject keyed by section letter.
 * Each key holds an array of objects with lowerbound and upperbound fields.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.classification.utils.JSONUtil;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISICClassifier implements ValueAndMetaDataBasedClassifier{
	
	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = LoggerFactory.getLogger(ISICClassifier.class);

	private static final String REGEX = "^[a-uA-U]{1}\\d{4}$";
	private static final Pattern pattern = Pattern.compile(REGEX);
	
	private final String REFERENCE_FILE = "reference/ISICCodes.json";
	private final String UPPERBOUND = "upperbound";
	private final String LOWERBOUND = "lowerbound";
	
	private JSONObject jsonObject;
	
	public ISICClassifier(){
		JSONArtifact jsonArtifact = JSONUtil.getJsonArtifact(REFERENCE_FILE);
		jsonObject = (JSONObject) jsonArtifact;
	}
	
	@Override
	public boolean matchValue(Object value, ValueProperties valueProperties,
			ColumnMetaData columnMetaData) {		
		boolean matchFound = false;

		if (value == null)
			return matchFound;
		
		String strUNSICode = value.toString().trim();
		
		if (strUNSICode.length() != 5)
			return matchFound;
		
	    Matcher matcher = pattern.matcher(strUNSICode);
	    if (matcher.find()) {
	    	matchFound = isValidUNSICode(strUNSICode);
	    }
	    return matchFound;
	}
	
	private boolean isValidUNSICode(final String code){		
		boolean isValidCode = false;
		final int numericCode;
		final String sectionCode;
		
		// The section letter is uppercased because the regex also accepts lowercase a-u, while the
		// file is looked up by uppercase key.
		sectionCode = code.substring(0, 1).toUpperCase();
		// parseInt drops leading zeros, so 0111 is compared as 111 against the bounds.
		numericCode = Integer.parseInt(code.substring(1, 5));
		JSONObject isicClassRange;
		
		try {
			JSONArray isicRange = jsonObject.getJSONArray(sectionCode);
			for (int i = 0; i < isicRange.size(); i++){
				isicClassRange = isicRange.getJSONObject(i);
				if(isicClassRange.getInt(LOWERBOUND)<=numericCode && isicClassRange.getInt(UPPERBOUND)>=numericCode)
					return true;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return isValidCode;
		}
		
		return isValidCode;
	}
}
