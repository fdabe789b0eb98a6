package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A VIN is 17 characters. Valid characters are capital letters (not I, O, or Q) and arabic numerals 0-9<br/>
 * 
 */
public class VehicleIdNumber implements ValueBasedClassifier {
	private static final long serialVersionUID = 1L;

	private static final String REGEX = "^(([A-Z0-9]{17}))$";
	
	private static final Pattern pattern = Pattern.compile(REGEX);

	@Override
	public boolean matchValue(Object value) {

		boolean matchFound = false;
		
		if (value == null || value.toString().equals("")) { return matchFound; }
		// Uppercasing lets lowercase VINs pass. Trimming here drops surrounding spaces before the
		// length check.
		String vin = value.toString().toUpperCase().trim();

		// length should be 17, and it should not have any of the characters I, O, and Q
		// Additionally, the 10th place in the VIN contains the model year, and this value may not be U, Z, or 0.
		if (vin.length() != 17 || vin.contains("I") || vin.contains("O")	|| vin.contains("Q") || vin.charAt(9) == 'U' || vin.charAt(9) == 'Z' || vin.charAt(9) == '0') { 
			return matchFound; 
		}
			
		Matcher matcher = pattern.matcher(vin);
		if (matcher.find()) {
			// run the validation routine
			matchFound = validate(vin);
		}
		return matchFound;
	}


	private static char getCheckDigit(String vin) {
		// Each character maps to its pos index mod 10 (A=1, J=1, S=2, Z=9). I, O and Q are absent
		// from pos, so they must be rejected earlier. The eighth character weighs 10 ('X') and the
		// ninth, the check digit itself, weighs 0. A remainder of 10 is written 'X'.
		final String map = "0123456789X", weights = "8765432X098765432", pos = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += pos.indexOf(vin.charAt(i)) % 10 * map.indexOf(weights.charAt(i));
		}
		return map.charAt(sum % 11);
	}

	private static boolean validate(String vin) {
		if (getCheckDigit(vin) == vin.charAt(8)) {
			return true;
		}
		return false;
	}

}
