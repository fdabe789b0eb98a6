/*
 * Turns a data rule expression string into a tree of DataRuleExpression nodes, checks that tree
 * against a FunctionsLibrary, and turns trees back into text. parse(String) runs tokenize,
 * validateTokens, a recursive parse and validateDataRuleExpression in that order. The recursive
 * parse splits each token slice by if/then/else, enclosing parentheses, boolean operators, the
 * first test, and arithmetic operators, then builds functions, lists and single-token leaves.
 * Every token keeps the raw source text before it as its plain text, which untokenize and
 * updatePlainTextExpression use to rebuild text with the original spacing and comments. The last
 * parse stores its tokens and an expression-to-token map in fields, which the error positions and
 * the getters rely on.
 */
package com.ibm.infosphere.dataquality.ruleengine.parser;

import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.FunctionsLibrary;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.FunctionsLibrary.TestOperandConstraints;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleFunction;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleTest;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Datatype;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Executiontype;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Parameter;
import com.ibm.infosphere.dataquality.ruleengine.model.ArithmeticOperation;
import com.ibm.infosphere.dataquality.ruleengine.model.ArithmeticOperation.ArithmeticOperationType;
import com.ibm.infosphere.dataquality.ruleengine.model.BooleanOperator;
import com.ibm.infosphere.dataquality.ruleengine.model.BooleanOperator.BooleanOperatorType;
import com.ibm.infosphere.dataquality.ruleengine.model.Column;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.Function;
import com.ibm.infosphere.dataquality.ruleengine.model.IfThenExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.NullValue;
import com.ibm.infosphere.dataquality.ruleengine.model.NumericConstant;
import com.ibm.infosphere.dataquality.ruleengine.model.ReferenceColumn;
import com.ibm.infosphere.dataquality.ruleengine.model.StringConstant;
import com.ibm.infosphere.dataquality.ruleengine.model.Test;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.CharCounterReader;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.DataRulesExpressionSyntax;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.UnparsedTokens;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance keeps its option flags plus the tokens and element map of the last parse; each parse
 * call replaces both fields, so concurrent parses on one instance overwrite each other's state.
 */
public class DataRuleParser {
	
	/**
	 * logger
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(DataRuleParser.class);
	
	/**
	 * When true, validateTokens rejects a variable whose name equals any entry of
	 * ReservedKeywords.KeyWords, ignoring case, with the same error code used for a function name
	 * taken as a variable.
	 */
	private boolean validateSQLKeywords = true;

	/**
	 * When true, validateDataRuleExpression checks each Function in the tree: known to the
	 * library, argument count, column and reference-column arguments, argument types and date/time
	 * format strings.
	 */
	private boolean validateScalarFunctions = true;

	/**
	 * When false, the root of a parsed expression must be a Test, IfThenExpression or
	 * BooleanOperator, so a bare operand such as "col + 1" is rejected with the missing-test
	 * error.
	 */
	private boolean allowPartialExpressions = false;

	/**
	 * Changes three things at once: double-quoted text becomes a variable name instead of a string
	 * constant, names with non-identifier characters pass validateTokens, and untokenize wraps
	 * such names in double quotes again.
	 */
	private boolean allowQuotedVariables = false;

	/**
	 * Tokens of the last parse(String) call; tokenize itself only fills a local list and leaves
	 * this field alone. validateDataRuleExpression reads its first and last token to span the
	 * whole expression in an error.
	 */
	protected List<Token> tokens;

	/**
	 * Maps tests, functions, lists, columns, constants and null values to the token they came
	 * from, so errors can point at source positions. Boolean operators, arithmetic operations and
	 * if-then nodes are never put in, so lookups for them give null and callers fall back to the
	 * test's span, to -1 or to the whole expression.
	 */
	protected HashMap<DataRuleExpression, Token> elementTokens;

	/**
	 * Decides which words tokenize marks as tests, which names count as functions, the operand
	 * constraints of each test and the parameter rules of each function.
	 */
	private FunctionsLibrary functionsLibrary;

	// *************************************************************************
	// **************************** Constructors *******************************
	// *************************************************************************
	public DataRuleParser() {
		// Uses the library returned by FunctionsLibrary.getDefault().
		this(FunctionsLibrary.getDefault());
	}

	public DataRuleParser(FunctionsLibrary functionsLibrary) {
		this.functionsLibrary = functionsLibrary;
	}

	public FunctionsLibrary getFunctionsLibrary() {
		return functionsLibrary;
	}

	/**
	 * Default is true; only names with the column role are compared against the keyword table.
	 */
	public void setValidateSQLKeywords(boolean validateSQLKeywords) {
		this.validateSQLKeywords = validateSQLKeywords;
	}

	/**
	 * @param validateScalarFunctions
	 *            default is true
	 */
	public void setValidateScalarFunctions(boolean validateScalarFunctions) {
		this.validateScalarFunctions = validateScalarFunctions;
	}

	/**
	 * @param allowPartialExpressions
	 *            default is false
	 */
	public void setAllowPartialExpressions(boolean allowPartialExpressions) {
		// Only the root node is affected; if parts, then parts and boolean operands must still be
		// tests or boolean operators whatever this flag says.
		this.allowPartialExpressions = allowPartialExpressions;
	}

	/**
	 * @param allowQuotedVariables
	 *            default is false
	 */
	public void setAllowQuotedVariables(boolean allowQuotedVariables) {
		// tokenize, validateTokens and untokenize all read this flag, so the value in force when
		// tokens are rendered decides whether such names get their double quotes back.
		this.allowQuotedVariables = allowQuotedVariables;
	}

	/**
	 * Returns the validated tree or throws DataRuleParserException with the offending span. Tokens
	 * are validated before the recursive parse so bad names are reported at their own token, and
	 * operand types are resolved before validation, which copies a column's data type when it
	 * turns it into a reference column.
	 */
	public DataRuleExpression parse(String expression) throws DataRuleParserException {
		// Stored in the field so getTokens and the whole-expression error span see this call's
		// tokens; a later failure still leaves them replaced.
		tokens = tokenize(expression);
		validateTokens(tokens);
		UnparsedTokens unparsedTokens = new UnparsedTokens(tokens);
		// A fresh map per call, filled by the recursive parse and then read by validation for
		// error positions.
		elementTokens = new HashMap<DataRuleExpression, Token>();
		// Collects nodes under their display string; single-token leaves are never added, so only
		// composite nodes such as tests, operators, functions and lists take part.
		Map<String, List<DataRuleExpression>> displayStringToExpressions = new HashMap<String, List<DataRuleExpression>>();
		DataRuleExpression parsedExpression = parse(unparsedTokens, elementTokens, displayStringToExpressions);
		// Sets the cache-result flag on every node whose display string occurs more than once: in
		// "if col<100 then col<100 or x>1" both col<100 tests are flagged, while a string seen
		// once is left alone.
		for (List<DataRuleExpression> expressions : displayStringToExpressions.values()) {
			if (expressions.size() > 1) {
				for (DataRuleExpression exp : expressions) {
					exp.setCacheResult(true);
				}
			}
		}
		// Each Test found in the tree has its operand data types resolved from the library; the
		// cast holds because the search is by the Test class.
		List<DataRuleExpression> bindableElements = parsedExpression.searchOperandsOfType(Test.class);
		Iterator<DataRuleExpression> it = bindableElements.iterator();
		while (it.hasNext()) {
			DataRuleExpression bindableElement = it.next();
			BindableElementTypeResolver.resolveDataTypeOfTestOperands(functionsLibrary, (Test) bindableElement);
		}
		// Validation may put ReferenceColumn copies into tests through setLeftOperand and
		// setRightOperand, so the returned tree can differ from the one just parsed.
		validateDataRuleExpression(parsedExpression, elementTokens);
		return parsedExpression;
	}

	/**
	 * Check for errors in the raw tokenized list.
	 * 
	 * @param tokens
	 * @throws DataRuleParserException
	 */
	private void validateTokens(List<Token> tokens) throws DataRuleParserException {
		// Only tokens with the column role are checked; other roles fall through the one-case
		// switch. The checks run in the order length, characters, function name, reserved keyword,
		// so a name failing several reports the first, e.g. a 300-character name fails on length.
		for (Token token : tokens) {
			switch (token.getRole()) {
			case Token.ROLE_COLUMN: // variable name
				String name = token.getStringValue();
				// The limit is 255 characters: a name of exactly 255 passes, 256 fails.
				if (name.length() > 255) {
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_VARIABLE_NAME_TOO_LONG, token.getStart(), token.getEnd(), new Object[] { name });
				}
				// A name like "t.col" fails here because '.' is not a Java identifier part, unless
				// quoted variables are allowed.
				if (!allowQuotedVariables && variableNamesContainsSpecialChars(name)) {
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_VARIABLE_NAME, token.getStart(), token.getEnd(), new Object[] { name });
				}
				// A library function name that is not followed by '(' got the column role in
				// tokenize and is rejected here instead of being read as a column.
				DataRuleFunction functionDefinition = functionsLibrary.getFunction(name);
				if (functionDefinition != null) {
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_FUNCTION_AS_VARIABLE, token.getStart(), token.getEnd(), new Object[] { name });
				}
				if (validateSQLKeywords) {
					// Linear scan over the keyword table with equalsIgnoreCase, so "SELECT" and
					// "select" are treated alike.
					for (int i = 0; i < ReservedKeywords.KeyWords.length; i++) {
						Keywords kw = ReservedKeywords.KeyWords[i];
						if (name.equalsIgnoreCase(kw.getKeyWord())) {
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_FUNCTION_AS_VARIABLE, token.getStart(), token.getEnd(),
									new Object[] { name });
						}
					}
				}
			}

		}
	}

	/**
	 * return true if variableName contains special chars
	 * 
	 * @param variableName
	 * @return return true if variableName contains special chars
	 */
	public static boolean variableNamesContainsSpecialChars(String variableName) {
		// Returns true at the first character Java does not accept at that place in an identifier:
		// position 0 uses isJavaIdentifierStart, later ones isJavaIdentifierPart. "col_1" gives
		// false, "1col" true at index 0, "t.col" true at the dot; the empty string gives false.
		for (int charIdx = 0; charIdx < variableName.length(); charIdx++) {
			char c = variableName.charAt(charIdx);
			if (charIdx == 0 && !Character.isJavaIdentifierStart(c) || charIdx > 0 && !Character.isJavaIdentifierPart(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks run in a fixed order and the first failure throws: root kind, if and then parts,
	 * boolean operands, scalar functions, tests, then reference-column name conflicts. Besides
	 * checking, it converts columns to ReferenceColumn where a function argument or test operand
	 * requires one, so it changes the tree it checks.
	 */
	private void validateDataRuleExpression(DataRuleExpression expression, Map<DataRuleExpression, Token> elementTokens)
			throws DataRuleParserException {
		if (!allowPartialExpressions && !(expression instanceof Test) && !(expression instanceof IfThenExpression)
				&& !(expression instanceof BooleanOperator)) {
			Token token = elementTokens.get(expression);
			// No token is recorded for operators and if-then nodes, so the error then spans from
			// the first to the last token of the whole expression.
			int startIndex = token != null ? token.getStart() : tokens.get(0).getStart();
			int endIndex = token != null ? token.getEnd() : tokens.get(tokens.size() - 1).getEnd();
			throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_TEST, startIndex, endIndex, new Object[] {});
		}

		if (expression instanceof IfThenExpression) {
			IfThenExpression ifThenExpression = (IfThenExpression) expression;
			DataRuleExpression ifExpression = ifThenExpression.getIfExpression();
			DataRuleExpression thenExpression = ifThenExpression.getThenExpression();
			// Only the if and then parts are checked; an else part is not looked at here. The
			// keyword passed as message argument is upper-cased.
			if (!(ifExpression instanceof Test) && !(ifExpression instanceof BooleanOperator)) {
				Token token = elementTokens.get(ifExpression);
				int startIndex = token != null ? token.getStart() : -1;
				int endIndex = token != null ? token.getEnd() : -1;
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_AFTER_STATEMENT, startIndex, endIndex, new Object[] { "if".toUpperCase() });
			} else if (!(thenExpression instanceof Test) && !(thenExpression instanceof BooleanOperator)) {
				Token token = elementTokens.get(thenExpression);
				int startIndex = token != null ? token.getStart() : -1;
				int endIndex = token != null ? token.getEnd() : -1;
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_AFTER_STATEMENT, startIndex, endIndex, new Object[] { "then".toUpperCase() });
			}
		}

		// Reaches every BooleanOperator in the tree; each operand must itself be a test or a
		// boolean operator, so "a<1 and b" fails on "b".
		List<DataRuleExpression> booleanOperators = expression.searchOperandsOfType(BooleanOperator.class);
		for (DataRuleExpression e : booleanOperators) {
			BooleanOperator booleanOperator = (BooleanOperator) e;
			for (DataRuleExpression operand : booleanOperator.getOperands()) {
				if (!(operand instanceof Test) && !(operand instanceof BooleanOperator)) {
					Token token = elementTokens.get(operand);
					int startIndex = token != null ? token.getStart() : -1;
					int endIndex = token != null ? token.getEnd() : -1;
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_AFTER_STATEMENT, startIndex, endIndex,
							new Object[] { "not/and/or".toUpperCase() });
				}
			}
		}

		if (validateScalarFunctions) {
			List<DataRuleExpression> scalarFunctions = expression.searchOperandsOfType(Function.class);
			for (DataRuleExpression e : scalarFunctions) {
				Function function = (Function) e;
				DataRuleFunction functionDefinition = functionsLibrary.getFunction(function.getFunctionName());

				// -1 marks an unknown position when the function has no recorded token in the map.
				int startIndex = -1;
				int endIndex = -1;
				if (elementTokens != null) {
					Token functionToken = elementTokens.get(function);
					if (functionToken != null) {
						startIndex = functionToken.getStart();
						endIndex = functionToken.getEnd();
					}
				}
				if (functionDefinition == null) {
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNKNOWN_SCALAR_FUNCTION, startIndex, endIndex,
							new Object[] { function.getFunctionName() });
				} else {
					List<Parameter> paramsDefinition = functionDefinition.getParameter();

					// The required count is the number of non-optional parameters and the maximum
					// is the full list: with three declared parameters, one optional, two or three
					// arguments pass while one or four fail.
					int minNbOfParameters = 0;
					int maxNbOfParameters = paramsDefinition.size();
					for (int i = 0; i < paramsDefinition.size(); i++) {
						if (!paramsDefinition.get(i).isOptional()) {
							minNbOfParameters++;
						}
					}
					DataRuleExpression[] params = function.getParameters();
					if (params.length < minNbOfParameters || params.length > maxNbOfParameters) {
						throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_WRONG_NB_OF_PARAMETERS, startIndex, endIndex,
								new Object[] { function.getFunctionName() });
					} else {
						for (int i = 0; i < params.length; i++) {
							DataRuleExpression param = params[i];
							// A column parameter accepts any argument containing at least one
							// Column, such as "col" or "col*2", but not a constant alone such as
							// 5.
							if (paramsDefinition.get(i).isColumn()) {
								List<DataRuleExpression> columns = param.searchOperandsOfType(Column.class);
								if (columns.isEmpty()) {
									Token paramToken = elementTokens.get(param);
									if (paramToken != null) {
										startIndex = paramToken.getStart();
										endIndex = paramToken.getEnd();
									}
									throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_PARAMETER_COLUMN_EXPECTED, startIndex, endIndex,
											new Object[] { function.getFunctionName(),
													untokenize(param.toTokens()) });
								}
								// a column parameter must not contain a precomputed aggregation
								List<DataRuleExpression> scalarFunctionsChildren = param
										.searchOperandsOfType(Function.class);
								// Every function nested in the argument is looked up, so an
								// argument wrapping its column in a precomputed aggregation is
								// rejected even though it contains a column.
								for (int j = 0; j < scalarFunctionsChildren.size(); j++) {
									Function subFunction = (Function) scalarFunctionsChildren.get(j);
									DataRuleFunction subFunctionDefinition = functionsLibrary
											.getFunction(subFunction.getFunctionName());
									if (subFunctionDefinition != null
											&& subFunctionDefinition.getExecutionType() == Executiontype.PRECOMPUTED_AGGREGATION) {
										Token paramToken = elementTokens.get(param);
										if (paramToken != null) {
											startIndex = paramToken.getStart();
											endIndex = paramToken.getEnd();
										}
										throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_PARAMETER_COLUMN_EXPECTED, startIndex, endIndex,
												new Object[] { function.getFunctionName(),
														untokenize(param.toTokens()) });
									}
								}
							}
							// Plain columns in such an argument are swapped for ReferenceColumn
							// copies carrying the same data type, name and display name; replace
							// returns the new expression, which is stored back in the params slot
							// so the type check below sees it.
							if (paramsDefinition.get(i).isRefcolumn() && !(param instanceof ReferenceColumn)) {
								List<DataRuleExpression> childrenColumns = param.searchOperandsOfType(Column.class);
								// An argument without any column cannot become a reference and
								// fails with the column-expected error.
								if (childrenColumns.size() <= 0) {
									throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_PARAMETER_COLUMN_EXPECTED, startIndex, endIndex,
											new Object[] { function.getFunctionName(),
													untokenize(param.toTokens()) });
								} else {
									for (DataRuleExpression dataRuleExpression : childrenColumns) {
										Column col = (Column) dataRuleExpression;
										if (!(col instanceof ReferenceColumn)) {
											ReferenceColumn refCol = new ReferenceColumn();
											refCol.setDataType(col.getDataType());
											refCol.setName(col.getName());
											refCol.setDisplayName(col.getDisplayName());
											param = param.replace(col, refCol);
										}
									}
									params[i] = param;
								}
							}
							// Columns pass any expected type; constants must match unless ANY is
							// expected, so 5 where STRING is expected fails; arithmetic is
							// compared with the type the resolver computes; nested functions
							// compare their declared return type; any other node, such as a list
							// or a null value, fails.
							Datatype expectedType = i < paramsDefinition.size() ? paramsDefinition.get(i).getType()
									: Datatype.ANY;
							boolean validType = true;
							if (!(param instanceof Column)) {
								if (param instanceof NumericConstant) {
									validType = expectedType == Datatype.ANY || expectedType == Datatype.NUMERIC;
								} else if (param instanceof StringConstant) {
									validType = expectedType == Datatype.ANY || expectedType == Datatype.STRING;
								} else if (param instanceof ArithmeticOperation) {
									validType = expectedType == Datatype.ANY
											|| expectedType == BindableElementTypeResolver
													.getLogicalDataTypeOfArithmeticOperation(functionsLibrary,
															(ArithmeticOperation) param);
								} else if (param instanceof Function) {
									Function fn = (Function) param;
									DataRuleFunction fnDef = functionsLibrary.getFunction(fn.getFunctionName());
									if (fnDef != null) {
										validType = areDataTypesCompatible(expectedType, fnDef.getReturnType());
									}
								} else {
									validType = false;
								}
							}
							if (!validType) {
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_PARAMETER_TYPE, startIndex, endIndex,
										new Object[] { function.getFunctionName() });
							}
						}
						// Only for these three names, a second argument written as a string
						// constant is checked as a date/time format; a format given by a column or
						// a function is not checked.
						if (function.getFunctionName().equals("datevalue")
								|| function.getFunctionName().equals("timevalue")
								|| function.getFunctionName().equals("timestampvalue")) {
							if (params.length > 1 && params[1] instanceof StringConstant) {
								String formatValue = ((StringConstant) params[1]).getValue();
								if (!isValidDateTimeFormat(formatValue)) {
									// The error points at the format string itself when its token
									// is known, otherwise at the function.
									Token formatToken = elementTokens.get(params[1]);
									throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_DATE_FORMAT,
											formatToken != null ? formatToken.getStart() : startIndex,
											formatToken != null ? formatToken.getEnd() : endIndex, new Object[] { formatValue });
								}
							}
						}
					}
				}
			}
		}

		// Each Test in the tree is checked against the operand constraints its library definition
		// gives; each check below runs only when the matching constraint is non-null.
		List<DataRuleExpression> tests = expression.searchOperandsOfType(Test.class);
		for (DataRuleExpression e : tests) {
			Test test = (Test) e;

			DataRuleExpression leftOperand = test.getLeftOperand();
			DataRuleExpression rightOperand = test.getRightOperand();

			int startIndex = -1;
			int endIndex = -1;
			String testName = "";
			if (elementTokens != null) {
				Token testToken = elementTokens.get(test);
				if (testToken != null) {
					startIndex = testToken.getStart();
					endIndex = testToken.getEnd();
					testName = testToken.getStringValue();
				}
			}

			DataRuleTest testMetaData = functionsLibrary.getTest(test.getName());
			TestOperandConstraints leftOperandConstraints = FunctionsLibrary.getLeftOperandConstraints(testMetaData);
			TestOperandConstraints rightOperandConstraints = FunctionsLibrary.getRightOperandConstraints(testMetaData);

			// An operand may be absent only when its constraint is optional or must be empty, and
			// a right operand present where it must be empty is reported as unexpected. Only the
			// first failing case among these three throws.
			if (leftOperand == null
					&& (leftOperandConstraints != null && !leftOperandConstraints.isOptional && !leftOperandConstraints.mustBeEmpty)) {
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_TEST_LEFT_OPERAND, startIndex, endIndex, new Object[] { testName });
			} else if (rightOperand == null
					&& (rightOperandConstraints != null && !rightOperandConstraints.isOptional && !rightOperandConstraints.mustBeEmpty)) {
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_TEST_RIGHT_OPERAND, startIndex, endIndex, new Object[] { testName });
			} else if (rightOperand != null
					&& (rightOperandConstraints != null && rightOperandConstraints.mustBeEmpty)) {
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_TEST_RIGHT_OPERAND, startIndex, endIndex, new Object[] { testName });
			} else {
				// Conditions and if-then nodes cannot be operands on either side, and a list
				// cannot be the left operand; operator nodes have no token, so such errors then
				// use the test's span.
				if (leftOperand instanceof Test || leftOperand instanceof BooleanOperator
						|| leftOperand instanceof IfThenExpression
						|| leftOperand instanceof com.ibm.infosphere.dataquality.ruleengine.model.List) {
					Token leftOperandToken = elementTokens.get(leftOperand);
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT,
							leftOperandToken != null ? leftOperandToken.getStart() : startIndex,
									leftOperandToken != null ? leftOperandToken.getEnd() : endIndex,
											new Object[] { leftOperandToken != null ? leftOperandToken.getStringValue() : "" });
				} else if (rightOperand instanceof Test || rightOperand instanceof BooleanOperator
						|| rightOperand instanceof IfThenExpression) {
					Token rightOperandToken = elementTokens.get(rightOperand);
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT,
							rightOperandToken != null ? rightOperandToken.getStart() : startIndex,
									rightOperandToken != null ? rightOperandToken.getEnd() : endIndex,
											new Object[] { rightOperandToken != null ? rightOperandToken.getStringValue() : "" });
				} else {
					// NUMERIC accepts columns, numeric constants, any arithmetic and functions
					// returning NUMERIC; STRING accepts columns, string constants, additions only
					// and functions returning STRING; DATE, TIME and TIMESTAMP accept columns,
					// additions and functions returning that same type; ANY accepts all. A
					// function unknown to the library passes.
					boolean dataTypeValid = false;
					if (leftOperand != null && leftOperandConstraints != null) {
						Datatype expectedDataType = leftOperandConstraints.dataType;
						switch (expectedDataType) {
						case NUMERIC:
							if (leftOperand instanceof Column || leftOperand instanceof NumericConstant
									|| leftOperand instanceof ArithmeticOperation) {
								dataTypeValid = true;
							} else if (leftOperand instanceof Function) {
								Function fn = (Function) leftOperand;
								Datatype returnType = getReturnTypeOf(fn);
								if (returnType == null || returnType == Datatype.NUMERIC) {
									dataTypeValid = true;
								}
							}
							break;
						case STRING:
							if (leftOperand instanceof Column || leftOperand instanceof StringConstant) {
								dataTypeValid = true;
							} else if (leftOperand instanceof ArithmeticOperation) {
								ArithmeticOperation ao = (ArithmeticOperation) leftOperand;
								if (ao.getType() == ArithmeticOperationType.addition) {
									dataTypeValid = true;
								}
							} else if (leftOperand instanceof Function) {
								Function fn = (Function) leftOperand;
								Datatype returnType = getReturnTypeOf(fn);
								if (returnType == null || returnType == Datatype.STRING) {
									dataTypeValid = true;
								}
							}
							break;
						case DATE:
						case TIME:
						case TIMESTAMP:
							if (leftOperand instanceof Column) {
								dataTypeValid = true;
							} else if (leftOperand instanceof ArithmeticOperation) {
								ArithmeticOperation ao = (ArithmeticOperation) leftOperand;
								if (ao.getType() == ArithmeticOperationType.addition) {
									dataTypeValid = true;
								}
							} else if (leftOperand instanceof Function) {
								Function fn = (Function) leftOperand;
								Datatype returnType = getReturnTypeOf(fn);
								if (returnType == null || returnType == expectedDataType) {
									dataTypeValid = true;
								}
							}
							break;
						case LIST:
							if (leftOperand instanceof List) {
								dataTypeValid = true;
							}
							break;
						case ANY:
						default:
							dataTypeValid = true;
						}
						if (!dataTypeValid) {
							Token leftOperandToken = elementTokens.get(leftOperand);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_LEFT_OPERAND_TYPE,
									leftOperandToken != null ? leftOperandToken.getStart() : startIndex,
											leftOperandToken != null ? leftOperandToken.getEnd() : endIndex,
													new Object[] { testName });
						}
					}

					if (rightOperand != null && rightOperandConstraints != null) {
						// Reset because the left-hand check may have set it to true.
						dataTypeValid = false;
						Datatype expectedDataType = rightOperandConstraints.dataType;
						// Same rules as for the left operand, except that a list is accepted where
						// a LIST is expected. Example: a string constant on the right of a test
						// whose right constraint is NUMERIC fails with the right-operand type
						// error.
						switch (expectedDataType) {
						case NUMERIC:
							if (rightOperand instanceof Column || rightOperand instanceof NumericConstant
									|| rightOperand instanceof ArithmeticOperation) {
								dataTypeValid = true;
							} else if (rightOperand instanceof Function) {
								Function fn = (Function) rightOperand;
								Datatype returnType = getReturnTypeOf(fn);
								if (returnType == null || returnType == Datatype.NUMERIC) {
									dataTypeValid = true;
								}
							}
							break;
						case STRING:
							if (rightOperand instanceof Column || rightOperand instanceof StringConstant) {
								dataTypeValid = true;
							} else if (rightOperand instanceof ArithmeticOperation) {
								ArithmeticOperation ao = (ArithmeticOperation) rightOperand;
								if (ao.getType() == ArithmeticOperationType.addition) {
									dataTypeValid = true;
								}
							} else if (rightOperand instanceof Function) {
								Function fn = (Function) rightOperand;
								Datatype returnType = getReturnTypeOf(fn);
								if (returnType == null || returnType == Datatype.STRING) {
									dataTypeValid = true;
								}
							}
							break;
						case DATE:
						case TIME:
						case TIMESTAMP:
							if (rightOperand instanceof Column) {
								dataTypeValid = true;
							} else if (rightOperand instanceof ArithmeticOperation) {
								ArithmeticOperation ao = (ArithmeticOperation) rightOperand;
								if (ao.getType() == ArithmeticOperationType.addition) {
									dataTypeValid = true;
								}
							} else if (rightOperand instanceof Function) {
								Function fn = (Function) rightOperand;
								Datatype returnType = getReturnTypeOf(fn);
								if (returnType == null || returnType == expectedDataType) {
									dataTypeValid = true;
								}
							}
							break;
						case LIST:
							if (rightOperand instanceof com.ibm.infosphere.dataquality.ruleengine.model.List) {
								dataTypeValid = true;
							}
							break;
						case ANY:
						default:
							dataTypeValid = true;
						}
						if (!dataTypeValid) {
							Token rightOperandToken = elementTokens.get(rightOperand);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_RIGHT_OPERAND_TYPE,
									rightOperandToken != null ? rightOperandToken.getStart() : startIndex,
											rightOperandToken != null ? rightOperandToken.getEnd() : endIndex,
													new Object[] { testName });
						}
					}

					// mustBeColumn is met when the operand contains some Column anywhere inside,
					// as with function column parameters above.
					if (leftOperandConstraints != null && leftOperandConstraints.mustBeColumn) {
						List<DataRuleExpression> column = leftOperand.searchOperandsOfType(Column.class);
						if (column.isEmpty()) {
							Token leftOperandToken = elementTokens.get(leftOperand);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_LEFT_OPERAND_MUST_BE_COLUMN,
									leftOperandToken != null ? leftOperandToken.getStart() : startIndex,
											leftOperandToken != null ? leftOperandToken.getEnd() : endIndex,
													new Object[] { testName });
						}
					}
					if (rightOperandConstraints != null && rightOperandConstraints.mustBeColumn) {
						List<DataRuleExpression> column = rightOperand.searchOperandsOfType(Column.class);
						if (column.isEmpty()) {
							Token rightOperandToken = elementTokens.get(rightOperand);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_RIGHT_OPERAND_MUST_BE_COLUMN,
									rightOperandToken != null ? rightOperandToken.getStart() : startIndex,
											rightOperandToken != null ? rightOperandToken.getEnd() : endIndex,
													new Object[] { testName });
						}
					}

					// Same reference-column conversion as for function arguments; the converted
					// operand is written back into the test with setLeftOperand.
					if (leftOperandConstraints != null && leftOperandConstraints.isReferenceColumn
							&& !(leftOperand instanceof ReferenceColumn)) {
						List<DataRuleExpression> childrenColumns = leftOperand.searchOperandsOfType(Column.class);
						if (childrenColumns.size() <= 0) {
							Token leftOperandToken = elementTokens.get(leftOperand);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_LEFT_OPERAND_MUST_BE_COLUMN,
									leftOperandToken != null ? leftOperandToken.getStart() : startIndex,
											leftOperandToken != null ? leftOperandToken.getEnd() : endIndex,
													new Object[] { testName });
						} else {
							for (DataRuleExpression dataRuleExpression : childrenColumns) {
								Column col = (Column) dataRuleExpression;
								if (!(col instanceof ReferenceColumn)) {
									ReferenceColumn refCol = new ReferenceColumn();
									refCol.setDataType(col.getDataType());
									refCol.setName(col.getName());
									refCol.setDisplayName(col.getDisplayName());
									leftOperand = leftOperand.replace(col, refCol);
								}
							}
							test.setLeftOperand(leftOperand);
						}
					}
					// Right-hand counterpart of the conversion above, written back with
					// setRightOperand.
					if (rightOperandConstraints != null && rightOperandConstraints.isReferenceColumn
							&& !(rightOperand instanceof ReferenceColumn)) {
						List<DataRuleExpression> childrenColumns = rightOperand.searchOperandsOfType(Column.class);
						if (childrenColumns.size() <= 0) {
							Token rightOperandToken = elementTokens.get(rightOperand);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_INVALID_RIGHT_OPERAND_MUST_BE_COLUMN,
									rightOperandToken != null ? rightOperandToken.getStart() : startIndex,
											rightOperandToken != null ? rightOperandToken.getEnd() : endIndex,
													new Object[] { testName });
						} else {
							for (DataRuleExpression dataRuleExpression : childrenColumns) {
								Column col = (Column) dataRuleExpression;
								if (!(col instanceof ReferenceColumn)) {
									ReferenceColumn refCol = new ReferenceColumn();
									refCol.setDataType(col.getDataType());
									refCol.setName(col.getName());
									refCol.setDisplayName(col.getDisplayName());
									rightOperand = rightOperand.replace(col, refCol);
								}
							}
							test.setRightOperand(rightOperand);
						}
					}

					// Only numeric constants are compared with minValue, through doubleValue: with
					// minValue 0 a constant -1 fails, while a column or arithmetic operand is not
					// checked at all.
					if (leftOperandConstraints != null && leftOperandConstraints.minValue != null) {
						if (leftOperand instanceof NumericConstant) {
							NumericConstant constant = (NumericConstant) leftOperand;
							if (constant.getValue().doubleValue() < leftOperandConstraints.minValue) {
								Token leftOperandToken = elementTokens.get(leftOperand);
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_OPERAND_MIN_VALUE,
										leftOperandToken != null ? leftOperandToken.getStart() : startIndex,
												leftOperandToken != null ? leftOperandToken.getEnd() : endIndex,
														new Object[] { constant.getValue(), testName,
																(leftOperandConstraints.minValue) });
							}
						}
					}
					if (rightOperandConstraints != null && rightOperandConstraints.minValue != null) {
						if (rightOperand instanceof NumericConstant) {
							NumericConstant constant = (NumericConstant) rightOperand;
							if (constant.getValue().doubleValue() < rightOperandConstraints.minValue) {
								Token rightOperandToken = elementTokens.get(rightOperand);
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_OPERAND_MIN_VALUE,
										rightOperandToken != null ? rightOperandToken.getStart() : startIndex,
												rightOperandToken != null ? rightOperandToken.getEnd() : endIndex,
														new Object[] { constant.getValue(), testName,
																(rightOperandConstraints.minValue) });
							}
						}
					}
				}
			}
		}

		// a column name may not be used both as a reference column and as a plain column
		List<String> nonReferenceColumnNames = new ArrayList<String>();
		// Runs after the conversions above, so converted columns count as references. Only names
		// are compared, not table names: a ReferenceColumn from "t.col" has name col and conflicts
		// with a plain "col" elsewhere in the rule.
		List<ReferenceColumn> referenceColumns = new ArrayList<ReferenceColumn>();
		for (DataRuleExpression column : expression.searchOperandsOfType(Column.class)) {
			if (column instanceof ReferenceColumn) {
				referenceColumns.add((ReferenceColumn) column);
			} else if (column instanceof Column) {
				nonReferenceColumnNames.add(((Column) column).getName());
			}
		}
		// The error points at the first conflicting reference column found, or at -1 when it has
		// no token, as with converted copies.
		for (ReferenceColumn refCol : referenceColumns) {
			if (nonReferenceColumnNames.contains(refCol.getName())) {
				Token refColToken = elementTokens.get(refCol);
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_REF_VARIABLE_NAME_CONFLICT, refColToken != null ? refColToken.getStart() : -1,
						refColToken != null ? refColToken.getEnd() : -1, new Object[] { refCol.getName() });
			}
		}
	}

	/**
	 * Any actual type satisfies ANY; otherwise only an exact match passes, so NUMERIC expected
	 * with STRING returned gives false, and DATE is not accepted where TIMESTAMP is expected.
	 */
	private static boolean areDataTypesCompatible(Datatype expectedType, Datatype actualType) {
		switch (expectedType) {
		case ANY:
			return true;
		default:
			if (actualType != expectedType) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that every '%' tag of a date/time format is a known tag.
	 * 
	 * @param format
	 * @return
	 */
	private static boolean isValidDateTimeFormat(String format) {
		// Each '%' must start one of these tags: dd, mm, mmm, yy optionally preceded by four
		// digits in angle brackets, yyyy, ddd, hh, nn, or ss optionally followed by any one
		// character and a digit 0 to 6. The trailing ".*" means only the start of the remaining
		// text is checked, so text between tags is free.
		String VALID_TAG_REGEX = "^%(dd|mm|mmm|(<\\d{4}>)??yy|yyyy|ddd|hh|nn|ss(.[0-6])??).*";
		int index = -1;
		while (true) {
			// Searches from just past the previous '%': "%yyyy-%mm-%dd" is checked at three places
			// and returns true, "%yyyy-%q" fails at the second, and a format without '%' returns
			// true at once.
			index = format.indexOf('%', index + 1);
			if (index >= 0) {
				if (format.substring(index).matches(VALID_TAG_REGEX)) {
					continue;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	/**
	 * Tokens carrying plain text are written back as they are; any token without it gets its
	 * string value and the spacing rules of untokenize.
	 */
	public String generateExpression(DataRuleExpression expression) {
		List<Token> tokens = expression.toTokens();
		return untokenize(tokens);
	}

	/**
	 * Update an original plain text expression with the modifications made to
	 * its abstract representation <code>newExpression</code>.
	 * 
	 * @param oldPlainTextExpression
	 * @param newExpression
	 * @return
	 */
	public String updatePlainTextExpression(String oldPlainTextExpression, DataRuleExpression newExpression) {
		// A tokenizing error is printed and leaves this list empty, so the new expression is then
		// rendered without any of the old text.
		List<Token> oldTokens = new ArrayList<Token>();
		try {
			oldTokens = tokenize(oldPlainTextExpression);
		} catch (DataRuleParserException e) {
			e.printStackTrace();
		}

		// Extract comments from old tokens
		for (int i = 0; i < oldTokens.size(); i++) {
			Token token = oldTokens.get(i);

			// skip string tokens
			if (token.getType() != Token.TT_STRING) {
				String plainTextValue = token.getPlainTextValue();
				int lastCRIndex = plainTextValue.lastIndexOf('\n');

				if (lastCRIndex > 0) {
					// First part is the comment (including CR char)
					Token commentToken = new Token(Token.TT_COMMENT, plainTextValue.substring(0, lastCRIndex + 1));
					commentToken.setPlainTextValue(commentToken.getStringValue());
					// Second part is the remaining plain value
					token.setPlainTextValue(plainTextValue.substring(lastCRIndex + 1));

					// insert comment token before old token
					oldTokens.add(i, commentToken);
					i++;
				}
			}
		}
		// Text after the last token, such as a trailing comment, is kept as a final comment token.
		if (oldTokens.size() > 0) {
			Token lastToken = oldTokens.get(oldTokens.size() - 1);
			if (lastToken.getEnd() < oldPlainTextExpression.length() - 1) {
				Token commentToken = new Token(Token.TT_COMMENT, oldPlainTextExpression.substring(lastToken.getEnd()));
				commentToken.setPlainTextValue(commentToken.getStringValue());
				oldTokens.add(commentToken);
			}
		}

		List<Token> newTokens = newExpression.toTokens();

		// Pairs old and new tokens along a longest common subsequence under isEquivalentTo; each
		// matched new token takes over the old plain text, keeping its original spacing and case.
		List<int[]> map = findCommonElements(oldTokens, newTokens);
		for (int[] match : map) {
			Token token1 = oldTokens.get(match[0]);
			Token token2 = newTokens.get(match[1]);
			token2.setPlainTextValue(token1.getPlainTextValue());

			// A comment token right before the matched old token is glued in front, so the comment
			// stays before the same word in the new text.
			if (match[0] > 1) {
				Token previousToken = oldTokens.get(match[0] - 1);
				if (previousToken.getType() == Token.TT_COMMENT) {
					token2.setPlainTextValue(previousToken.getPlainTextValue() + token2.getPlainTextValue());
				}
			}
		}

		String newPlainTextExpression = untokenize(newTokens);

		// Add commment at the beginning and at the end
		if (oldTokens.size() > 0) {
			Token firstToken = oldTokens.get(0);
			if (firstToken.getType() == Token.TT_COMMENT) {
				newPlainTextExpression = firstToken.getPlainTextValue() + newPlainTextExpression;
			}
		}
		// The trailing comment token built above is appended after the rendered text.
		if (oldTokens.size() > 1) {
			Token lastToken = oldTokens.get(oldTokens.size() - 1);
			if (lastToken.getType() == Token.TT_COMMENT) {
				newPlainTextExpression = newPlainTextExpression + lastToken.getPlainTextValue();
			}
		}
		return newPlainTextExpression;
	}

	/**
	 * Works in three passes: raw scanning with StreamTokenizer, joining adjacent words that form a
	 * test name, then role assignment followed by folding a unary minus into the number after it.
	 * A null expression gives an empty list. Each token records start, end and plain text, the
	 * source from the end of the previous token up to its own end.
	 */
	public List<Token> tokenize(String expression) throws DataRuleParserException {
		List<Token> tokens = new ArrayList<Token>();
		if (expression == null) {
			return tokens;
		}

		CharCounterReader reader = new CharCounterReader(new StringReader(expression));

		StreamTokenizer tokenizer = new StreamTokenizer(reader);
		tokenizer.lowerCaseMode(true);
		tokenizer.slashSlashComments(true);
		tokenizer.slashStarComments(true);
		tokenizer.commentChar('#');
		tokenizer.wordChars('_', '_');
		tokenizer.ordinaryChar('-');
		tokenizer.ordinaryChar('+');
		tokenizer.ordinaryChar('*');
		tokenizer.ordinaryChar('/');

		// Word tokens come back lower-cased, so their position is searched in a lower-cased copy
		// of the text.
		String expressionLowerCase = expression.toLowerCase();
		int lastPos = 0;
		try {
			while (true) {
				int ttoken = tokenizer.nextToken();
				if (ttoken == StreamTokenizer.TT_EOF) {
					break;
				}
				// The slice from lastPos to the reader position holds the token plus any skipped
				// whitespace and comments before it, and may include characters read past the
				// token.
				int currentStreamPos = reader.getCurrentPosition();
				String subExpression = expression.substring(lastPos, currentStreamPos);
				int tokenIndex = -1;
				int ttype = tokenizer.ttype;
				// without quoted variables, double-quoted text is a string constant
				if (ttype == '"' && !allowQuotedVariables) {
					ttype = '\'';
				}
				switch (ttype) {
				case StreamTokenizer.TT_WORD:
				case '"':
					String subExpressionLowerCase = expressionLowerCase.substring(lastPos, currentStreamPos);
					String tokenText = tokenizer.sval;
					Token token = new Token(Token.TT_WORD, tokenText);
					tokens.add(token);
					// The last occurrence in the slice is the word itself, since skipped text
					// comes before it; when it is not found the token keeps no position and
					// lastPos stays where it was.
					tokenIndex = subExpressionLowerCase.lastIndexOf(tokenText);

					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
					break;
				case StreamTokenizer.TT_NUMBER:
					// The tokenizer's double only starts the token; the exact value is set again
					// below from the source digits.
					token = new Token(Token.TT_NUMBER, new BigDecimal(tokenizer.nval));
					tokens.add(token);
					// The slice may run past the number, so its end is taken just after the last
					// digit: in a slice like "12.5)" the end is 4 and the backward scan puts the
					// start at 0.
					int tokenEnd = -1;
					for (int i = subExpression.length() - 1; i >= 0; i--) {
						char c = subExpression.charAt(i);
						if (c >= '0' && c <= '9') {
							tokenEnd = i + 1;
							break;
						}
					}
					// Scanning back, digits extend the start, one dot is allowed and a second
					// stops the scan, a '-' directly in front is taken in, and any other character
					// ends the scan. tokenIndex stays -1 when the slice holds no digit.
					boolean dotFound = false;
					for (int i = tokenEnd - 1; i >= 0; i--) {
						char c = subExpression.charAt(i);
						if (c >= '0' && c <= '9') {
							tokenIndex = i;
						} else if (c == '.') {
							if (dotFound) {
								break;
							}
							tokenIndex = i;
							dotFound = true;
						} else {
							if (c == '-') {
								tokenIndex = i;
							}
							break;
						}
					}
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenEnd);
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						// The double from StreamTokenizer is only a first value; the exact value
						// is read again from the source text. For "0.1" this gives BigDecimal 0.1
						// rather than the long binary expansion of the double. Only the token's own
						// span is read, since the plain text also carries what precedes the digits.
						token.setNumericValue(new BigDecimal(expression.substring(token.getStart(), token.getEnd())));
						lastPos = token.getEnd();
					}
					break;
				case '\'':
					tokenText = tokenizer.sval;
					token = new Token(Token.TT_STRING, tokenText);
					tokens.add(token);
					// Uses the tokenizer's real quote character, which is '"' for double-quoted
					// text even though the local ttype was remapped to '\''.
					tokenText = (char) tokenizer.ttype + tokenText + (char) tokenizer.ttype;
					// Counts quotes outside backslash escapes, and a quote of one kind only while
					// no quote of the other kind has been counted; an odd count, as with "'abc"
					// and no closing quote, throws the unmatched-quotes error over the slice.
					int nbOfNonEscapedSingleQuotes = 0;
					int nbOfNonEscapedDoubleQuotes = 0;
					for (int i = 0; i < subExpression.length(); i++) {
						char c = subExpression.charAt(i);
						switch (c) {
						case '\\':
							i++;
							break;
						case '\'':
							if (nbOfNonEscapedDoubleQuotes == 0) {
								nbOfNonEscapedSingleQuotes++;
							}
							break;
						case '"':
							if (nbOfNonEscapedSingleQuotes == 0) {
								nbOfNonEscapedDoubleQuotes++;
							}
							break;
						}
					}
					if (nbOfNonEscapedDoubleQuotes % 2 != 0 || nbOfNonEscapedSingleQuotes % 2 != 0) {
						throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_QUOTES, lastPos, currentStreamPos);
					}
					// The slice normally holds the quote followed by the value; with escapes such
					// as 'it\'s' the value holds the unescaped quote, so the search fails and the
					// fallback takes the text from the first quote, strips the surrounding quotes
					// and drops escaping backslashes, giving "it's".
					tokenIndex = subExpression.lastIndexOf((char) tokenizer.ttype + tokenizer.sval);
					if (tokenIndex < 0) {
						tokenIndex = subExpression.indexOf(tokenizer.ttype);
						tokenText = subExpression.substring(tokenIndex);
						StringBuffer strippedValue = new StringBuffer(tokenText);
						strippedValue.deleteCharAt(0);
						if (strippedValue.charAt(strippedValue.length() - 1) == (char) tokenizer.ttype) {
							strippedValue.deleteCharAt(strippedValue.length() - 1);
						}
						// un-escape escaped quotes/double-quotes
						for (int i = 0; i < strippedValue.length() - 1; i++) {
							char c1 = strippedValue.charAt(i);
							char c2 = strippedValue.charAt(i + 1);
							if (c1 == '\\' && (c2 == '\'' || c2 == '"' || c2 == '\\')) {
								strippedValue.deleteCharAt(i);
							}
						}
						token.setStringValue(strippedValue.toString());
					}
					token.setStart(lastPos + tokenIndex);
					// The end is capped at the text length so the substring below stays in range.
					token.setEnd(Math.min(lastPos + tokenIndex + tokenText.length(), expression.length()));
					token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
					lastPos = token.getEnd();
					break;
				// Brackets, parentheses and commas each get their own token type; their position
				// is the last occurrence of the character in the slice.
				case '{':
					tokenText = String.valueOf((char) tokenizer.ttype);
					token = new Token(Token.TT_OPEN_LIST, tokenText);
					tokens.add(token);
					tokenIndex = subExpression.lastIndexOf(tokenText);
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
					break;
				case '}':
					tokenText = String.valueOf((char) tokenizer.ttype);
					token = new Token(Token.TT_CLOSE_LIST, tokenText);
					tokens.add(token);
					tokenIndex = subExpression.lastIndexOf(tokenText);
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
					break;
				case '(':
					tokenText = String.valueOf((char) tokenizer.ttype);
					token = new Token(Token.TT_OPEN_GROUP, tokenText);
					tokens.add(token);
					tokenIndex = subExpression.lastIndexOf(tokenText);
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
					break;
				case ')':
					tokenText = String.valueOf((char) tokenizer.ttype);
					token = new Token(Token.TT_CLOSE_GROUP, tokenText);
					tokens.add(token);
					tokenIndex = subExpression.lastIndexOf(tokenText);
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
					break;
				case ',':
					tokenText = String.valueOf((char) tokenizer.ttype);
					token = new Token(Token.TT_COMMA, tokenText);
					tokens.add(token);
					tokenIndex = subExpression.lastIndexOf(tokenText);
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
					break;
				case '\n':
				case StreamTokenizer.TT_EOF:
					break;
				default:
					// Every other single character, such as '<', '=', '+' or '-', becomes a
					// one-character word; the role pass below decides whether it is a test or an
					// arithmetic operator.
					tokenText = String.valueOf((char) tokenizer.ttype);
					token = new Token(Token.TT_WORD, tokenText);
					tokens.add(token);
					tokenIndex = subExpression.lastIndexOf(tokenText);
					if (tokenIndex >= 0) {
						token.setStart(lastPos + tokenIndex);
						token.setEnd(lastPos + tokenIndex + tokenText.length());
						token.setPlainTextValue(expression.substring(lastPos, token.getEnd()));
						lastPos = token.getEnd();
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Joins neighbouring words whose concatenation is a test name in the library, e.g. '<' and
		// '=' into "<=" when such a test exists, whatever spaces lie between them since the plain
		// texts are merged too. i is stepped back so a joined word can join the next one as well.
		for (int i = 0; i < tokens.size() - 1; i++) {
			Token token1 = tokens.get(i);
			Token token2 = tokens.get(i + 1);
			if (token1.getType() == Token.TT_WORD && token2.getType() == Token.TT_WORD) {
				String concatenatedTokenValue = token1.getStringValue() + token2.getStringValue();
				if (functionsLibrary.getTest(concatenatedTokenValue) != null) {
					token1.setStringValue(concatenatedTokenValue);
					token1.setEnd(token2.getEnd());
					token1.setPlainTextValue(token1.getPlainTextValue() + token2.getPlainTextValue());
					tokens.remove(token2);
					i--;
				}
			}
		}
		// Roles are tried in order: keywords, arithmetic operators from DataRulesExpressionSyntax,
		// library tests, a function when the next token is '(', otherwise a column. Words are
		// lower-cased, so keyword comparisons match any case in the source.
		for (int i = 0; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			switch (token.getType()) {
			case Token.TT_WORD: // word
				String name = token.getStringValue();
				if ("if".equals(name)) {
					token.setRole(Token.ROLE_IF);
				} else if ("then".equals(name)) {
					token.setRole(Token.ROLE_THEN);
				} else if ("else".equals(name)) {
					token.setRole(Token.ROLE_ELSE);
				} else if ("and".equals(name) || "or".equals(name)) {
					token.setRole(Token.ROLE_BOOLEAN_OPERATOR);
				} else if ("not".equals(name)) {
					token.setRole(Token.ROLE_BOOLEAN_NOT_OPERATOR);
				} else if ("null".equals(name)) {
					token.setRole(Token.ROLE_NULLVALUE);
				} else {
					boolean foundAt = false;
					for (int j = 0; j < DataRulesExpressionSyntax.ALL_ARITHMETIC_OPERATIONS.length; j++) {
						if (DataRulesExpressionSyntax.ALL_ARITHMETIC_OPERATIONS[j].equals(name)) {
							token.setRole(Token.ROLE_ARITHMETIC_OPERATOR);
							foundAt = true;
							break;
						}
					}
					// A word listed as an arithmetic operation is never looked up as a test.
					if (!foundAt) {
						DataRuleTest test = functionsLibrary.getTest(name);
						if (test != null) {
							token.setRole(Token.ROLE_TEST);
							if (i > 0) {
								Token previousToken = tokens.get(i - 1);
								// "not" directly before a test negates the test
								if (previousToken.getRole() == Token.ROLE_BOOLEAN_NOT_OPERATOR) {
									previousToken.setRole(Token.ROLE_TEST_NEGATION);
								}
							}
						} else if (i < tokens.size() - 1 && tokens.get(i + 1).getType() == Token.TT_OPEN_GROUP) {
							token.setRole(Token.ROLE_FUNCTION);
						} else {
							token.setRole(Token.ROLE_COLUMN);
						}
					}
				}
				break;
			case Token.TT_NUMBER: // number
				token.setRole(Token.ROLE_NUMERIC_CONST);
				break;
			case Token.TT_STRING: // string
				token.setRole(Token.ROLE_STRING_CONST);
				break;
			case Token.TT_OPEN_GROUP: // '('
				token.setRole(Token.ROLE_OPEN_GROUP);
				break;
			case Token.TT_CLOSE_GROUP: // ')'
				token.setRole(Token.ROLE_CLOSE_GROUP);
				break;
			case Token.TT_OPEN_LIST: // '{'
				token.setRole(Token.ROLE_OPEN_LIST);
				break;
			case Token.TT_CLOSE_LIST: // '}'
				token.setRole(Token.ROLE_CLOSE_LIST);
				break;
			case Token.TT_COMMA: // ','
				token.setRole(Token.ROLE_LIST_SEPARATOR);
				break;
			}
		}

		// set positive negativeness of numbers
		for (int i = 0; i < tokens.size() - 1; i++) {
			Token token0 = (i > 0) ? tokens.get(i - 1) : null;
			Token token1 = tokens.get(i);
			Token token2 = tokens.get(i + 1);
			if (token2.getRole() == Token.ROLE_NUMERIC_CONST && token1.getRole() == Token.ROLE_ARITHMETIC_OPERATOR && token1.getStringValue().equals("-")) {
				if (token0 == null || (token0.getRole() != Token.ROLE_CLOSE_GROUP && token0.getRole() != Token.ROLE_COLUMN && token0.getRole() != Token.ROLE_NUMERIC_CONST)) {
					token2.setNumericValue(token2.getNumericValue().negate());
					token2.setStart(token1.getStart());
					token2.setPlainTextValue(token1.getPlainTextValue() + token2.getPlainTextValue());
					tokens.remove(i);
					i--;
				}
			}
		}

		return tokens;
	}

	/**
	 * A token with plain text is written as it is; otherwise its string value is used and spaces
	 * are added by role, so tokens built from a tree still come out readable.
	 */
	public String untokenize(List<Token> tokens) {
		StringBuffer expression = new StringBuffer();
		for (int i = 0; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			String plainTextValue;
			switch (token.getRole()) {
			case Token.ROLE_IF: // if
			case Token.ROLE_BOOLEAN_NOT_OPERATOR: // not
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					plainTextValue = token.getStringValue();
				}
				expression.append(plainTextValue);
				// if and not are followed by a space unless their text already ends with one, so
				// "if" then "col" gives "if col".
				if (!plainTextValue.endsWith(" ")) {
					expression.append(" ");
				}
				break;
			case Token.ROLE_THEN: // then
			case Token.ROLE_BOOLEAN_OPERATOR: // and / or
			case Token.ROLE_ELSE: // else
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					plainTextValue = token.getStringValue();
				}
				// then, and, or and else get a space on both sides unless their text already has
				// one there.
				if (!plainTextValue.startsWith(" ")) {
					expression.append(" ");
				}
				expression.append(plainTextValue);
				if (!plainTextValue.endsWith(" ")) {
					expression.append(" ");
				}
				break;
			case Token.ROLE_NUMERIC_CONST: // numeric constant
				plainTextValue = token.getPlainTextValue();
				// Without plain text, the BigDecimal text of the value is written.
				if (plainTextValue == null && token.getNumericValue() != null) {
					plainTextValue = token.getNumericValue().toString();
				}
				expression.append(plainTextValue);
				break;
			case Token.ROLE_STRING_CONST: // string constant
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					// Without plain text the value is put in single quotes and inner quotes are
					// escaped, so it's becomes 'it\'s'. A backslash is doubled unless it is the
					// last character or followed by 'n', which keeps "\n" as written.
					StringBuffer escapedValue = new StringBuffer();
					String stringValue = token.getStringValue();
					for (int idx = 0; idx < stringValue.length(); idx++) {
						char c = stringValue.charAt(idx);
						switch (c) {
						case '\'':
						case '\"':
							escapedValue.append('\\').append(c);
							break;
						case '\\':
							if (idx < stringValue.length() - 1) {
								char c2 = stringValue.charAt(idx + 1);
								if (c2 != 'n') {
									escapedValue.append('\\');
								}
							}
							escapedValue.append(c);
							break;
						default:
							escapedValue.append(c);
							break;
						}
					}
					expression.append("\'").append(escapedValue.toString()).append("\'");
				} else {
					expression.append(plainTextValue);
				}
				break;
			case Token.ROLE_TEST: // test
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					plainTextValue = token.getStringValue();
				}
				// A test gets a space on each side unless its text starts or ends with '>', '<',
				// '=' or a space, so symbols sit tight as in "col<100" while a word test is spaced
				// from its operands.
				char first = plainTextValue.charAt(0);
				switch (first) {
				case '>':
				case '<':
				case '=':
				case ' ':
					break;
				default:
					expression.append(" ");
				}
				expression.append(plainTextValue);
				char last = plainTextValue.charAt(plainTextValue.length() - 1);
				switch (last) {
				case '>':
				case '<':
				case '=':
				case ' ':
					break;
				default:
					expression.append(" ");
				}
				break;
			case Token.ROLE_FUNCTION: // function
			case Token.ROLE_OPEN_GROUP: // '('
			case Token.ROLE_CLOSE_GROUP: // ')'
			case Token.ROLE_LIST_SEPARATOR: // ','
			case Token.ROLE_ARITHMETIC_OPERATOR: // arithmetic operator
			case Token.ROLE_OPEN_LIST: // '{'
			case Token.ROLE_CLOSE_LIST: // '}'
			case Token.ROLE_NULLVALUE: // null
			case Token.ROLE_BOOLEAN_CONST:
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					plainTextValue = token.getStringValue();
				}
				expression.append(plainTextValue);
				break;
			case Token.ROLE_COLUMN: // variable name
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					plainTextValue = token.getStringValue();
				}
				// With quoted variables on, a name with non-identifier characters is written in
				// double quotes, replacing its first occurrence in the plain text unless the
				// quoted form is already there: my col becomes "my col".
				if (allowQuotedVariables && variableNamesContainsSpecialChars(token.getStringValue())) {
					String quotedVarName = "\"" + token.getStringValue() + "\"";
					if (plainTextValue.indexOf(quotedVarName) < 0) {
						int idx = plainTextValue.indexOf(token.getStringValue());
						if (idx >= 0) {
							plainTextValue = plainTextValue.substring(0, idx) + quotedVarName
									+ plainTextValue.substring(idx + token.getStringValue().length());
						}
					}
				}
				expression.append(plainTextValue);
				break;
			case Token.ROLE_TEST_NEGATION: // "not" of a negated test
				plainTextValue = token.getPlainTextValue();
				if (plainTextValue == null) {
					plainTextValue = token.getStringValue();
				}
				// The negating "not" gets a space before it unless it starts the text, and none
				// after; the test that follows adds its own leading space when it is a word.
				if (expression.length() > 0) {
					expression.append(" ");
				}
				expression.append(plainTextValue);
				break;
			}
		}
		return expression.toString();
	}

	// *************************************************************************
	// ********************************** parse ********************************
	// *************************************************************************

	private static DataRuleExpression parse(UnparsedTokens unparsedTokens,
			Map<DataRuleExpression, Token> elementTokens, Map<String, List<DataRuleExpression>> displayNameToExpressions)
					throws DataRuleParserException {

		// Turns one token slice into one node by trying, in order: if-then-else, dropping one pair
		// of enclosing parentheses, splitting at boolean operators, splitting at the first test,
		// splitting at arithmetic operators, a function call, a list, and a single-token leaf. A
		// null map is replaced by a fresh one that only lives for this call and its subcalls.
		if (elementTokens == null) {
			elementTokens = new HashMap<DataRuleExpression, Token>();
		}

		List<Token> tokens = unparsedTokens.getTokens();

		// An empty slice, such as "()" or an empty if part, throws the empty-expression error at
		// position 0; the arithmetic split below turns this into an operator error.
		if (tokens.size() == 0) {
			throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_EMPTY_EXPRESSION, 0, 0);
		} else if ((tokens.get(0).getRole() == Token.ROLE_BOOLEAN_OPERATOR || tokens.get(0).getRole() == Token.ROLE_IF
				|| tokens.get(0).getRole() == Token.ROLE_THEN || tokens.get(0).getRole() == Token.ROLE_BOOLEAN_NOT_OPERATOR)
				&& tokens.size() == 1) {
			// A lone keyword such as "and" or "then" is reported as a keyword used as a variable.
			Token firstToken = tokens.get(0);
			Token lastToken = tokens.get(tokens.size() - 1);
			throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_FUNCTION_AS_VARIABLE, firstToken.getStart(), lastToken.getEnd(),
					new Object[] { firstToken.getStringValue() });
		}

		// Tokens after "if" go to the if, then or else part according to the latest keyword seen,
		// so any later then or else switches the part: "if a<1 then b<2 else c<3" gives three
		// one-test parts. Only an empty then part is an error here; an empty if part fails in the
		// recursive call.
		if (tokens.get(0).getRole() == Token.ROLE_IF) {
			UnparsedTokens ifTokens = new UnparsedTokens();
			UnparsedTokens thenTokens = new UnparsedTokens();
			UnparsedTokens elseTokens = null;

			final int IF_STATEMENT = 0;
			final int THEN_STATEMENT = 1;
			final int ELSE_STATEMENT = 2;

			int currentStatement = IF_STATEMENT;

			for (int i = 1; i < tokens.size(); i++) {
				Token token = tokens.get(i);
				if (token.getRole() == Token.ROLE_THEN) {
					currentStatement = THEN_STATEMENT;
				} else if (token.getRole() == Token.ROLE_ELSE) {
					currentStatement = ELSE_STATEMENT;
				} else {
					switch (currentStatement) {
					case IF_STATEMENT:
						ifTokens.add(token);
						break;
					case THEN_STATEMENT:
						thenTokens.add(token);
						break;
					case ELSE_STATEMENT:
						if (elseTokens == null) {
							elseTokens = new UnparsedTokens();
						}
						elseTokens.add(token);
						break;
					}
				}
			}

			if (thenTokens.size() == 0) {
				Token firstToken = tokens.get(0);
				Token lastToken = tokens.get(tokens.size() - 1);
				throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_THEN_CLAUSE, firstToken.getStart(), lastToken.getEnd());
			}

			IfThenExpression ifThenExpression = new IfThenExpression();
			ifThenExpression.setIfExpression(parse(ifTokens, elementTokens, displayNameToExpressions));
			ifThenExpression.setThenExpression(parse(thenTokens, elementTokens, displayNameToExpressions));
			if (elseTokens != null) {
				ifThenExpression.setElseExpression(parse(elseTokens, elementTokens, displayNameToExpressions));
			}

			// Display names come from toString, so two separately written copies of the same
			// condition share a key in the duplicate map.
			ifThenExpression.setDisplayName(ifThenExpression.toString());
			add(ifThenExpression, displayNameToExpressions);
			return ifThenExpression;
		} else {
			// Depth is tracked from the first '('; if it returns to 0 before the last token, as in
			// "(a<1) and (b<2)", the parentheses do not enclose everything and the slice is parsed
			// further below. Otherwise, as in "(a<1 and b<2)", the outer pair is dropped and the
			// inside parsed, one pair per call for nested pairs.
			if (tokens.get(0).getRole() == Token.ROLE_OPEN_GROUP) {
				int level = 0;
				// false when the first parenthesis is closed before the last token
				boolean enclosedInParentheses = true;
				scan: for (Iterator<Token> iterator = tokens.iterator(); iterator.hasNext();) {
					Token token = iterator.next();
					switch (token.getRole()) {
					case Token.ROLE_OPEN_GROUP:
						level++;
						break;
					case Token.ROLE_CLOSE_GROUP:
						level--;
						if (level == 0 && iterator.hasNext()) {
							enclosedInParentheses = false;
							break scan;
						}
						if (level < 0) {
							Token lastToken = tokens.get(tokens.size() - 1);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
						}
					}
				}

				if (enclosedInParentheses) {
					// A depth still above zero at the end, as in "(a<1", is an unmatched group
					// reported at the end of the last token.
					if (level != 0) {
						Token lastToken = tokens.get(tokens.size() - 1);
						throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
					}
					return parse(new UnparsedTokens(tokens.subList(1, tokens.size() - 1)), elementTokens,
							displayNameToExpressions);
				}
			}

			// Picks the boolean operators at the shallowest parenthesis depth and, among those,
			// the lowest priority number: or 1, and 2, not 4. So "a<1 or b<2 and c<3" splits at or
			// first, making and bind tighter, and in "(a<1 or b<2) and c<3" the and at depth 0
			// wins. All operators sharing the chosen depth and priority are kept, giving one n-ary
			// node.
			int level = 0;
			List<Token> booleanOperatorTokens = new ArrayList<Token>();
			int booleanOperatorTokenLevel = Integer.MAX_VALUE;
			int booleanOperatorTokenPriority = Integer.MAX_VALUE;

			for (int i = 0; i < tokens.size(); i++) {
				Token token = tokens.get(i);
				switch (token.getRole()) {
				case Token.ROLE_OPEN_GROUP:
					level++;
					break;
				case Token.ROLE_CLOSE_GROUP:
					level--;
					if (level < 0) {
						Token lastToken = tokens.get(tokens.size() - 1);
						throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
					}
					break;
				case Token.ROLE_BOOLEAN_OPERATOR:
				case Token.ROLE_BOOLEAN_NOT_OPERATOR:
					int priority;
					if ("or".equals(token.getStringValue())) {
						priority = 1;
					} else
						if ("and".equals(token.getStringValue())) {
							priority = 2;
						} else
							if (token.getRole() == Token.ROLE_BOOLEAN_NOT_OPERATOR) {
								priority = 4;
							} else {
								priority = 5;
							}

					if (level < booleanOperatorTokenLevel || level == booleanOperatorTokenLevel
							&& priority < booleanOperatorTokenPriority) {
						booleanOperatorTokenLevel = level;
						booleanOperatorTokens.clear();
						booleanOperatorTokens.add(token);
						booleanOperatorTokenPriority = priority;
					} else
						if (level == booleanOperatorTokenLevel && priority == booleanOperatorTokenPriority) {
							booleanOperatorTokens.add(token);
						}
					break;
				}
			}

			if (booleanOperatorTokens.size() > 0) {
				BooleanOperator booleanOperator = new BooleanOperator();

				List<DataRuleExpression> operands = new ArrayList<DataRuleExpression>();
				Token firstToken = booleanOperatorTokens.get(0);
				String operatorValue;
				switch (firstToken.getRole()) {
				case Token.ROLE_BOOLEAN_OPERATOR:
					operatorValue = firstToken.getStringValue();
					if ("and".equals(operatorValue)) {
						booleanOperator.setType(BooleanOperatorType.and);
					} else if ("or".equals(operatorValue)) {
						booleanOperator.setType(BooleanOperatorType.or);
					}

					// Operands are the slices between consecutive chosen operators. An operator at
					// the very start or right after another, as in "and a<1" or "a<1 and and b<2",
					// throws unexpected element; one at the very end, as in "a<1 and", throws the
					// missing-element error naming the operator.
					int index = 0;
					for (Iterator<Token> iterator = booleanOperatorTokens.iterator(); iterator.hasNext();) {
						Token opToken = iterator.next();
						int booleanOperatorIndex = tokens.indexOf(opToken);
						if (booleanOperatorIndex <= index) {
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, opToken.getStart(), opToken.getEnd(),
									new Object[] { opToken.getStringValue() });
						}
						operands.add(
								parse(new UnparsedTokens(tokens.subList(index, booleanOperatorIndex)), elementTokens,
										displayNameToExpressions));
						index = booleanOperatorIndex + 1;
					}
					UnparsedTokens rightOperandUnparsedTokens = new UnparsedTokens(
							tokens.subList(index, tokens.size()));
					if (rightOperandUnparsedTokens.getTokens().size() == 0) {
						throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_MISSING_ELEMENT_AFTER_OPERATOR, firstToken.getStart(), firstToken.getEnd(),
								new Object[] { firstToken.getStringValue().toUpperCase() });
					}
					operands.add(parse(rightOperandUnparsedTokens, elementTokens, displayNameToExpressions));
					break;
				// not is chosen only when no and/or shares its depth; the tokens after the first
				// one form its single operand, so "not (a<1 or b<2)" negates the whole group
				// because its or lies one level deeper.
				case Token.ROLE_BOOLEAN_NOT_OPERATOR:
					booleanOperator.setType(BooleanOperatorType.not);
					if (tokens.size() > 1) {
						operands.add(parse(new UnparsedTokens(tokens.subList(1, tokens.size())), elementTokens,
								displayNameToExpressions));
					}
					break;
				}
				booleanOperator.setOperands(operands.toArray(new DataRuleExpression[operands.size()]));
				booleanOperator.setDisplayName(booleanOperator.toString());
				add(booleanOperator, displayNameToExpressions);
				return booleanOperator;
			} else {
				// Without boolean operators, a depth not back at zero, as in "a<(1", is an
				// unmatched group.
				if (level != 0) {
					Token lastToken = tokens.get(tokens.size() - 1);
					throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
				}

				if (tokens.get(0).getRole() == Token.ROLE_BOOLEAN_NOT_OPERATOR) {
					BooleanOperator notOperator = new BooleanOperator();
					notOperator.setType(BooleanOperatorType.not);
					UnparsedTokens negatedExpression = new UnparsedTokens();
					if (tokens.size() > 0) {
						negatedExpression.addAll(tokens.subList(1, tokens.size()));
					}
					notOperator.setOperands(
							new DataRuleExpression[] { parse(negatedExpression, elementTokens, displayNameToExpressions) });
					notOperator.setDisplayName(notOperator.toString());
					add(notOperator, displayNameToExpressions);
					return notOperator;
				} else {
					// The first test token in the slice splits it: tokens before it, minus a
					// directly preceding negating not, form the left operand and tokens after it
					// the right, each parsed only when non-empty. "a < 5" gives Test "<" with left
					// a and right 5; a missing side stays null and is judged later against the
					// test's constraints.
					for (int i = 0; i < tokens.size(); i++) {
						Token token = tokens.get(i);
						if (token.getRole() == Token.ROLE_TEST) {
							Test test = new Test();
							test.setName(token.getStringValue());
							UnparsedTokens leftOperand;
							if (i > 0 && tokens.get(i - 1).getRole() == Token.ROLE_TEST_NEGATION) {
								test.setNegative(true);
								leftOperand = new UnparsedTokens(tokens.subList(0, i - 1));
							} else {
								leftOperand = new UnparsedTokens(tokens.subList(0, i));
							}
							UnparsedTokens rightOperand = new UnparsedTokens(tokens.subList(i + 1, tokens.size()));

							if (leftOperand.getTokens().size() > 0) {
								test.setLeftOperand(
										parse(leftOperand, elementTokens, displayNameToExpressions));
							}
							if (rightOperand.getTokens().size() > 0) {
								test.setRightOperand(
										parse(rightOperand, elementTokens, displayNameToExpressions));
							}
							// The test is mapped to its operator token, which is where test errors
							// point.
							elementTokens.put(test, token);
							test.setDisplayName(test.toString());
							add(test, displayNameToExpressions);
							return test;
						}
					}

					// Only operators at depth 0 count, and the lowest priority number wins: + 0, -
					// 1, * 2, / 3, % 4, others 5. All operators of that kind split the slice into
					// one n-ary node, so "a+b*c" becomes addition(a, b*c), "a-b-c" becomes
					// subtraction(a, b, c), and "a-b+c" becomes addition(a-b, c).
					level = 0;
					List<Token> arithmeticOperatorTokens = new ArrayList<Token>();
					int arithmeticOperatorTokenPriority = Integer.MAX_VALUE;

					for (int i = 0; i < tokens.size(); i++) {
						Token token = tokens.get(i);
						switch (token.getRole()) {
						case Token.ROLE_OPEN_GROUP:
							level++;
							break;
						case Token.ROLE_CLOSE_GROUP:
							level--;
							if (level < 0) {
								Token lastToken = tokens.get(tokens.size() - 1);
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
							}
							break;
						case Token.ROLE_ARITHMETIC_OPERATOR:
							if (level > 0) {
								break;
							}
							int priority;
							if ("+".equals(token.getStringValue())) {
								priority = 0;
							} else if ("-".equals(token.getStringValue())) {
								priority = 1;
							} else if ("*".equals(token.getStringValue())) {
								priority = 2;
							} else if ("/".equals(token.getStringValue())) {
								priority = 3;
							} else if ("%".equals(token.getStringValue())) {
								priority = 4;
							} else {
								priority = 5;
							}

							if (priority < arithmeticOperatorTokenPriority) {
								arithmeticOperatorTokens.clear();
								arithmeticOperatorTokens.add(token);
								arithmeticOperatorTokenPriority = priority;
							} else if (priority == arithmeticOperatorTokenPriority) {
								arithmeticOperatorTokens.add(token);
							}
							break;
						}
					}

					if (arithmeticOperatorTokens.size() > 0) {
						ArithmeticOperation op = new ArithmeticOperation();

						List<DataRuleExpression> opsArr = new ArrayList<DataRuleExpression>();
						// getArithmeticOperationType gives null for a symbol it does not map.
						op.setType(getArithmeticOperationType(arithmeticOperatorTokens.get(0).getStringValue()));

						int index = 0;
						Token opToken = null;
						// opToken holds the last operator reached when a sub-parse fails, so both
						// "a+" and "+a" report the error at the '+'.
						try {
							for (Iterator<Token> iterator = arithmeticOperatorTokens.iterator(); iterator.hasNext();) {
								opToken = iterator.next();
								int arithmeticOperatorIndex = tokens.indexOf(opToken);
								opsArr.add(parse(new UnparsedTokens(tokens.subList(index, arithmeticOperatorIndex)),
										elementTokens, displayNameToExpressions));
								index = arithmeticOperatorIndex + 1;
							}
							opsArr.add(parse(new UnparsedTokens(tokens.subList(index, tokens.size())), elementTokens,
									displayNameToExpressions));
						} catch (DataRuleParserException e) {
							// An empty operand (111) is reported as 119 with the operator name, at
							// the operator next to it.
							if (e.getErrorCode() == DataRuleParserErrorCodes.ERROR_CODE_EMPTY_EXPRESSION) {
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_ARITHMETIC_EXPRESSION, opToken.getStart(), opToken.getEnd(),
										new Object[] { op.getType().name() });

							}
							throw e;
						}

						op.setOperands(opsArr.toArray(new DataRuleExpression[opsArr.size()]));
						op.setDisplayName(op.toString());
						add(op, displayNameToExpressions);
						return op;
					} else {
						if (level != 0) {
							Token lastToken = tokens.get(tokens.size() - 1);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
						}

						// Arguments are the slices between commas at depth 1 inside the call's
						// parentheses, so commas of nested calls or lists stay in their argument:
						// "f(a, g(b, c))" gives a and g(b, c). Anything after the closing
						// parenthesis, as in "f(a) b", throws unexpected element at that token.
						if (tokens.get(0).getRole() == Token.ROLE_FUNCTION) {
							Token functionToken = tokens.get(0);
							String functionName = functionToken.getStringValue();
							Function function = new Function();
							List<DataRuleExpression> params = new ArrayList<DataRuleExpression>();
							function.setFunctionName(functionName);

							level = 0;
							int lastIndex = 0;
							for (int i = 1; i < tokens.size(); i++) {
								Token token = tokens.get(i);

								switch (token.getRole()) {
								case Token.ROLE_OPEN_GROUP:
									if (level == 0) {
										// lastIndex marks the latest '(' or ',' at depth 1, so
										// each argument slice starts just after it.
										lastIndex = i;
									}
									level++;
									break;
								case Token.ROLE_LIST_SEPARATOR:
									if (level == 1) {
										UnparsedTokens param = new UnparsedTokens(
												tokens.subList(lastIndex + 1, i));
										DataRuleExpression paramExpression = parse(param, elementTokens,
												displayNameToExpressions);
										if (paramExpression != null) {
											params.add(paramExpression);
										}
										lastIndex = i;
									}
									break;
								case Token.ROLE_CLOSE_GROUP:
									level--;
									if (level == 0) {
										if (i < tokens.size() - 1) {
											Token nextToken = tokens.get(i + 1);
											throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, nextToken.getStart(),
													nextToken.getEnd(), new Object[] { nextToken.getStringValue() });
										}
										// "f()" adds no argument here, while an empty slot before
										// a comma, as in "f(,a)", fails as an empty expression.
										if (i > lastIndex + 1) {
											UnparsedTokens param = new UnparsedTokens(
													tokens.subList(lastIndex + 1, i));
											DataRuleExpression paramExpression = parse(param, elementTokens,
													displayNameToExpressions);
											if (paramExpression != null) {
												params.add(paramExpression);
											}
										}
									}

									if (level < 0) {
										Token lastToken = tokens.get(tokens.size() - 1);
										throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(),
												lastToken.getEnd());
									}
									break;
								}
							}

							if (level != 0) {
								Token lastToken = tokens.get(tokens.size() - 1);
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_GROUP, lastToken.getEnd(), lastToken.getEnd());
							}
							function.setParameters(params.toArray(new DataRuleExpression[params.size()]));
							elementTokens.put(function, functionToken);
							function.setDisplayName(function.toString());
							add(function, displayNameToExpressions);
							return function;
						} else if (tokens.get(0).getRole() == Token.ROLE_OPEN_LIST) {
							com.ibm.infosphere.dataquality.ruleengine.model.List list = new com.ibm.infosphere.dataquality.ruleengine.model.List();
							List<DataRuleExpression> values = new ArrayList<DataRuleExpression>();

							level = 0;
							int lastIndex = 0;
							for (int i = 0; i < tokens.size(); i++) {
								Token token = tokens.get(i);

								switch (token.getRole()) {
								case Token.ROLE_OPEN_GROUP:
								case Token.ROLE_OPEN_LIST:
									if (level == 0) {
										lastIndex = i;
									}
									level++;
									break;
								case Token.ROLE_LIST_SEPARATOR:
									if (level == 1) {
										UnparsedTokens val = new UnparsedTokens(tokens.subList(lastIndex + 1, i));
										values.add(parse(val, elementTokens, displayNameToExpressions));
										lastIndex = i;
									}
									break;
								case Token.ROLE_CLOSE_GROUP:
								case Token.ROLE_CLOSE_LIST:
									level--;
									if (level == 0) {
										if (i < tokens.size() - 1) {
											Token nextToken = tokens.get(i + 1);
											throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, nextToken.getStart(),
													nextToken.getEnd(), new Object[] { nextToken.getStringValue() });
										}
										UnparsedTokens val = new UnparsedTokens(tokens.subList(lastIndex + 1, i));
										values.add(parse(val, elementTokens, displayNameToExpressions));
									}

									break;
								}
							}

							if (level != 0) {
								Token lastToken = tokens.get(tokens.size() - 1);
								throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNMATCHED_LIST, lastToken.getEnd(), lastToken.getEnd());
							}
							list.setValues(values.toArray(new DataRuleExpression[values.size()]));
							elementTokens.put(list, tokens.get(0));
							list.setDisplayName(list.toString());
							add(list, displayNameToExpressions);
							return list;
						} else {
							// Only a slice of exactly one column, null, number or string token
							// becomes a leaf; with more tokens, as in "col 5", the second token is
							// reported as unexpected. Leaves get a display name but are not added
							// to the duplicate map.
							for (int i = 0; i < tokens.size(); i++) {
								Token token = tokens.get(i);
								if (token.getRole() == Token.ROLE_COLUMN
										|| token.getRole() == Token.ROLE_NULLVALUE
										|| token.getRole() == Token.ROLE_NUMERIC_CONST
										|| token.getRole() == Token.ROLE_STRING_CONST) {
									if (tokens.size() > 1) {
										Token nextToken = tokens.get(1);
										throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, nextToken.getStart(),
												nextToken.getEnd(), new Object[] { textOf(nextToken) });
									}
									DataRuleExpression operand;
									switch (token.getRole()) {
									case Token.ROLE_COLUMN:
										String columnName = token.getStringValue();
										// The name is split at dots: "col" gives a Column, "t.col"
										// a ReferenceColumn with table t and name col, and "a.b.c"
										// is rejected. Both kinds start with data type ANY.
										String[] elements = columnName.split("\\.");
										switch (elements.length) {
										case 1:
											Column column = new Column();
											column.setDataType(Datatype.ANY);
											column.setName(elements[0]);
											operand = column;
											elementTokens.put(operand, token);
											break;
										case 2:
											ReferenceColumn refColumn = new ReferenceColumn();
											refColumn.setDataType(Datatype.ANY);
											refColumn.setTableName(elements[0]);
											refColumn.setName(elements[1]);
											operand = refColumn;
											elementTokens.put(operand, token);
											break;
										default:
											throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, token.getStart(),
													token.getEnd(), new Object[] { textOf(token) });
										}
										break;
									case Token.ROLE_NUMERIC_CONST:
										NumericConstant numericConstant = new NumericConstant();
										// The value was read from the source digits and may carry
										// a folded unary minus.
										numericConstant.setValue(token.getNumericValue());
										operand = numericConstant;
										elementTokens.put(operand, token);
										break;
									case Token.ROLE_STRING_CONST:
										StringConstant stringConstant = new StringConstant();
										stringConstant.setValue(token.getStringValue());
										elementTokens.put(stringConstant, token);
										operand = stringConstant;
										break;
									case Token.ROLE_NULLVALUE:
										operand = new NullValue();
										elementTokens.put(operand, token);
										break;
									default:
										throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, token.getStart(), token.getEnd(),
												new Object[] { textOf(token) });
									}
									operand.setDisplayName(operand.toString());
									return operand;
								}
							}

							// A slice with no leaf token, such as a stray '}' or ',', fails at its
							// first token.
							Token firstToken = tokens.get(0);
							throw new DataRuleParserException(DataRuleParserErrorCodes.ERROR_CODE_UNEXPECTED_ELEMENT, firstToken.getStart(), firstToken.getEnd(),
									new Object[] { textOf(firstToken) });
						}
					}
				}
			}
		}
	}

	// *************************************************************************
	// ****************************** Helper Methods ***************************
	// *************************************************************************
	private static void add(DataRuleExpression expression,
			Map<String, List<DataRuleExpression>> displayNameToExpressions) {
		// Appends the node to the list under its display name, creating the list on first use; a
		// node whose display name is null is not recorded.
		String displayName = expression.getDisplayName();
		if (displayName != null) {
			List<DataRuleExpression> expressions = displayNameToExpressions.get(displayName);
			if (expressions == null) {
				expressions = new ArrayList<DataRuleExpression>();
				displayNameToExpressions.put(displayName, expressions);
			}
			expressions.add(expression);
		}
	}

	/**
	 * The text of a token for a message: a number token has no string value.
	 */
	private static String textOf(Token token) {
		return token.getStringValue() != null ? token.getStringValue() : String.valueOf(token.getNumericValue());
	}

	/**
	 * The return type of a function, or null when the library does not know it. Such a function
	 * is only met when scalar function validation is off, and its type is then not checked.
	 */
	private Datatype getReturnTypeOf(Function fn) {
		DataRuleFunction fnDef = functionsLibrary.getFunction(fn.getFunctionName());
		return fnDef != null ? fnDef.getReturnType() : null;
	}

	/**
	 * Maps an operator symbol to its operation type; any symbol outside the six shown returns
	 * null.
	 */
	private static ArithmeticOperationType getArithmeticOperationType(String keyword) {
		if ("+".equals(keyword)) {
			return ArithmeticOperationType.addition;
		} else if ("/".equals(keyword)) {
			return ArithmeticOperationType.division;
		} else if ("*".equals(keyword)) {
			return ArithmeticOperationType.multiplication;
		} else if ("-".equals(keyword)) {
			return ArithmeticOperationType.substraction;
		} else if ("%".equals(keyword)) {
			return ArithmeticOperationType.modulo;
		} else if ("^".equals(keyword)) {
			return ArithmeticOperationType.power;
		}
		return null;

	}

	/* Using dynamic programming */
	private static List<int[]> findCommonElements(List<Token> tokens1, List<Token> tokens2) {
		// lcsLengths[i][j] holds the length of the longest common subsequence of tokens1 from i
		// and tokens2 from j, filled from the ends backwards; row size1 and column size2 stand for
		// empty suffixes and hold 0.
		int size1 = tokens1.size();
		int size2 = tokens2.size();
		int[][] lcsLengths = new int[size1 + 1][size2 + 1];

		// Compute the lengths of longest common subcomponents
		for (int i = size1; i >= 0; i--) {
			for (int j = size2; j >= 0; j--) {
				// row or column number out of correct range
				if (i == size1 || j == size2) {
					lcsLengths[i][j] = 0;
					continue;
				}
				
				Token token1 = tokens1.get(i);
				Token token2 = tokens2.get(j);

				if (token1.isEquivalentTo(token2)) {
					lcsLengths[i][j] = 1 + lcsLengths[i + 1][j + 1];
				} else {
					lcsLengths[i][j] = Math.max(lcsLengths[i + 1][j], lcsLengths[i][j + 1]);
				}
			}
		}

		// Now, extract the list of matching elements from the computed values
		List<int[]> matches = new ArrayList<int[]>();
		// Walks forward taking a pair when the tokens are equivalent, otherwise stepping in the
		// list that keeps the longer remaining subsequence, preferring the first list on ties. Old
		// [a, <, 1] against new [a, <, 2] gives pairs (0,0) and (1,1); pairs come out in
		// increasing order in both lists.
		int i = 0, j = 0;
		while (i < size1 && j < size2) {
			Token token1 = tokens1.get(i);
			Token token2 = tokens2.get(j);

			if (token1.isEquivalentTo(token2)) {
				matches.add(new int[] { i, j });
				i++;
				j++;
			} else {
				if (lcsLengths[i + 1][j] >= lcsLengths[i][j + 1]) {
					i++;
				} else {
					j++;
				}
			}
		}
		return matches;
	}


	/**
	 * Tokens of the most recent parse(String), or null before the first one; a parse that failed
	 * after tokenizing still replaced them.
	 */
	public List<Token> getTokens() {
		return tokens;
	}

	/**
	 * Map filled by the most recent parse that got past token validation; ReferenceColumn copies
	 * made during validation have no entry.
	 */
	public HashMap<DataRuleExpression, Token> getElementTokens() {
		return elementTokens;
	}
	
	/**
	 * Parses a sample if-then rule with partial expressions allowed and logs the input and the
	 * resulting tree; a parse error is printed to standard error.
	 */
	public static void main(String[] args) throws Exception {
		String expression = "if col exists then col<100 and col<200";
		LOGGER.info("{}", expression);
		try {
			DataRuleParser parser = new DataRuleParser();
			parser.setValidateScalarFunctions(true);
			parser.setAllowPartialExpressions(true);
			parser.setAllowQuotedVariables(false);
			DataRuleExpression parsedExpression = parser.parse(expression);
			LOGGER.info("{}", parsedExpression);
		} catch (DataRuleParserException e) {
			e.printStackTrace();
		}
	}

}
