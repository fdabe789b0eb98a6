package com.ibm.infosphere.dataquality.ruleengine.parser.internal;

import java.math.BigDecimal;

/**
 * Class that holds one of the tokens parsed from the DataRulesExpression
 * 
 * 
 */

public class Token {

	/** Token type: word. */
	public static final int TT_WORD = 1;

	/** Token type: number. */
	public static final int TT_NUMBER = 2;

	/** Token type: string. */
	public static final int TT_STRING = 3;

	/** Token type: opening group symbol (the "(" character) */
	public static final int TT_OPEN_GROUP = 4;

	/** Token type: closing group symbol (the ")" character) */
	public static final int TT_CLOSE_GROUP = 5;

	/** Token type: opening list symbol (the "[" character) */
	public static final int TT_OPEN_LIST = 6;

	/** Token type: closing list symbol (the "]" character) */
	public static final int TT_CLOSE_LIST = 7;

	/** Token type: comma symbol */
	public static final int TT_COMMA = 8;

	/** Token type: comment */
	public static final int TT_COMMENT = 9;

	
	/** Token role: if */
	public static final int ROLE_IF = 1;
	
	/** Token role: then */
	public static final int ROLE_THEN = 2;
	
	/** Token role: constant numeric value */
	public static final int ROLE_NUMERIC_CONST = 3;
	
	/** Token role: constant string */
	public static final int ROLE_STRING_CONST = 4;
	
	/** Token role: boolean operator */
	public static final int ROLE_BOOLEAN_OPERATOR = 5;
	
	/** Token role: test */
	public static final int ROLE_TEST = 6;
	
	/** Token role: function */
	public static final int ROLE_FUNCTION = 7;
	
	/** Token role: open group symbol */
	public static final int ROLE_OPEN_GROUP = 8;
	
	/** Token role: close group symbol */
	public static final int ROLE_CLOSE_GROUP = 9;
	
	/** Token role: column */
	public static final int ROLE_COLUMN = 10;
	
	/** Token role: list separator */
	public static final int ROLE_LIST_SEPARATOR = 11;
	
	/** Token role: arithmetic operator */
	public static final int ROLE_ARITHMETIC_OPERATOR = 12;
	
	/** Token role: open list symbol */
	public static final int ROLE_OPEN_LIST = 13;
	
	/** Token role: close list symbol */
	public static final int ROLE_CLOSE_LIST = 14;
	
	/** Token role: boolean NOT operator */
	public static final int ROLE_BOOLEAN_NOT_OPERATOR = 15;
	
	/** Token role: test negation */
	public static final int ROLE_TEST_NEGATION = 16;
	
	/** Token role: null value */
	public static final int ROLE_NULLVALUE = 17;
	
	/** Token role: else */
	public static final int ROLE_ELSE = 18;
	
	/** Token role: boolean constant */
	public static final int ROLE_BOOLEAN_CONST = 19;
	
	/**
	 * type holds a TT_* constant and role a ROLE_* constant. Both stay 0 until set, and 0 matches
	 * no constant.
	 */
	private int type;
	private int role;
	/**
	 * start and end stay -1 until set, which means the position in the source text is unknown.
	 * isEquivalentTo ignores both.
	 */
	private int start = -1;
	private int end = -1;
	/**
	 * Each constructor sets either stringValue or numericValue. isEquivalentTo checks stringValue
	 * first and skips numericValue when a string is present. plainTextValue is neither compared
	 * nor printed.
	 */
	private String stringValue;
	private String plainTextValue;
	private BigDecimal numericValue = null;

	public Token() {
		super();
	}

	/**
	 * Leaves numericValue null and role at 0.
	 */
	public Token(final int type, final String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}

	/**
	 * Leaves stringValue null and role at 0.
	 */
	public Token(final int type, final BigDecimal value) {
		super();
		this.type = type;
		this.numericValue = value;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(final int pos) {
		this.end = pos;
	}

	public BigDecimal getNumericValue() {
		return numericValue;
	}

	public void setNumericValue(final BigDecimal numericValue) {
		this.numericValue = numericValue;
	}

	public int getStart() {
		return start;
	}

	public void setStart(final int pos) {
		this.start = pos;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(final String newValue) {
		this.stringValue = newValue;
	}

	public int getType() {
		return type;
	}

	public void setType(final int newType) {
		this.type = newType;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int newRole) {
		this.role = newRole;
	}

	public String getPlainTextValue() {
		return plainTextValue;
	}

	public void setPlainTextValue(String plainTextValue) {
		this.plainTextValue = plainTextValue;
	}

	/**
	 * Helper function to check if two token can be considered the same (as rule-wise, tokens can have the same types, but 
	 * be written in different forms, for example 'or' and 'OR' - this comparison takes this into account).
	 * 
	 * @param otherToken
	 * @return true if the current new object is considered as being the same as given argument 
	 */
	public boolean isEquivalentTo(Token otherToken) {
		// otherToken must not be null, because its fields are read here. Tokens of a different
		// type or role never match.
		if(type!=otherToken.type || role!=otherToken.role) {
			return false;
		}
		
		// the token position in a string is not compared
		if(stringValue!=null) {
			// String constants compare case-sensitively. Every other word, such as keywords,
			// columns and functions, compares ignoring case.
			if(role==ROLE_STRING_CONST) {
				if(!stringValue.equals(otherToken.stringValue)) {
					return false;
				}
			} else {
				if(!stringValue.equalsIgnoreCase(otherToken.stringValue)) {
					return false;
				}
			}
		} else if(numericValue!=null) {
			// take the BigDecimal precision into account
			if(!numericValue.equals(otherToken.numericValue)) {
				// Reached, for example, with 1.0 against 1.00: the values are equal but the scales
				// differ.
				return false;
			}
		} else if(otherToken.stringValue!=null || otherToken.numericValue!=null) {
			// A token with neither value matches only another token that also has neither value.
			return false;
		}
		
		return true;
	}

	/**
	 * An unknown type prints as its raw number, so TT_COMMENT prints as 9. An unknown role prints
	 * nothing after "role=". ROLE_NULLVALUE prints as ROLE_NULL.
	 */
	public String toString() {
		StringBuffer txt = new StringBuffer();
		txt.append("Token[");
		txt.append("type=");
		switch (type) {
			case TT_WORD: txt.append("TT_WORD"); break;
			case TT_NUMBER: txt.append("TT_NUMBER"); break;
			case TT_STRING: txt.append("TT_STRING"); break;
			case TT_OPEN_GROUP: txt.append("TT_OPEN_GROUP"); break;
			case TT_CLOSE_GROUP: txt.append("TT_CLOSE_GROUP"); break;
			case TT_OPEN_LIST: txt.append("TT_OPEN_LIST"); break;
			case TT_CLOSE_LIST: txt.append("TT_CLOSE_LIST"); break;
			case TT_COMMA: txt.append("TT_COMMA"); break;
			default: txt.append(type); break;
		}
		txt.append(", role=");
		switch (role) {
			case ROLE_IF: txt.append("ROLE_IF"); break;
			case ROLE_THEN: txt.append("ROLE_THEN"); break;
			case ROLE_NUMERIC_CONST: txt.append("ROLE_NUMERIC_CONST"); break;
			case ROLE_STRING_CONST: txt.append("ROLE_STRING_CONST"); break;
			case ROLE_BOOLEAN_OPERATOR: txt.append("ROLE_BOOLEAN_OPERATOR"); break;
			case ROLE_TEST: txt.append("ROLE_TEST"); break;
			case ROLE_FUNCTION: txt.append("ROLE_FUNCTION"); break;
			case ROLE_OPEN_GROUP: txt.append("ROLE_OPEN_GROUP"); break;
			case ROLE_CLOSE_GROUP: txt.append("ROLE_CLOSE_GROUP"); break;
			case ROLE_COLUMN: txt.append("ROLE_COLUMN"); break;
			case ROLE_LIST_SEPARATOR: txt.append("ROLE_LIST_SEPARATOR"); break;
			case ROLE_ARITHMETIC_OPERATOR: txt.append("ROLE_ARITHMETIC_OPERATOR"); break;
			case ROLE_OPEN_LIST: txt.append("ROLE_OPEN_LIST"); break;
			case ROLE_CLOSE_LIST: txt.append("ROLE_CLOSE_LIST"); break;
			case ROLE_BOOLEAN_NOT_OPERATOR: txt.append("ROLE_BOOLEAN_NOT_OPERATOR"); break;
			case ROLE_TEST_NEGATION: txt.append("ROLE_TEST_NEGATION"); break;
			case ROLE_NULLVALUE: txt.append("ROLE_NULL"); break;
			case ROLE_ELSE: txt.append("ROLE_ELSE"); break;
			case ROLE_BOOLEAN_CONST: txt.append("ROLE_BOOLEAN_CONST"); break;
		}
		txt.append(", stringValue=").append(stringValue);
		txt.append(", numericValue=").append(numericValue);
		txt.append(", start=").append(start);
		txt.append(", end=").append(end);
		txt.append("]");
		return txt.toString();
	}

}
