/*
 * Recognises US ZIP codes by format and by a reference set. The set is filled at construction from
 * a class-path resource with one integer per line. Five digits, or five digits, a hyphen and four
 * digits, are accepted. Only the first five digits are then looked up in the set.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * A valid US zip code is a number stored as (5-number code)<br/>
 * or as (9-number code plus dash)<br/>
 * 
 */
public class USZipCodeClassifier implements ValueBasedClassifier {
	private static final long serialVersionUID = 115745705044800522L;
	public static final Logger LOGGER = LoggerFactory
			.getLogger(USZipCodeClassifier.class);
	static final String REFERENCE_FILE = "reference/USZipCodes.cls";
	private Set<Integer> referenceValues = new HashSet<Integer>();

	public USZipCodeClassifier() {
		try {
			InputStream in = this.getClass().getClassLoader()
					.getResourceAsStream(REFERENCE_FILE);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			// The initial capacity is sized for the expected number of reference codes.
			referenceValues = new HashSet<Integer>(45000);
			String line = reader.readLine();
			while (line != null) {
				// Parsing drops leading zeros, so "01001" is stored as 1001. matchValue parses its
				// five digits the same way, so the two agree.
				referenceValues.add(Integer.parseInt(line));
				line = reader.readLine();
			}
			in.close();
		} catch (Exception e) {
			LOGGER.error("Cannot load reference file "
					+ REFERENCE_FILE
					+ " for class USZipCode", e);
			e.printStackTrace();
		}
	}

	@Override
	public boolean matchValue(Object value) {

		if (value == null) {
			return false;
		}

		String valueAsString = value.toString().trim();
		int length = valueAsString.length();

		String zip5 = null;

		switch (length) {
		case 5:
			// make sure all & each digit is 0 to 9
			for (int i = 0; i < length; i++) {
				char c = valueAsString.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
			}
			zip5 = valueAsString;
			break;
		// The 10-character form is, for example, "12345-6789". Index 5 must be the hyphen and
		// every other index a digit.
		case 10:
			for (int i = 0; i < length; i++) {
				char c = valueAsString.charAt(i);
				switch (i) {
				case 5:
					if (c != '-') {
						return false;
					}
					break;
				default:
					if (c < '0' || c > '9') {
						return false;
					}
					break;
				}
			}
			// just consider the first 5 digits
			zip5 = valueAsString.substring(0, 5);
			break;
		default:
			return false;
		}

		// zip5 holds exactly five digits here, so parsing cannot throw. For example, "02134"
		// becomes 2134.
		int zip5AsInt = Integer.parseInt(zip5);
		// return false if zip5 is not among the referenced zip5 codes
		return this.referenceValues.contains(zip5AsInt);
	}

}
