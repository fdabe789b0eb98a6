package com.ibm.infosphere.dataquality.ruleengine.parser;

import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.FunctionsLibrary;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleFunction;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.DataRuleTest;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Datatype;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Parameter;
import com.ibm.infosphere.dataquality.ruleengine.model.AbstractBindableElement;
import com.ibm.infosphere.dataquality.ruleengine.model.ArithmeticOperation;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.Function;
import com.ibm.infosphere.dataquality.ruleengine.model.List;
import com.ibm.infosphere.dataquality.ruleengine.model.NumericConstant;
import com.ibm.infosphere.dataquality.ruleengine.model.StringConstant;
import com.ibm.infosphere.dataquality.ruleengine.model.Test;

/**
 * Processes data rule used for type resolution of elements
 */
public class BindableElementTypeResolver {

	// Private constructor to avoid instantiation.
	private BindableElementTypeResolver()
	{

	}

	/**
	 * Analyzes a test, and find data type for associated bindable elements, as 
	 * see in test constraints.
	 * 
	 * @param functionsLibrary The functions library
	 * @param test The test to analyze
	 */
	public static void resolveDataTypeOfTestOperands(final FunctionsLibrary functionsLibrary, final Test test)
	{		
		// The operand constraints come from the test's metadata in the functions library, which is
		// looked up by the name used in the rule.
		DataRuleTest testMetaData = functionsLibrary.getTest(test.getName());    
		FunctionsLibrary.TestOperandConstraints leftOperandConstraints = FunctionsLibrary.getLeftOperandConstraints(testMetaData);      
		FunctionsLibrary.TestOperandConstraints rightOperandConstraints = FunctionsLibrary.getRightOperandConstraints(testMetaData);      

		// If either side requires the same type as the other, both operands receive one shared
		// type. Otherwise each operand receives the type from its own constraint.
		if (leftOperandConstraints.mustHaveSameDataTypeAsOtherOperand || rightOperandConstraints.mustHaveSameDataTypeAsOtherOperand)
		{
			// Try to find out the expected data type, from both left and right operands. 
			// The right operand's type is preferred; ANY is used when neither is known
			Datatype leftDataTypeFromOtherOperand = getLogicalDataType(functionsLibrary, test.getLeftOperand());
			// These types reflect the operands' current state. A bindable element contributes
			// whatever type it already carries, so it may still be UNKNOWN or ANY here.
			Datatype rightDataTypeFromOtherOperand = getLogicalDataType(functionsLibrary, test.getRightOperand());

			Datatype expectedDataType;
			// UNKNOWN and ANY both count as "no information". The right operand wins when both are
			// known. Example: col1 = 'abc' gives STRING to col1; col1 = col2 with neither typed
			// gives ANY to both.
			if (rightDataTypeFromOtherOperand != Datatype.UNKNOWN && rightDataTypeFromOtherOperand != Datatype.ANY)
			{
				expectedDataType = rightDataTypeFromOtherOperand;
			} else if (leftDataTypeFromOtherOperand != Datatype.UNKNOWN && leftDataTypeFromOtherOperand != Datatype.ANY)
			{
				expectedDataType = leftDataTypeFromOtherOperand;
			} else
			{
				expectedDataType = Datatype.ANY;
			}
			// There is no null check on this path. A null operand is passed through and ignored,
			// because null matches none of the instanceof checks.
			resolveDataTypeOfExpression(functionsLibrary, test.getLeftOperand(), expectedDataType);
			resolveDataTypeOfExpression(functionsLibrary, test.getRightOperand(), expectedDataType);
		} else
		{
			DataRuleExpression leftOperand = test.getLeftOperand();
			DataRuleExpression rightOperand = test.getRightOperand();
			// A test may have no right operand, so each side is resolved only when present.
			if (leftOperand != null)
			{
				resolveDataTypeOfExpression(functionsLibrary, leftOperand, leftOperandConstraints.dataType);
			}
			if (rightOperand != null)
			{
				resolveDataTypeOfExpression(functionsLibrary, rightOperand, rightOperandConstraints.dataType);
			}
		}
	}

	/**
	 * Finds data type of variables in a rule expression. To be called recursively.
	 * 
	 * Both expected data type and set data type are logical data types.
	 * 
	 * @param functionsLibrary The functions library
	 * @param expression The expression to analyze
	 * @param expectedDataType The expected data type, according to the context expression appears
	 */
	private static void resolveDataTypeOfExpression(final FunctionsLibrary functionsLibrary, final DataRuleExpression expression, final Datatype expectedDataType)
	{
		// Composite expressions are checked before AbstractBindableElement, so only a plain
		// bindable element gets its type set. Any other expression, including null, is left
		// unchanged.
		if (expression instanceof ArithmeticOperation)
		{
			resolveDataTypeOfArithmeticOperands(functionsLibrary, (ArithmeticOperation) expression, expectedDataType);
		} else if (expression instanceof Function)
		{
			resolveDataTypeOfFunctionParameters(functionsLibrary, (Function) expression, expectedDataType);
		} else if (expression instanceof List)
		{
			// List values may have any data type, whatever the expected one
			resolveDataTypeOfListValues(functionsLibrary, (List) expression, Datatype.ANY);
		} else if (expression instanceof AbstractBindableElement)
		{
			((AbstractBindableElement) expression).setDataType(expectedDataType);        
		}
	}

	/**
	 * Finds and sets data type of both operands in an arithmetic operation
	 * 
	 * @param functionsLibrary The functions library
	 * @param parameter The operation to process
	 * @param expectedDataType The expected data type, according to the context expression appears
	 */
	private static void resolveDataTypeOfArithmeticOperands(final FunctionsLibrary functionsLibrary, final ArithmeticOperation parameter, final Datatype expectedDataType)
	{
		// The meaning of an addition depends on the context. It is numeric only when a number is
		// expected; otherwise it may be a string concatenation.
		if (parameter.getType() == ArithmeticOperation.ArithmeticOperationType.addition)
		{
			if (expectedDataType == Datatype.NUMERIC)
			{
				// An addition expected to give a number is a number addition
				for (DataRuleExpression operand: parameter.getOperands())
				{
					resolveDataTypeOfExpression(functionsLibrary, operand, Datatype.NUMERIC);
				}
			} else
			{
				// When an addition appears in a parameter expecting something else than a number, it can be a 
				// string concatenation.
				// Set any data type to all elements, so that they can have any data type. 
				for (DataRuleExpression operand: parameter.getOperands())
				{
					// Example: col1 + 'x' inside a STRING parameter leaves col1 free to take any
					// type, instead of forcing it to STRING.
					resolveDataTypeOfExpression(functionsLibrary, operand, Datatype.ANY);
				}
			}
		} else
		{
			// Any other operation (-, *, /, ...) requires numbers
			for (DataRuleExpression operand: parameter.getOperands())
			{
				resolveDataTypeOfExpression(functionsLibrary, operand, Datatype.NUMERIC);
			}
		}
	}

	/**
	 * Finds and sets data type of each of the parameters of a function
	 * 
	 * @param functionsLibrary The functions library
	 * @param function The function to process
	 * @param expectedDataType The expected data type, according to the context expression appears
	 */
	private static void resolveDataTypeOfFunctionParameters(final FunctionsLibrary functionsLibrary, final Function function, final Datatype expectedDataType)
	{
		DataRuleFunction functionMetaData = functionsLibrary.getFunction(function.getFunctionName());

		if (functionMetaData == null)
		{
			// Function unknown to the functions library: nothing to resolve
			return;
		}

		java.util.List<Parameter> functionParameters = functionMetaData.getParameter();

		// Argument i is paired with declared parameter i. Arguments beyond the declared parameter
		// count get no type. If fewer arguments are given, the remaining parameters are simply not
		// used.
		for (int i = 0; i < function.getParameters().length; i++)
		{
			if (i < functionParameters.size())
			{
				resolveDataTypeOfExpression(functionsLibrary, function.getParameters()[i], functionParameters.get(i).getType());
			}
		}
	}

	/**
	 * Finds and sets data type of each of the values of a list
	 * 
	 * @param functionsLibrary The functions library
	 * @param list The list to analyze
	 * @param expectedDataType The expected data type, according to the context expression appears
	 */
	private static void resolveDataTypeOfListValues(final FunctionsLibrary functionsLibrary, final List list, final Datatype expectedDataType)
	{
		for (DataRuleExpression element: list.getValues())
		{
			resolveDataTypeOfExpression(functionsLibrary, element, expectedDataType);
		}
	}

	/**
	 * Resolves the logical data type for any rule expression.
	 * 
	 * @param functionsLibrary The functions library
	 * @param expression The expression to verify
	 */
	private static Datatype getLogicalDataType(final FunctionsLibrary functionsLibrary,final DataRuleExpression expression)
	{
		// Constants have a fixed type. Everything else is derived from its current state or from
		// library metadata.
		if (expression instanceof StringConstant)
		{
			return Datatype.STRING;
		} else if (expression instanceof NumericConstant)
		{
			return Datatype.NUMERIC;
		} else if (expression instanceof AbstractBindableElement)
		{
			// This is the type stored on the element, which may still be UNKNOWN or ANY if the
			// element has not been resolved yet.
			return ((AbstractBindableElement)expression).getDataType();
		} else if (expression instanceof ArithmeticOperation)
		{
			return getLogicalDataTypeOfArithmeticOperation(functionsLibrary, (ArithmeticOperation) expression );
		} else if (expression instanceof Function)
		{
			return getLogicalDataTypeOfScalarFunction(functionsLibrary, (Function) expression );
		} else
		{
			// We cannot determine any correct data type at this point
			return Datatype.UNKNOWN;
		}
	}

	/**
	 * Gets the logical data type for an arithmetic operation
	 * 
	 * @param functionsLibrary The functions library
	 * @param operation The operation to consider
	 */
	public static Datatype getLogicalDataTypeOfArithmeticOperation(final FunctionsLibrary functionsLibrary, final ArithmeticOperation operation)
	{
		// Flags are collected over all operands first. The operation type then decides which flag
		// takes priority.
		boolean stringFound = false;
		boolean dateFound = false;
		boolean timeFound = false;
		boolean timestampFound = false;
		boolean numberFound = false;
		for (DataRuleExpression operand : operation.getOperands() )
		{
			Datatype opType = getLogicalDataType(functionsLibrary, operand);
			switch (opType)
			{
			case NUMERIC:
			case DOUBLE:
			case INT:
			case FLOAT:
				numberFound = true;
				break;
			case STRING:
				stringFound = true;
				break;
			case DATE:
				dateFound = true;
				break;
			case TIME:
				timeFound = true;
				break;
			case TIMESTAMP:
				timestampFound = true;
				break;
			// ANY, UNKNOWN and any other type set no flag.
			default:
				break;
			}
		}

		switch (operation.getType() )
		{
		// Priority is string, date, time, timestamp, then number. Examples: 'a' + 1 is STRING,
		// date + 1 is DATE. Two untyped operands give ANY.
		case addition:
			if (stringFound)
				return Datatype.STRING;
			else if (dateFound)
				return Datatype.DATE;
			else if (timeFound)
				return Datatype.TIME;
			else if (timestampFound)
				return Datatype.TIMESTAMP;
			else if (numberFound)
				return Datatype.NUMERIC;
			else 
				return Datatype.ANY;
		// Subtraction ignores strings and timestamps. Example: timestamp - 1 sees only the number,
		// so it is NUMERIC.
		case substraction:
			if (dateFound)
				return Datatype.DATE;
			else if (timeFound)
				return Datatype.TIME;
			else if (numberFound)
				return Datatype.NUMERIC;
			else 
				return Datatype.ANY;
		// Every other operation is NUMERIC, whatever its operands are.
		default:
			return Datatype.NUMERIC;
		}
	}

	/**
	 * Gets the return type of a scalar function
	 * 
	 * @param functionsLibrary The functions library
	 * @param function The function to consider
	 */
	private static Datatype getLogicalDataTypeOfScalarFunction(final FunctionsLibrary functionsLibrary, final Function function )
	{
		DataRuleFunction metaData = functionsLibrary.getFunction(function.getFunctionName());
		// An unknown function gives UNKNOWN, which the caller treats the same as "no type
		// information".
		if (metaData==null)
		{
			// Function unknown to the functions library
			return Datatype.UNKNOWN;
		} else
		{
			return metaData.getReturnType();
		}
	}
}
