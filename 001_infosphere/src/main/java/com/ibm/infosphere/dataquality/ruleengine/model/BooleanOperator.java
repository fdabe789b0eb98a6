/*
 * Represents an and, or, or not node in a data rule expression tree, holding its child expressions
 * as operands. setOperands must run before any traversal, since it links each child's parent to
 * this node and every recursive method reads the operands array. The recursion follows the same
 * pattern as arithmetic operations: a pre-order search, an in-place replace, and a bottom-up
 * optimize that lets the base class fold a fully constant subtree. toTokens rebuilds the textual
 * form.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * A boolean operator.
 * 
 */
public class BooleanOperator extends DataRuleExpression {
	private static final long serialVersionUID = 0x1L;
	
	public enum BooleanOperatorType {
		and, or, not
	}

	private DataRuleExpression operands[];
	private BooleanOperatorType type = BooleanOperatorType.and;
	
	public DataRuleExpression[ ] getOperands( ) {
		return operands;
	}
	
	/**
	 * Every operand must be non-null, because each one is given this node as parent.
	 */
	public void setOperands( DataRuleExpression operands[ ] ) {
		this.operands = operands;
		for ( DataRuleExpression operand : operands ) {
			operand.setParent( this );
		}
	}

	public BooleanOperatorType getType( ) {
		return type;
	}
	
	public void setType( BooleanOperatorType type ) {
		this.type = type;
	}

	@Override
	public List<DataRuleExpression> searchOperandsOfType( Class<?> searchedType ) {
		List<DataRuleExpression> list = super.searchOperandsOfType( searchedType );
		
		for ( DataRuleExpression operand : getOperands( ) ) {
			list.addAll( operand.searchOperandsOfType( searchedType ) );
		}
		
		return list;
	}


	@Override
	public DataRuleExpression replace( DataRuleExpression originalOperand, DataRuleExpression newOperand ) {
		if ( this == originalOperand ) {
			return newOperand;
		}
		
		for ( int i = 0; i < operands.length; i++ ) {
			DataRuleExpression operand = operands[ i ];
			DataRuleExpression op2 = operand.replace( originalOperand, newOperand );
			// Only slots whose subtree actually changed are written back and re-parented.
			if ( operand != op2 ) {
				operands[ i ] = op2;
				op2.setParent( this );
			}
		}
		
		return this;
	}


	@Override
	public List<Token> toTokens( ) {
		List<Token> tokens = new ArrayList<Token>( );
		
		String operatorTxt = null;
		switch ( type ) {
		case and:
			operatorTxt = "and";
			break;
		case or:
			operatorTxt = "or";
			break;
		case not:
			operatorTxt = "not";
			break;
		default:
			break;
		}
		
		// and and or are written infix; not is written as a prefix word followed by its first
		// operand only.
		switch ( type ) {
		case and:
		case or:
		{
			// Parentheses appear only under another BooleanOperator, so a or b inside an and
			// prints ( a or b ), and not over an and prints not ( x and y ).
			boolean needGroup = getParent( ) instanceof BooleanOperator;
			if ( needGroup ) {
				Token openGroupToken = new Token( Token.TT_OPEN_GROUP, "(" );
				openGroupToken.setRole( Token.ROLE_OPEN_GROUP );
				tokens.add( openGroupToken );
			}
			
			for ( int i = 0; i < operands.length; i++ ) {				
				DataRuleExpression operand = operands[ i ];
				tokens.addAll( operand.toTokens( ) );
				if ( i < operands.length - 1 ) {
					Token token = new Token( Token.TT_WORD, operatorTxt );
					token.setRole( Token.ROLE_BOOLEAN_OPERATOR );
					tokens.add( token );			
				}
			}
			
			if ( needGroup ) {
				Token closeGroupToken = new Token( Token.TT_CLOSE_GROUP, ")" );
				closeGroupToken.setRole( Token.ROLE_CLOSE_GROUP );
				tokens.add( closeGroupToken );
			}
		}
			break;
		case not:
			{
				Token token = new Token( Token.TT_WORD, operatorTxt );
				token.setRole( Token.ROLE_BOOLEAN_NOT_OPERATOR );
				tokens.add( token );
				
				// Any extra operands of not are ignored here; with no operands, only the word not
				// is emitted.
				if ( operands.length > 0 ) {
					tokens.addAll( operands[ 0 ].toTokens( ) );
				}
			}
			break;
		default:
			break;
		}
		
		return tokens;
	}
	
	@Override
	public boolean isConstant( ) {
		// Zero operands is vacuously constant.
		for ( DataRuleExpression operand : operands ) {
			if ( !operand.isConstant( ) ) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public DataRuleExpression optimize( DataQualityRuleEngine ruleEngine ) {
		// Children are optimized first, so the base-class fold sees operands that are already
		// folded.
		for ( int i = 0; i < operands.length; i++ ) {
			operands[ i ] = operands[ i ].optimize( ruleEngine );
		}
		
		return super.optimize( ruleEngine );
	}
}
