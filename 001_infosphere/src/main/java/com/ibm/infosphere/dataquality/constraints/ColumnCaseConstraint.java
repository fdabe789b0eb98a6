package com.ibm.infosphere.dataquality.constraints;

import com.ibm.infosphere.columnanalysis.DiscreteDistribution;
import com.ibm.infosphere.dataquality.ColumnCaseEnum;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Class that encapsulates the case constraint for certain column.
 */
public class ColumnCaseConstraint extends ColumnConstraint
{
    private static final long serialVersionUID = 1L;
    
    private ColumnCaseEnum ccase;
    
    /**
     * Creates an empty instance of <code>ColumnCaseConstraint</code> object. 
     * Default case (ColumnCaseEnum.AnyCase).
     */
    public ColumnCaseConstraint()
    {
        // AnyCase makes isValid accept every string.
        this.ccase = ColumnCaseEnum.AnyCase;
    }

    /**
     * Creates an <code>ColumnCaseConstraint</code> object with the specified case.
     * @param type the case to be applied for this constraint.
     */
    public ColumnCaseConstraint(ColumnCaseEnum type) 
    {
        // Only the constructor maps null to AnyCase. setType stores null as given.
        this.ccase = ((type == null) ? ColumnCaseEnum.AnyCase : type);
    }

    /**
     * Returns the case of the current <code>ColumnCaseConstraint</code> instance.
     * @return the case of the current <code>ColumnCaseConstraint</code> instance.
     */
    public ColumnCaseEnum getType() 
    {
        return ccase;
    }

    /**
     * Specifies the case behind this <code>ColumnCaseConstraint</code> instance.
     * @param type The given case.
     */
    public void setType(ColumnCaseEnum type) 
    {
        this.ccase = type;
    }

    /**
     * Checks whether an instance of <code>String</code> satisfies the case constraints associated with the current instance
     * of <code>ColumnCaseConstraint</code> object.
     * @param s The given <code>String</code> instance.
     * @return <code>true</code> if the given value satisfies the case, <code>false</code> otherwise.
     */
    public boolean isValid(String s) 
    {
        // AnyCase, and any value not listed, falls through to true. A string with no letters, such
        // as "123", passes all four checks.
        switch (ccase)
        {
            case UpperCase:
                // Compares against toUpperCase with the default locale, so the result can depend
                // on the platform locale.
                return isUpperCase(s);
            case LowerCase:
                return isLowerCase(s);
            case NameCase:
                return isNameCase(s);
            case SentenceCase:
                return isSentenceCase(s);
        }
        return true;
    }
    
    public String invalidExplanation()
    {
        // The default branch covers AnyCase and any unlisted value.
        switch (ccase)
        {
        case UpperCase:
                return "expected: UPPER CASE.";
            case LowerCase:
                return "expected: lower case.";
            case NameCase:
                return "expected: Name Case.";
            case SentenceCase:
                return "expected: Sentence case.";
            default:    
                return "any case expected.";
        }
    }

    @Override
    public JSONArtifact toJSON() throws JSONException
    {
        // The superclass supplies the "type" key, and this adds the enum constant name.
        JSONObject json = (JSONObject) super.toJSON();
        
        json.put("caseConstraintType", ccase.name());
           
        return json;
    }

    @Override
    public void fromJSON(JSONArtifact json) throws JSONException
    {
        super.fromJSON(json);
        // A non-object artifact fails here with ClassCastException.
        JSONObject jsonObject = (JSONObject) json;
        // When the key is absent, the current case is kept. An unknown name makes valueOf throw
        // IllegalArgumentException.
        if (jsonObject.has("caseConstraintType"))
        {
            this.ccase = ColumnCaseEnum.valueOf(jsonObject.getString("caseConstraintType"));
        }
        
    
    }
    
    /**
     * Feeds the next character to an incremental case detection, removing the cases it rules out
     * from the given distribution.
     * @param c the next character.
     * @param state the current scanning state; negative once the case has been determined.
     * @param caseDistribution the candidate cases, filled with all cases when empty.
     * @return the new scanning state.
     */
    public static int searchCase(Character c, int state, DiscreteDistribution<ColumnCaseEnum> caseDistribution)
    {
        // A negative state is final. It is set once a single candidate case remains.
        if (state < 0)
        {
            // Case was already determined
            return state;
        }
        // Each enum value starts at frequency 1, so the sum of frequencies counts the candidates
        // still possible.
        if (caseDistribution.size() == 0)
        {
            // Initially, all case options are valid
            for (int i = 0; i < ColumnCaseEnum.values().length; i++)
            {
                caseDistribution.addValue(ColumnCaseEnum.values()[i], 1);
            }
        }
        
        // The frequency check keeps each count at 0 or 1, which the sum test at the end relies on.
        if (caseDistribution.getFrequency(ColumnCaseEnum.UpperCase) > 0 && 
                Character.isLowerCase(c))
        {
            // A lowercase character rules out upper case
            caseDistribution.addValue(ColumnCaseEnum.UpperCase, -1);
        }
        
        if (caseDistribution.getFrequency(ColumnCaseEnum.LowerCase) > 0 &&
                Character.isUpperCase(c))
        {
            // An uppercase character rules out lower case
            caseDistribution.addValue(ColumnCaseEnum.LowerCase, -1);
        }
        
        // States: 0 is the start of a sentence, 1 is after a word delimiter, and 2 is inside a
        // word.
        switch (state)
        {
        case -1:
            break;
        // Whitespace and . ! ? are skipped at a sentence start. Another non-letter, such as a
        // digit, moves to state 1 without ruling anything out, so "1abc" keeps SentenceCase as a
        // candidate.
        case 0:
            // New sentence
            if (isSentenceDelimiter(c) || Character.isWhitespace(c))
            {
                break;
            }
            if (isWordDelimiter(c))
            {
                state = 1;
            }
            else
            {
                // First word and first character sequence
                if (Character.isLowerCase(c))
                {
                    if (caseDistribution.getFrequency(ColumnCaseEnum.NameCase) > 0)
                    {
                        // Name case requires an initial uppercase character
                        caseDistribution.addValue(ColumnCaseEnum.NameCase, -1);
                    }
                    if (caseDistribution.getFrequency(ColumnCaseEnum.SentenceCase) > 0)
                    {
                        // Sentence case requires an initial uppercase character
                        caseDistribution.addValue(ColumnCaseEnum.SentenceCase, -1);
                    }
                }
                
                state = 2;
            }
            break;
        // A lowercase letter starting a later word rules out NameCase only, because sentence case
        // lets later words start in lowercase.
        case 1:
            // Word delimiter, possibly in sequence
            if (isSentenceDelimiter(c))
            {
                state = 0;
            }
            else if (isWordDelimiter(c))
            {
                // We can neglect subsequent spaces or any other word delimiter
            }
            else 
            {
                if (Character.isLowerCase(c))
                {
                    if (caseDistribution.getFrequency(ColumnCaseEnum.NameCase) > 0)
                    {
                        // Name case requires an initial uppercase character
                        caseDistribution.addValue(ColumnCaseEnum.NameCase, -1);
                    }
                }
                state = 2;
            }
            break;
        // An uppercase letter after a word's first letter rules out both NameCase and
        // SentenceCase.
        case 2:
            // Inside a word
            if (isSentenceDelimiter(c))
            {
                state = 0;
            }
            else if (isWordDelimiter(c))
            {
                state = 1;
            }
            else
            {
                if (Character.isUpperCase(c)) {
                    if (caseDistribution.getFrequency(ColumnCaseEnum.NameCase) > 0)
                    {
                        // Name case does not accept uppercase characters in the middle of the word
                        caseDistribution.addValue(ColumnCaseEnum.NameCase, -1);
                    }
                    if (caseDistribution.getFrequency(ColumnCaseEnum.SentenceCase) > 0)
                    {
                        // Sentence case does not accept uppercase characters in the middle of the word
                        caseDistribution.addValue(ColumnCaseEnum.SentenceCase, -1);
                    }
                }
            }
            break;
        }
        
        // Only UpperCase, LowerCase, NameCase and SentenceCase are ever decremented, so any other
        // value, such as AnyCase, always stays a candidate.
        if (caseDistribution.getSumOfFrequencies() == 1)
        {
            // Only one case remains
            state = -1;
        }
        
        return state;
    }
    
    private static boolean isSentenceDelimiter(Character c)
    {
        // Only '.', '!' and '?' end a sentence.
        String sentenceDelimiters = ".!?";
        if (sentenceDelimiters.indexOf(c) >= 0)
        {
            return true;
        }
        return false;
    }
    
    private static boolean isWordDelimiter(Character c)
    {
        // Any non-alphabetic character separates words, including digits, apostrophes and hyphens.
        // "O'Neil" is read as the words "O" and "Neil".
        return !(Character.isAlphabetic(c));
    }
    
    private boolean isUpperCase(String s)
    {
        return s.equals(s.toUpperCase());
    }
    
    private boolean isLowerCase(String s)
    {
        return s.equals(s.toLowerCase());
    }
    
    /**
     * Each word must start with a character that is not lowercase and continue with no uppercase
     * letters. "McDonald" fails at the 'D', and an empty string passes.
     */
    private boolean isNameCase(String s)
    {
        int state = 0;
        
        for (int curpos = 0; curpos < s.length(); curpos++)
        {
            Character c = s.charAt(curpos);
            switch (state)
            {
            case 0:
                // New word
                if (isWordDelimiter(c))
                {
                    continue;
                }
                else
                {
                    if (Character.isLowerCase(c)) 
                    {
                        return false;
                    }
                    state = 1;
                }
                break;
            case 1:
                // Inside a word
                if (isWordDelimiter(c))
                {
                    state = 0;
                }
                else
                {
                    if (Character.isUpperCase(c))
                    {
                        return false;
                    }
                }
                break;
            }
        }
        // Reached by any string with no misplaced letter, including one made only of delimiters.
        return true;
    }
    
    /**
     * A sentence's first letter must not be lowercase, and no letter after a word's first may be
     * uppercase. "Hello World" passes, "HEllo" fails, and "Hi. bye" fails at the 'b'.
     */
    private boolean isSentenceCase(String s)
    {
        int state = 0;
        
        for (int curpos = 0; curpos < s.length(); curpos++)
        {
            Character c = s.charAt(curpos);
            switch (state)
            {
            case 0:
                // New sentence
                if (isSentenceDelimiter(c) || Character.isWhitespace(c))
                {
                    continue;
                }
                if (isWordDelimiter(c))
                {
                    state = 1;
                }
                else
                {
                    // First word and first character sequence
                    if (Character.isLowerCase(c))
                    {
                        return false;
                    }
                    state = 2;
                }
                break;
            case 1:
                // Word delimiter, possibly in sequence
                if (isSentenceDelimiter(c))
                {
                    state = 0;
                }
                else if (isWordDelimiter(c))
                {
                    // We can neglect subsequent spaces or any other word delimiter
                }
                else 
                {
                    // Unlike state 0, no lowercase check is made here, so later words may start in
                    // either case.
                    state = 2;
                }
                break;
            case 2:
                // Inside a word
                if (isSentenceDelimiter(c))
                {
                    // Tested before isWordDelimiter because . ! ? are non-alphabetic too.
                    state = 0;
                }
                else if (isWordDelimiter(c))
                {
                    state = 1;
                }
                else
                {
                    if (Character.isUpperCase(c)) {
                        return false;
                    }
                }
                break;
            }
        }
        return true;
    }
}
