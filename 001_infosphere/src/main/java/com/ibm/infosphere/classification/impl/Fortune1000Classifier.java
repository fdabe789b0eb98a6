package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.DataClassUtils;
import com.ibm.infosphere.classification.utils.OrgTokenStandardizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks to see if the value is a Fortune 1000 company.
 */
public class Fortune1000Classifier extends ValueListClassifier {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates Fortune1000 classifier.
	 */
	public Fortune1000Classifier() {
		//load values from file to list
		List<String> values = new ArrayList<String>();
		// Every new instance reloads the reference list from its file.
		DataClassUtils.loadValuesFromFileToList("Fortune1000", values, "reference/Fortune1000.cls");
		
		//initialize super with this list of values
		initializeSetOfValues(values,false);
	}

	/**
	 * Matches the value if it exists in the list of companies.
	 */
	@Override
	public boolean matchValue(Object value) {
		if(value == null) {
			return false;
		}
		
		// Non-String values never match, even if their text names a listed company.
		if(value instanceof String==false) {
			return false;
		}
		
		//get a processed String for standardized matching
		String processedString = OrgTokenStandardizer.processStringForStandardization(value.toString());
		
		// Standardized the same way the generator standardized each list entry, so both sides
		// compare in one form.
		return super.matchValue(processedString);
	}
}
