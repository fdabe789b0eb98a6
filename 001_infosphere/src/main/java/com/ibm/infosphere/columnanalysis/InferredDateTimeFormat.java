package com.ibm.infosphere.columnanalysis;

import com.ibm.icu.text.SimpleDateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class InferredDateTimeFormat implements Serializable {
	private static final long serialVersionUID = 1L;

    String displayformat;
    /**
     * Every matchesValue call parses with this one SimpleDateFormat, which keeps parse state, so
     * one instance should not be used from several threads at once.
     */
    SimpleDateFormat dateFormat;
    String alternativeSeparators;
    String allowedNonDigitsChars;
    int minLength;
    int maxLength;
    int minNumberOfDigits;
    int maxNumberOfDigits;
    int minNumberOfDigitsAtBeginning;
    int maxNumberOfDigitsAtBeginning;
    int minNumberOfConsecutiveDigits;
    int maxNumberOfConsecutiveDigits;
    int minNumberOfGroupsOfDigits;
    int maxNumberOfGroupsOfDigits;
    Pattern regexPattern;
    
    /**
     * Instantiate an object that can be used to determine if a string is likely representing a date.
     * Before parsing with the date pattern, the candidate is checked against its length, the number of its digits,
     * the sizes and number of its groups of digits, its non-digit characters and an optional regex.
     * The date candidate is marked as a valid date if all those tests pass and the pattern parses it.
     * @param displayFormat
     * @param pattern a SimpleDateFormat
     * @param alternativeSeparators All recognized separators character should be present in this String, except
     * for the first character that represent the main separator. At least two characters must be present in this
     * String. If only one character is used, this parameter is discarded.
     * @param minNumberOfDigits The parsed sub-date must have at least (inclusive) this number of digits to be accepted.
     * @param allowedNonDigitsChars This list of characters constraint the characters present among the non-digits found in the candidate date.
     * Only characters included in this list can be found for a successful match.
     * If null or empty, the sub-date must contain only digits.
     * @param regex the regex pattern used to restrict the set of dates to parse. Can be null to disable this functionality.
     */
    public InferredDateTimeFormat(
            String displayFormat,
            String pattern,
            String alternativeSeparators,
            String allowedNonDigitsChars,
            int minLength,
            int maxLength,
            int minNumberOfDigits,
            int maxNumberOfDigits,
            int minNumberOfDigitsAtBeginning,
            int maxNumberOfDigitsAtBeginning,
            int minNumberOfConsecutiveDigits,
            int maxNumberOfConsecutiveDigits,
            int minNumberOfGroupsOfDigits,
            int maxNumberOfGroupsOfDigits,
            String regex) {
        this.displayformat = displayFormat;
        this.dateFormat = new SimpleDateFormat(pattern);
        this.dateFormat.setLenient(false); // Ignores invalid dates - april 31th - and throws exceptions at parsing then.
        this.alternativeSeparators = alternativeSeparators;
        this.allowedNonDigitsChars = allowedNonDigitsChars;
        if (this.allowedNonDigitsChars == null) {
            // Set to empty string to simplify processing later: no test on null needed
            this.allowedNonDigitsChars = "";
        }
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.minNumberOfDigits = minNumberOfDigits;
        this.maxNumberOfDigits = maxNumberOfDigits;
        this.minNumberOfDigitsAtBeginning = minNumberOfDigitsAtBeginning;
        this.maxNumberOfDigitsAtBeginning = maxNumberOfDigitsAtBeginning;
        this.minNumberOfConsecutiveDigits = minNumberOfConsecutiveDigits;
        this.maxNumberOfConsecutiveDigits = maxNumberOfConsecutiveDigits;
        this.minNumberOfGroupsOfDigits = minNumberOfGroupsOfDigits;
        this.maxNumberOfGroupsOfDigits = maxNumberOfGroupsOfDigits;
        if (regex != null) { // Check for null rather than empty: an empty regex is still compiled
            this.regexPattern = Pattern.compile(regex);
        }
    }
    
    /**
     * Build an InferredDateTimeFormat from a JSON EG. That can be used later in matchesValue() method
     * @param jsonEG The EG formatted in JSON to use to build an InferredDateTimeFormat object 
     * @throws JSONException
     */
    public InferredDateTimeFormat(JSONObject jsonEG) throws JSONException {
        // Only alternativeSeparators, allowedNonDigitsChars and regex are optional and become null
        // when absent. The other keys are read with no has() check.
        this(jsonEG.getString("displayName"),
        		jsonEG.getString("pattern"),
        		jsonEG.has("alternativeSeparators") ? jsonEG.getString("alternativeSeparators") : null,
                jsonEG.has("allowedNonDigitsChars") ? jsonEG.getString("allowedNonDigitsChars") : null,
        		jsonEG.getInt("minLength"),
        		jsonEG.getInt("maxLength"),
        		jsonEG.getInt("minNbOfDigits"),
        		jsonEG.getInt("maxNbOfDigits"),
        		jsonEG.getInt("minNbOfDigitsAtBeginning"),
        		jsonEG.getInt("maxNbOfDigitsAtBeginning"),
        		jsonEG.getInt("minNbOfConsecutiveDigits"),
        		jsonEG.getInt("maxNbOfConsecutiveDigits"),
        		jsonEG.getInt("minNbOfGroupsOfDigits"),
        		jsonEG.getInt("maxNbOfGroupsOfDigits"),
        		jsonEG.has("regex") ? jsonEG.getString("regex") : null);
    }

    /**
     * The main way to use a InferredDateTimeFormat: check if this string correspond to the EG date pattern.
     * @param value String corresponding to the tested value
     * @param candidateProps Value's properties computed using <tt>preAnalyzeValue()</tt> method.
     * It can be null, in that case, the properties are computed locally.
     * @param result Date object set to the date created from the value parameter if a match is found.
     * Can be null, in this case it is not used. 
     * @return mask's display format if the string matches the EG; return null otherwise
     */
    public String matchesValue(String value, DateTimeCandidateValueProperties candidateProps, Date result) {
        // value must not be null. Length is checked first because it is cheaper than the
        // pre-analysis; both bounds are inclusive.
        int nbOfChars = value.length();
        if (nbOfChars < minLength  || nbOfChars > maxLength) {
            return null;
        }
    
        // A supplied candidateProps must come from preAnalyzeValue on this same value; one
        // pre-analysis can then serve many formats.
        if (candidateProps == null) {
            candidateProps = preAnalyzeValue(value);
        }
        // Then, quick tests on numbers of digits
        if (candidateProps.nbOfDigits < minNumberOfDigits ||
                candidateProps.nbOfDigits > maxNumberOfDigits ||
                candidateProps.nbOfDigitsAtBeginning < minNumberOfDigitsAtBeginning ||
                candidateProps.nbOfDigitsAtBeginning > maxNumberOfDigitsAtBeginning ||
                candidateProps.minNumberOfConsecutiveDigits < minNumberOfConsecutiveDigits ||
                candidateProps.maxNumberOfConsecutiveDigits > maxNumberOfConsecutiveDigits ||
                candidateProps.nbOfGroupOfDigits < minNumberOfGroupsOfDigits ||
                candidateProps.nbOfGroupOfDigits > maxNumberOfGroupsOfDigits) {
            return null;
        }
        
        String nonDigitChars = candidateProps.nonDigitsChars;
        
        // Checks if the non digit characters found on the candidate date are allowed:
        // all of them must be present in this InferredDateEG, however the inverse is not true,
        // one of this EG's non digits chars might not be present in the candidate date
        for (int i = 0; i < nonDigitChars.length(); i++) {
            // With allowedNonDigitsChars empty, any non-digit rejects the value, so such a format
            // accepts only all-digit strings.
            if (allowedNonDigitsChars.indexOf(nonDigitChars.charAt(i)) < 0) {
                return null;
            }
        }

        // Then, quick tests on the regex pattern
        if (regexPattern != null && !regexPattern.matcher(value).matches()) {
            return null;
        }
        
        // The main separator is the first character of alternativeSeparators. If it is in the
        // value, or fewer than two separators are given, the value is parsed unchanged.
        if (alternativeSeparators == null || alternativeSeparators.length() < 2 || candidateProps.nonDigitsChars.indexOf(alternativeSeparators.charAt(0)) >= 0) {
            // Single separator, or main separator is already present in the date, we directly run the test on the main separator.
            // The main separator is the separator written in the mask (i.e. at the beginning of the string alternativeSeparators).
            try {
                Date date = dateFormat.parse(value);
                if (result != null) {
                    // result is written only on success; when null is returned the caller's Date
                    // keeps its previous time.
                    result.setTime(date.getTime());
                }
                return displayformat;
            }
            catch (Exception e) {
                return null;
            }
        }
        else { // Main separator not found, searching for an alternative separator
            // Replace alternative separator by the main separator in value string before trying to parse with the mask
            char mainSeparator = alternativeSeparators.charAt(0);
            // Position 0 is the main separator, which this branch already knows is absent from the
            // value, so the indexOf test skips it. The first alternative that both appears and
            // parses wins.
            for (int alternativePos = 0; alternativePos < alternativeSeparators.length(); alternativePos++) {
                char alternativeSeparator = alternativeSeparators.charAt(alternativePos);
                if (candidateProps.nonDigitsChars.indexOf(alternativeSeparator) >= 0) {
                    try {
                        String replacedValue;
                        if (alternativeSeparator == mainSeparator) {
                            replacedValue = value;
                        }
                        else {
                            // Every occurrence of the alternative is replaced, not just the first.
                            replacedValue = value.replace(alternativeSeparator, mainSeparator);
                        }
                        // If the separator is the first in the alternative list, it is the main separator and no replace is required,
                        // so the code above will directly return.
                        Date date = dateFormat.parse(replacedValue);
                        if (result != null) {
                            result.setTime(date.getTime());
                        }
                        
                        String modifiedDisplayFormat;
                        if (alternativeSeparator == mainSeparator) {
                            modifiedDisplayFormat = displayformat;
                        }
                        else {
                            // With displayformat "YYYY-MM-DD", alternativeSeparators "-/." and
                            // value "2020/01/31", the value parsed is "2020-01-31" and
                            // "YYYY/MM/DD" is returned, so the caller sees the separator actually
                            // used.
                            modifiedDisplayFormat = displayformat.replace(mainSeparator, alternativeSeparator);
                        }
                        return modifiedDisplayFormat;
                    }
                    catch (ParseException e) {
                         // Nothing to do, try next alternate separator
                    }
                }
            }
            return null; // No alternative separator led to a valid date
        }
    }
    
    /**
     * Compute properties of a candidate date that will help match further with a InferredDateEG
     * @param value The candidate date string we want to analyze
     * @return An object containing the pre-analysis of the candidate date
     */
    public static DateTimeCandidateValueProperties preAnalyzeValue(String value) {
        // For "12/05-2020" this gives 8 digits, 2 at the beginning, 3 groups, min 2, max 4 and
        // non-digits "/-". A value starting with a non-digit has 0 digits at the beginning.
        int nbOfDigits = 0;
        int nbOfDigitsAtBeginning = 0; // Initialized to zero but can increase only before the non-digits chars
        int nbOfGroupOfDigits = 0; // Initialized to zero but increased after each non-digit char following some digit chars 
        int minNumberOfConsecutiveDigits = Integer.MAX_VALUE;
        int maxNumberOfConsecutiveDigits = 0;
        int nbOfNonDigits = 0;
        int nbOfDigitsInCurrentGroup = 0;
        StringBuffer nonDigitsChars = new StringBuffer();
        final int length = value.length();
        for (int cindex = 0; cindex < length; cindex++) {
            char c = value.charAt(cindex);
            if (c >= '0' && c <= '9') {
                nbOfDigits++;
                nbOfDigitsInCurrentGroup++;
                if (nbOfNonDigits == 0) {
                    nbOfDigitsAtBeginning++;
                }
            }
            else {
                nbOfNonDigits++;
                // Non-digits are kept in order with duplicates, such as "//" for "01/02/2020";
                // matchesValue only tests their membership.
                nonDigitsChars.append(c);
                if (nbOfDigitsInCurrentGroup > 0) {
                    if (nbOfDigitsInCurrentGroup < minNumberOfConsecutiveDigits) {
                        minNumberOfConsecutiveDigits = nbOfDigitsInCurrentGroup;
                    }
                    if (nbOfDigitsInCurrentGroup > maxNumberOfConsecutiveDigits) {
                        maxNumberOfConsecutiveDigits = nbOfDigitsInCurrentGroup;
                    }
                    nbOfGroupOfDigits++;
                    nbOfDigitsInCurrentGroup = 0;
                }
            }
        }
        // Without this, "2020" would count 0 groups, because no following non-digit closes its
        // only group.
        if (nbOfDigitsInCurrentGroup > 0) {
            // Last one at end with no non-digit after (but at least a digit before)
            if (nbOfDigitsInCurrentGroup < minNumberOfConsecutiveDigits) {
                minNumberOfConsecutiveDigits = nbOfDigitsInCurrentGroup;
            }
            if (nbOfDigitsInCurrentGroup > maxNumberOfConsecutiveDigits) {
                maxNumberOfConsecutiveDigits = nbOfDigitsInCurrentGroup;
            }
            nbOfGroupOfDigits++;
            nbOfDigitsInCurrentGroup = 0;
        }
        if (minNumberOfConsecutiveDigits > maxNumberOfConsecutiveDigits) {
            minNumberOfConsecutiveDigits = maxNumberOfConsecutiveDigits; // Occurs when no digit found at all
        }
        return new DateTimeCandidateValueProperties(nbOfDigits, nbOfDigitsAtBeginning, nbOfGroupOfDigits, minNumberOfConsecutiveDigits,
                maxNumberOfConsecutiveDigits, nonDigitsChars.toString());
    }
    
    /**
     * Pre-analysis of a candidate date in order to make its match faster:
     * the digit counts and non-digit characters allow discarding quickly the date formats
     * that cannot match the candidate, before trying to parse it.
     */
    static class DateTimeCandidateValueProperties implements Serializable {
    	private static final long serialVersionUID = 1L;

        int nbOfDigits;
        int nbOfDigitsAtBeginning; // initialized to zero but can increase only before the non-digits chars
        int nbOfGroupOfDigits; // initialized to zero but increased after each non-digit char following some digit chars
        int minNumberOfConsecutiveDigits;
        int maxNumberOfConsecutiveDigits;
        String nonDigitsChars;
        
        public DateTimeCandidateValueProperties(
                    int nbOfDigits,
                    int nbOfDigitsAtBeginning,
                    int nbOfGroupOfDigits,
                    int minNumberOfConsecutiveDigits,
                    int maxNumberOfConsecutiveDigits,
                    String nonDigitsChar) {
            this.nbOfDigits = nbOfDigits;
            this.nbOfDigitsAtBeginning = nbOfDigitsAtBeginning;
            this.nbOfGroupOfDigits = nbOfGroupOfDigits;
            this.minNumberOfConsecutiveDigits = minNumberOfConsecutiveDigits;
            this.maxNumberOfConsecutiveDigits = maxNumberOfConsecutiveDigits;
            this.nonDigitsChars = nonDigitsChar;
        }
    }
}
