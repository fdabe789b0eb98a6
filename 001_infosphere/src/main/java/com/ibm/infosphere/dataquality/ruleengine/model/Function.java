/*
 * Represents a call to a named built-in function with an ordered list of argument expressions.
 * setParameters must be called before any traversal: it parents each argument to this node and
 * sizes a value buffer to match. The implementation is resolved by name from a FunctionsLibrary on
 * first request and cached in a transient field, so a deserialized node looks it up again. Search,
 * replace, constant detection and optimization recurse into the parameters the same way the
 * operator nodes do.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.AbstractFunction;
import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.FunctionsLibrary;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * A built-in function.
 * 
 */
public class Function extends DataRuleExpression {
	private static final long serialVersionUID = 0x1L;
	
	private String functionName;
	private DataRuleExpression parameters[];
	private Object parameterValuesBuffer[];	// buffer for the parameter values, sized to the parameters array

	/**
	 * Filled by the first getFunctionImplementation call that gets a non-null result; once it is
	 * set, later calls ignore the library argument.
	 */
	private transient AbstractFunction functionImplementation = null; // this is cached implementation of function by name
	
	public String getFunctionName( ) {
		return functionName;
	}
	
	public void setFunctionName( String functionName ) {
		this.functionName = functionName;
	}
	
	/**
	 * If the library returns null, nothing is cached and the next call asks again.
	 */
	public final AbstractFunction getFunctionImplementation(FunctionsLibrary functionsLibrary ) {
		if (functionImplementation == null) {
			functionImplementation = functionsLibrary.getFunctionImplementation( functionName );
		}
		return functionImplementation;
		
	}
	
	public DataRuleExpression[ ] getParameters( ) {
		return parameters;
	}
	
	/**
	 * Argument order is kept as given. The buffer gets one slot per argument, and replace and
	 * optimize only swap entries, so its length stays matched.
	 */
	public void setParameters( DataRuleExpression parameters[ ] ) {
		this.parameters = parameters;
		for ( DataRuleExpression param : parameters ) {
			param.setParent( this );
		}
		this.parameterValuesBuffer = new Object[parameters.length];
	}
	
	/**
	 * Returns the parameter values buffer. Function cache the parameter values in it.
	 */
	public final Object[] getParameterValuesBuffer() {
		return this.parameterValuesBuffer;
	}

	@Override
	public List<DataRuleExpression> searchOperandsOfType( Class<?> searchedType ) {
		List< DataRuleExpression > list = super.searchOperandsOfType( searchedType );
		
		for ( DataRuleExpression param : getParameters( ) ) {
			list.addAll( param.searchOperandsOfType( searchedType ) );
		}
		
		return list;
	}

	@Override
	public DataRuleExpression replace( DataRuleExpression originalOperand, DataRuleExpression newOperand ) {
		if ( this == originalOperand ) {
			return newOperand;
		}
		
		// Only arguments whose subtree changed are written back and re-parented to this call.
		for ( int i = 0; i < parameters.length; i++ ) {
			DataRuleExpression operand = parameters[ i ];
			DataRuleExpression op2 = operand.replace( originalOperand, newOperand );
			if ( operand != op2 ) {
				parameters[ i ] = op2;
				op2.setParent( this );
			}
		}
		
		return this;
	}

	public List<Token> toTokens( ) {
		List<Token> tokens = new ArrayList<Token>( );
		
		// function name
		Token functionToken = new Token( Token.TT_WORD, getFunctionName( ) );
		functionToken.setRole( Token.ROLE_FUNCTION );
		tokens.add( functionToken );
		
		// open group
		Token openGroupToken = new Token( Token.TT_OPEN_GROUP, "(" );
		openGroupToken.setRole( Token.ROLE_OPEN_GROUP );
		tokens.add( openGroupToken );
		
		// parameters
		for ( int i = 0; i < parameters.length; i++ ) {
			DataRuleExpression param = parameters[ i ];
			tokens.addAll( param.toTokens( ) );
			if ( i < parameters.length - 1 ) {
				Token commaToken = new Token( Token.TT_COMMA, "," );
				commaToken.setRole( Token.ROLE_LIST_SEPARATOR );
				tokens.add( commaToken );
			}
		}
		
		// close group
		Token closeGroupToken = new Token( Token.TT_CLOSE_GROUP, ")" );
		closeGroupToken.setRole( Token.ROLE_CLOSE_GROUP );
		tokens.add( closeGroupToken );

		return tokens;
	}
	
	@Override
	public boolean isConstant( ) {
		// A call with no parameters counts as constant, so optimize evaluates it once and replaces
		// it with its result.
		for ( DataRuleExpression parameter : parameters ) {
			if ( !parameter.isConstant( ) ) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public DataRuleExpression optimize( DataQualityRuleEngine ruleEngine ) {
		// Folded arguments come back already parented to this node, because the base optimize
		// copies the old argument's parent onto the new constant.
		for ( int i = 0; i < parameters.length; i++ ) {
			parameters[ i ] = parameters[ i ].optimize( ruleEngine );
		}
		
		return super.optimize( ruleEngine );
	}
}
