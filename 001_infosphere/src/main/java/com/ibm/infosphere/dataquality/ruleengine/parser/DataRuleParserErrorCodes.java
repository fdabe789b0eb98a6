package com.ibm.infosphere.dataquality.ruleengine.parser;

/**
 * Rule engine error codes constants. Can be used to more easily identify syntax errors
 *
 */
public interface DataRuleParserErrorCodes {

	
	////////////////////////////////////////////////////////
    // Compilation errors (101 to 200)
	
    /**
     * Rule text expects a THEN clause
     * 
     * Example : A rule text is attempted compilation, but is missing the THEN keyword, which must appear
     * at the begining of the conclusion clause.
     */
    final public static int ERROR_CODE_MISSING_THEN_CLAUSE = 101;
	
    /**
     * Unknown test
     * 
     * Example : A test name is used in a rule, but no test of that name exist in functions library
     */
    final public static int ERROR_CODE_UNKNOWN_TEST = 102;
	
    /**
     * Unexpected element
     * 
     * Example : A rule text contains at an unexpected place an element that could not be matched to rule grammar.
     */
    final public static int ERROR_CODE_UNEXPECTED_ELEMENT = 103;
	
    /**
     * Unmatched group ( 
     * 
     * Example : A group is open but not closed in a rule text
     */
    final public static int ERROR_CODE_UNMATCHED_GROUP = 104;
	
    /**
     * Unknown scalar function
     * 
     * Example : a scalar function name is used in a rule, but no function of that name exist in functions library
     */
    final public static int ERROR_CODE_UNKNOWN_SCALAR_FUNCTION = 105;
	
    /**
     * Unmatched list
     * 
     * Example : An open square bracket appears in a rule, but no matching closing square bracket matches
     */
    final public static int ERROR_CODE_UNMATCHED_LIST = 108;
	
    /**
     * Incorrect number of parameters of a function
     * 
     * Example : A function expecting 3 parameters is used with 2 parameters only
     */
    final public static int ERROR_CODE_WRONG_NB_OF_PARAMETERS = 109;
	
    /**
     * Invalid parameter type
     * 
     * Example : A function expecting a numeric constant is used with a string
     */
    final public static int ERROR_CODE_INVALID_PARAMETER_TYPE = 110;
	
    /**
     * Empty expression
     * 
     * Example : An expression parameter is expected by the rule parser, but found something else (an operator)
     */
    final public static int ERROR_CODE_EMPTY_EXPRESSION = 111;
	
    /**
     * Invalid variable name
     * 
     * Example : an element user for variable has an unacceptable name, being reserved or already used for another
     */
    final public static int ERROR_CODE_INVALID_VARIABLE_NAME = 112;	
	
    /**
     * Missing left operand for test
     * 
     * Example : A test is expected to have a left operand, but was found not to
     */
    final public static int ERROR_CODE_MISSING_TEST_LEFT_OPERAND = 113;
	
    /**
     * Missing right operand for test
     * 
     * Example : A test is expected to have a right operand, but was found not to
     */
    final public static int ERROR_CODE_MISSING_TEST_RIGHT_OPERAND = 114;
	
    /**
     * Unexpected right operand for test
     * 
     * Example : A test is not supposed to have a right operand, but was found to
     */
    final public static int ERROR_CODE_UNEXPECTED_TEST_RIGHT_OPERAND = 115;
	
    /**
     * Invalid date format
     */
    final public static int ERROR_CODE_INVALID_DATE_FORMAT = 116;	
	
    /**
     * Function found as variable
     * 
     * Example : a rule contains the function name contains_date, but wanted the column named contains_date
     */
    final public static int ERROR_CODE_FUNCTION_AS_VARIABLE = 118;
	
    /**
     * Unmatched arithmetic operation
     * 
     * Example : The parser found a closing parenthesis in this text 'column3 = 2 )'. 
     * It could not find a matching open parenthesis. 
     */
    final public static int ERROR_CODE_UNMATCHED_ARITHMETIC_EXPRESSION = 119;	
	
    /**
     * Missing test operator
     */
    final public static int ERROR_CODE_MISSING_TEST = 120;	
	
    /**
     * Missing after statement
     */
    final public static int ERROR_CODE_MISSING_AFTER_STATEMENT = 121;
	
    /**
     * Missing element after operator
     */
    final public static int ERROR_CODE_MISSING_ELEMENT_AFTER_OPERATOR = 122;
	
    /**
     * Invalid left operand type
     * Example : LEFT_OPERAND range 0 100
     */
    final public static int ERROR_CODE_INVALID_LEFT_OPERAND_TYPE = 123;
	
    /**
     * Invalid right operand type
     * Example : input = REF_SAM_RECIP
     */
    final public static int ERROR_CODE_INVALID_RIGHT_OPERAND_TYPE = 124;	
	
    /**
     * Invalid left operand must be a column. 
     * 
     * Example : col1 + col3 = 3
     */
    final public static int ERROR_CODE_INVALID_LEFT_OPERAND_MUST_BE_COLUMN = 125;	
	
    /**
     * Invalid right operand must be a column. 
     * 
     * Example : 5 + 6 = col2
     */
    final public static int ERROR_CODE_INVALID_RIGHT_OPERAND_MUST_BE_COLUMN = 126;	
	
    /**
     * A test reserved to checking for minimum or maximum value is found to be used for another test
     * Example : IS_GREATER_THAN('abcd','EFGHI') or IS_LESS_THAN('abcd','EFGHI')
     */
    final public static int ERROR_CODE_OPERAND_MIN_VALUE = 127;
	
    /**
     * Expression compiled as expected a column, but found something else. 
     * This error occur particularly with tests, because they have implicit restriction for operand types, making some rules invalid
     * 
     * Example : matches_regex(funtion('a','b'), '^b$')
     */
    final public static int ERROR_CODE_INVALID_PARAMETER_COLUMN_EXPECTED = 128;	
	
    /**
     * Compilation encountered a name conflict during variable name auto correction (name would have become too long after auto correction was applied)
     * Example : 
     * 	Text is 
     * 		IF longvariablename > 2
     * 	with long name variable being longvariablename, and refs table containing variables longvariablename and longvariablename_1
     */
    final public static int ERROR_CODE_REF_VARIABLE_NAME_CONFLICT = 129;
	
    /**
     * Auto correction has been performed, automatic truncation of variable name (syntax validation)
     */
    final public static int ERROR_CODE_VARIABLE_NAME_TOO_LONG = 130;

    /**
     * Syntax validation : unmatched quotes.
     */
    final public static int ERROR_CODE_UNMATCHED_QUOTES = 131;
	
	////////////////////////////////////////////////////////
    // Output expression errors
    final public static int ERROR_CODE_OUTPUT_EXPRESSION_BOOLEAN_OPERATIONS_NOT_ALLOWED = 10001;
    /**
     * Output expression errors use a separate range starting at 10001, so they cannot collide with
     * the compilation codes 101 to 200. Each code is turned into the message key
     * "ParserErrorMessages." followed by the number, for example ParserErrorMessages.10002, and
     * looked up in the parser message bundle. A code with no bundle entry is shown as that key
     * between '!' marks rather than as a readable message. Any new code therefore needs a matching
     * bundle entry, and must not reuse a number already taken, because callers identify errors by
     * this number alone.
     */
    final public static int ERROR_CODE_OUTPUT_EXPRESSION_UNKNOWN_VARIABLE = 10002;
	
}
