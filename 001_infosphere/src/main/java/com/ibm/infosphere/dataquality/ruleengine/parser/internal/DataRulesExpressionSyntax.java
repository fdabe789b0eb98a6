/*
 * Defines the keyword spellings and arithmetic operator symbols of the rule expression language as
 * shared string constants.
 */
package com.ibm.infosphere.dataquality.ruleengine.parser.internal;

/**
 * Interface for the DataRulesExpression
 * 
 * 
 */

public interface DataRulesExpressionSyntax {

	public static final String IF       = "if";
	public static final String THEN     = "then";
	public static final String ELSE     = "else";
	public static final String AND      = "and";
	public static final String OR       = "or";
	public static final String NOT      = "not";
	public static final String NULL     = "null";
	
	public static final String ADDITION        = "+";
	public static final String SUBSTRACTION    = "-";
	public static final String DIVISION        = "/";
	public static final String MULTIPLICATION  = "*";
	public static final String MODULO          = "%";
	public static final String POWER           = "^";
	
	/**
	 * Gathers the six operator symbols above into one array in their declared order; a new
	 * operator constant is not added here unless it is listed explicitly.
	 */
	public static final String[] ALL_ARITHMETIC_OPERATIONS = {ADDITION, SUBSTRACTION, DIVISION, MULTIPLICATION, MODULO, POWER};
}
