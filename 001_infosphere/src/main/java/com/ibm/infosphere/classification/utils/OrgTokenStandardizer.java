package com.ibm.infosphere.classification.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Organization Tokens Standardizer
 */
public class OrgTokenStandardizer implements ValueStandardizer{
	public static final Logger LOGGER = LoggerFactory.getLogger(OrgTokenStandardizer.class);
	
	public static final String ABBREVIATION_FILENAME = "reference/orgabbreviations.properties";
	public static final String TOKENS_FILENAME = "reference/orgnamesstandardizerlist.properties";

	// Read the contents of the properties files into key/value maps.
	public static final  Properties standardizedTokensMap = new Properties();
	public static final  Properties abbreviationsMap = new Properties();
	public static final HashSet<String> domainHashSet =  new HashSet<String>();
	
   /**
    * This code runs only once in the life-cycle of the JVM to read the standardizedTokensMap and abbreviations
    */
	static {
		// Both property files are required on the class path. Only the domain suffix list below is
		// optional.
		try {
			standardizedTokensMap.load(OrgTokenStandardizer.class.getClassLoader().getResourceAsStream(TOKENS_FILENAME));
			abbreviationsMap.load(OrgTokenStandardizer.class.getClassLoader().getResourceAsStream(ABBREVIATION_FILENAME));
			// One suffix per line, matched exactly against lowercased input, so entries must be
			// lowercase and carry no surrounding spaces.
			InputStream is = null;
			// Load the Domain Names
			is = OrgTokenStandardizer.class.getClassLoader().getResourceAsStream("reference/domainsuffix.cls");
			if( is != null) {
				BufferedReader lineReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
				String line = null;
				while ((line = lineReader.readLine()) != null) {
					domainHashSet.add(line);
				}
				lineReader.close();
			}
			
		} catch (IOException exception) {			
			// After an I/O failure, whatever was already loaded stays. The rest stays empty, so
			// lookups simply fall through and return the input.
			exception.printStackTrace();
			LOGGER.error("An exception occured while reading the org names standardizer list " + exception.getMessage(), exception);
		} 
	}
	
	/**
	 * Each value is input is checked for a match in the orgabbreviations.properties file and appropriate value is output.
	 * @param value Input is a string. 
	 * @return Option output string. If there is no match the same string is returned
	 */
	public static String processAbbreviation(String value) {
		
		String standardizedString = value;
		// The whole value is looked up as one key, so abbreviation keys must be lowercase and
		// trimmed to match from processStringForStandardization.
		if( abbreviationsMap.keySet().contains(value) ){
			standardizedString = abbreviationsMap.get(value).toString();
		}
		return standardizedString;
	}
	
	/**
	 * 
	 * @param value String value which is checked for standardization.
	 * @return A modified string of the input string
	 */
	public static String getStandardizedValue(String value) {
		// Single-word values never change. String.split drops trailing empty tokens, so "acme inc
		// " still ends with "inc".
		String[] values = value.split(" ");
		
		// Ignore strings with less than 2 elements.
		if( values.length > 1 &&  standardizedTokensMap.keySet().contains( values[values.length - 1] )) {
			int lastTokenIndex = value.lastIndexOf(values[values.length - 1]);
			value = value.substring(0, lastTokenIndex) + standardizedTokensMap.get(values[values.length - 1]).toString()
					+ value.substring(lastTokenIndex + values[values.length - 1].length());
		}
		return value;
	}
	
	/**
	 * 
	 * @param value String the string input that will be checked for a match for removing the last token.
	 * @return String a modified string where the last token is removed.
	 */
	public static String removeSuffixTokens(String value) {
		String[] values = value.split(" ");
		if( values.length > 1 && standardizedTokensMap.keySet().contains(values[values.length - 1]) ) {
			// Example: with "inc" as a key, "acme inc" becomes "acme". Only the length of the last
			// token is cut from the end.
			value = value.substring(0, value.length() - values[values.length - 1].length()).trim();
		}
		return value;
	}
	
	/**
	 * 
	 * @param value String Input string from where the domain names will be removed.
	 * @return String output string after removing the domain names if they were present in the input.
	 */
	public static String removeDomainNames(String value) {
		// Example: with "com" in the set, "acme.com" becomes "acme". Values without a period are
		// returned unchanged.
		String[] values = value.split("\\.");
		if( values.length > 1 && domainHashSet.contains(values[values.length - 1])) {
			int suffixIndex = value.lastIndexOf("." + values[values.length - 1]);
			value = value.substring(0, suffixIndex) + value.substring(suffixIndex + values[values.length - 1].length() + 1);
		}
		return value;
	}
	
	/**
	 *  1. Get the abbreviation string
	 *  2. Standardize the last token using the tokens file
	 *  3. Remove final tokens if any from tokens file
	 *  4. Remove domain names
	 *  5. Remove periods (".") if any
	 *  
	 * @param value String Input string for processing.
	 * @return String final processed string.
	 */
	public static String processStringForStandardization(String value) {
		// Order matters. The abbreviation lookup needs the whole value before tokens change.
		// Suffix removal sees the already replaced last token, so it removes it only if the
		// replacement is itself a key. Periods go last so domain removal can still split on them.
		String processedString = processAbbreviation(value.toString().toLowerCase().trim());
		processedString = getStandardizedValue(processedString);
		processedString = removeSuffixTokens(processedString);
		processedString = removeDomainNames(processedString);
		processedString = processedString.replace(".", "").trim();
		
		return processedString;
	}
     
	   /**
         * Method to standardize a set of string values. The values are lower-cased, abbreviations are expanded
         * using the abbreviations file, domain suffixes like .net or .com are removed, and the last token is
         * standardized using the tokens file.
         * Values with more than two words are split into pairs of adjacent words, e.g. "acme widget company"
         * gives "acme widget" and "widget company".
         * @param values Set of string values to be standardized. 
         * @return Set of string values
         *  
         */
	@Override
	public Set<String> standardize(Set<String> values) {
		// Variants of all inputs go into one set, so duplicates collapse. An empty input gives an
		// empty set.
		Set<String> stdvalues = new HashSet<String>();
		for( String value : values ) {
			value = value.toLowerCase();
			String[] orgTokens = value.split(" ");
			String org = "";
			// Values of three or more words are kept only as adjacent word pairs, never whole.
			if( orgTokens.length > 2) {
				for(int i = 1; i <orgTokens.length; i++) {
					org = orgTokens[i-1] + " " + orgTokens[i];
					stdvalues.add(org);
				}
			}
			else {
				stdvalues.add(value);
			}
			
			// The lookup uses the lowercased but untrimmed value, unlike
			// processStringForStandardization, which trims.
			if( abbreviationsMap.keySet().contains(value) ) {
				String abbrev = abbreviationsMap.get(value).toString();
				stdvalues.add(abbrev);
				
				// Both the raw expansion and a copy stripped of commas and periods are added.
				abbrev = abbrev.replaceAll(",", "");
				abbrev = abbrev.replaceAll("\\.", "");
				
				stdvalues.add(abbrev);
			}
			String prcString = processStringForStandardization(value);
			stdvalues.add(prcString);
			String stdToken = value;
		
			// General processing will add the standardized value.			
			stdToken = getStandardizedValue(stdToken);
			// Remove domain names like "COM"
			stdToken = removeDomainNames(stdToken);
			// Remove ","
			stdToken = stdToken.replace(",", "");
			// Remove "."
			stdToken = stdToken.replace(".", "");
			String[] tokens = stdToken.split(" ");
			
			// Pair adjacent words of the standardized value
			String match = "";
		
			// The decision uses the word count before standardization, while the pairs come from
			// the standardized tokens.
			if( orgTokens.length > 2) {
				for(int i = 1; i <tokens.length; i++) {
					match = tokens[i-1] + " " + tokens[i];
					stdvalues.add(match);
				}
			}
			else {
				stdvalues.add(stdToken);
				
				// test if the total string has a match
				if( stdToken.contains(prcString)) {
				}
			}
		}
		return stdvalues;
	}

}
