/*
 * Decides whether a value is an IBAN. matchValue uppercases and trims the value, then keeps only
 * letters and digits through getFormattedIBANNumber. It then checks the shape against the regex
 * and compares the total length with the per-country table. Only after that does it run the mod-97
 * check in checksumIBANNumber. The length table is built once in the static block and wrapped
 * read-only, so all instances share it. A value passes only if every step succeeds and the
 * remainder is 1.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Classifier for the IBAN code, the checksum is taken in account.
 * Implementation of ISO 13616 and ISO 7064. 
 * </p>
 *
 */
public class IBANClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 9211431211919L;
	
	/**
	 * Group 1 is the two-letter country code plus the two check digits, and group 2 is the 10 to
	 * 30 character account part; the anchors make the two groups cover the whole string.
	 */
	private static final String REGEX = "^([A-Z]{2}\\d{2})([A-Z0-9]{10,30})$";
	private static final Pattern pattern = Pattern.compile(REGEX);
	
    /**
     * Maps a two-letter country code to the full IBAN length, counting the four leading
     * characters; a country code absent from this map makes matchValue return false.
     */
    private static final Map<String, Integer> iban_length;
    
    /*
     * For each country, store their IBAN length;
     */
    static {
        HashMap<String, Integer> temp = new HashMap<String, Integer>();
        temp.put("AL", 28);
        temp.put("DE", 22);
        temp.put("AD", 24);
        temp.put("SA", 24);
        temp.put("AZ", 28);
        temp.put("AT", 20);
        temp.put("BH", 22);
        temp.put("BE", 16);
        temp.put("BA", 20);
        temp.put("BR", 29);
        temp.put("BG", 22);
        temp.put("CR", 22);
        temp.put("HR", 21);
        temp.put("CY", 28);
        temp.put("DK", 18);
        temp.put("DO", 28);
        temp.put("AE", 23);
        temp.put("ES", 24);
        temp.put("EE", 20);
        temp.put("FO", 18);
        temp.put("FI", 18);
        temp.put("FR", 27);
        temp.put("GE", 22);
        temp.put("GI", 23);
        temp.put("GB", 22);
        temp.put("GR", 27);
        temp.put("GL", 18);
        temp.put("GT", 28);
        temp.put("HU", 28);
        temp.put("MU", 30);
        temp.put("IS", 26);
        temp.put("VG", 24);
        temp.put("IL", 23);
        temp.put("IE", 22);
        temp.put("IT", 27);
        temp.put("JO", 30);
        temp.put("KZ", 20);
        temp.put("XK", 20);
        temp.put("KW", 30);
        temp.put("LV", 21);
        temp.put("LB", 28);
        temp.put("LI", 21);
        temp.put("LT", 20);
        temp.put("LU", 20);
        temp.put("MK", 19);
        temp.put("MT", 31);
        temp.put("MR", 27);
        temp.put("MD", 24);
        temp.put("MC", 27);
        temp.put("ME", 22);
        temp.put("NL", 18);
        temp.put("NO", 15);
        temp.put("PK", 24);
        temp.put("PS", 29);
        temp.put("PL", 28);
        temp.put("PT", 25);
        temp.put("QA", 29);
        temp.put("CZ", 24);
        temp.put("RO", 24);
        temp.put("SM", 27);
        temp.put("LC", 32);
        temp.put("ST", 25);
        temp.put("RS", 22);
        temp.put("SC", 31);
        temp.put("SK", 24);
        temp.put("SI", 19);
        temp.put("SE", 24);
        temp.put("CH", 21);
        temp.put("TL", 23);
        temp.put("TR", 26);
        temp.put("TN", 24);
        temp.put("UA", 29);        
        iban_length = Collections.unmodifiableMap(temp);
    }

	@Override
	public boolean matchValue(Object value) {
		boolean matchFound = false;
		
		if (value == null) {
			return matchFound;
		}
		
		// Uppercasing comes first so lowercase letters reach the regex as A-Z; spaces and
		// separators are then dropped, so grouped printed forms are accepted.
		String formattedIBANNumber = getFormattedIBANNumber(value.toString().toUpperCase().trim());
		 
		if (formattedIBANNumber.length() == 0) {
			return matchFound;
		}
		
	    Matcher matcher = pattern.matcher(formattedIBANNumber);
	    if (matcher.find()) {
	    	// test on the length
	    	String country_code = formattedIBANNumber.substring(0,2);
	    	if (!iban_length.containsKey(country_code))
	    		return matchFound;
	    	
	    	// Because the regex is anchored, the two group lengths add up to the whole formatted
	    	// string, so this compares the total length with the country's expected length, for
	    	// example 22 for DE.
	    	if ((matcher.group(1).length() + matcher.group(2).length()) == iban_length.get(country_code))
	    		matchFound = checksumIBANNumber(formattedIBANNumber) == 1;	  
	    }
	    
	    return matchFound;
	}
	
	/**
	 * Keeps only characters for which Character.isLetterOrDigit is true, dropping spaces, dashes
	 * and punctuation; letters outside A-Z survive this step but then fail the regex.
	 */
	protected String getFormattedIBANNumber(final String unformattedIBANNumber){
		StringBuffer formattedBuffer = new StringBuffer();
		char c;
		for (int i=0; i<unformattedIBANNumber.length(); i++){
			c = unformattedIBANNumber.charAt(i);
			if (Character.isLetterOrDigit(c))
				formattedBuffer.append(c);
		}
		return formattedBuffer.toString();
	}
	
	/**
	 * Checksum test :
	 * call it with a formatted IBAN Number!
	 * @param formattedIBANNumber a IBAN number, without space
	 * @return result of the modulo 97
	 */
	protected int checksumIBANNumber(final String formattedIBANNumber){
		char c;
		int codePoint, baseCharCodePoint;
		String newIBANNumber = new String("");

		// Subtracting 10 from the code point of A maps each letter to its ISO 7064 value: A gives
		// 10, B gives 11, and so on up to Z giving 35.
		baseCharCodePoint = Character.codePointAt("A", 0) - 10;

		// Starting at index 4 puts the account part first; the country code and check digits are
		// appended afterwards, so a DE IBAN with check digits 89 ends in 131489 (D=13, E=14).
		for (int i=4; i<formattedIBANNumber.length();i++){
			c = formattedIBANNumber.charAt(i);
			codePoint = formattedIBANNumber.codePointAt(i);
			if (Character.isDigit(c)) 
				newIBANNumber += c;
			else 
				newIBANNumber += (codePoint - baseCharCodePoint);
		}
		
		// Put the country code and the check number at the end, so
		// when reading it from left to right, the country code and the
		// check number are replaced by the corresponding value
		newIBANNumber += formattedIBANNumber.codePointAt(0) - baseCharCodePoint;
		newIBANNumber += formattedIBANNumber.codePointAt(1) - baseCharCodePoint;
		newIBANNumber += formattedIBANNumber.substring(2, 4);

    	// The digit string can be far longer than a long can hold, so BigInteger computes the
    	// remainder; matchValue treats only a remainder of 1 as valid.
    	BigInteger ibanNumber = new BigInteger(newIBANNumber);
    	
    	return ibanNumber.mod(BigInteger.valueOf(97)).intValue();
	}
}
