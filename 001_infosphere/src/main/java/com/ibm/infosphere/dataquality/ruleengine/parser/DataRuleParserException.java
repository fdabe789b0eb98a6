package com.ibm.infosphere.dataquality.ruleengine.parser;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception occurring during rule parsing
 * @see DataRuleParserErrorCodes
 */
public class DataRuleParserException extends Exception {

    private static final long serialVersionUID = 1L;

    static private final String BUNDLE_NAME = "com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParserMessages";
    
    /** Should match constant defined in DataRuleParserErrorCodes */
    private int errorCode;
    /**
     * -1 means no position in the rule text was given.
     */
    private int startIndex = -1;
    private int endIndex = -1;
   
    
    /**
     * Message parameters. May be null
     */
    private Object[] messageElements = null;
    
    /**
     * Instantiates a DataRuleParserException exception
     * @param errorCode Error code id, matching ERROR_CODE_XXXX constants in DataRuleParserErrorCodes
     * @param startIndex Start index for rule text
     * @param endIndex End index for rule text
     */
    public DataRuleParserException(int errorCode, int startIndex, int endIndex)
    {
        // An empty array, not null, is passed, so getMessage skips formatting.
        this(errorCode, startIndex, endIndex, new Object[]{});
    }
    
    /**
     * Instantiates a DataRuleParserException exception
     * @param errorCode Error code id, matching ERROR_CODE_XXXX constants in DataRuleParserErrorCodes
     * @param startIndex Start index for rule text
     * @param endIndex End index for rule text
     * @param messageElements Message elements
     */
    public DataRuleParserException(int errorCode, int startIndex, int endIndex, Object[] messageElements)
    {
    	this.errorCode = errorCode;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    	// The array is copied so that later changes to the caller's array do not alter the
    	// message. A null array stays null.
    	this.messageElements = messageElements == null ? null : Arrays.copyOf(messageElements, messageElements.length);    	
    }    
    
    
    /**
     * Gets message human readable (en-US) representation
     */
    @Override
    public String getMessage()
    {
    	// This is always the US-English message, whatever the JVM default locale is.
    	// getLocalizedMessage uses the default locale instead.
    	return getMessage(Locale.US);
    }
    
    /**
     * Gets message localized according to user locale ressource bundle 
     */
    @Override
    public String getLocalizedMessage()
    {
    	return getMessage(Locale.getDefault());
    }
   
    /**
     * Gets message according to a given locale 
     */
    public String getMessage(Locale locale)
    {
    	// Example: error code 104 gives the key ParserErrorMessages.104.
    	String key = new StringBuilder("ParserErrorMessages.").append(errorCode).toString();        
        try
        {
        	// Lookup message in ressource bundle
            ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);            
            String msg = resourceBundle.getString(key);
            // Replace parameters with message elements (if any)
            if (messageElements != null && messageElements.length != 0)
            {
            	// MessageFormat fills the {0}, {1}, ... placeholders and treats single quotes as
            	// escapes. Messages with no elements are returned raw, so those quoting rules
            	// apply only when elements are present.
            	msg = MessageFormat.format(msg, messageElements);
            }
        	return msg;
        }
        catch (MissingResourceException ex)
        {
            // Message not found in resource bundle: return the key surrounded by '!'
    		// Returns something like !ParserErrorMessages.104!        	
        	return new StringBuilder("").append('!').append(key).append('!').toString();
        }        
    }

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		// Changing the code changes the bundle key used by getMessage.
		this.errorCode = errorCode;
	}

	/**
	 * @return the endIndex
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * @param endIndex the endIndex to set
	 */
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
}
