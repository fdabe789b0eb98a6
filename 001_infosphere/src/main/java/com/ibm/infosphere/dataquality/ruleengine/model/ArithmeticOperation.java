/*
 * Represents an arithmetic operation that applies one operator between two or more child
 * expressions of a data rule expression tree. setOperands must run before any traversal, because
 * it links each child back to this node as parent and sizes a reusable value buffer.
 * searchOperandsOfType, replace, isConstant and optimize each recurse into the operands. toTokens
 * turns the subtree back into parser tokens and adds parentheses when the operation is nested
 * inside another arithmetic operation.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * An arithmetic operation.
 * 
 */
public class ArithmeticOperation extends DataRuleExpression {
	private static final long serialVersionUID = 0x1L;
	
	public enum ArithmeticOperationType {
		addition, division, modulo, multiplication, power, substraction
	}
	
	private DataRuleExpression operands[];
	/**
	 * One slot per operand, allocated in setOperands, so it stays null until operands are set.
	 */
	private Object operandValuesBuffer[]; // buffer for the operand values, sized to the operands array
	private ArithmeticOperationType type = ArithmeticOperationType.addition;
	
	public DataRuleExpression[ ] getOperands( ) {
		return operands;
	}
	
	/**
	 * Children must be non-null; each one gets this node as parent, and toTokens relies on that to
	 * decide grouping.
	 */
	public void setOperands( DataRuleExpression operands[ ] ) {
		this.operands = operands;
		for ( DataRuleExpression operand : operands ) {
			operand.setParent( this );
		}
		this.operandValuesBuffer = new Object[operands.length] ;
	}
	/**
	 * Get the operand values buffer, which is a reference of object in the same length of operands
	 * @return the object array to store the buffer in
	 */
	public final Object[] getOperandValuesBuffer() {
		return operandValuesBuffer;
	}
	
	
	public ArithmeticOperationType getType( ) {
		return type;
	}
	
	public void setType( ArithmeticOperationType type ) {
		this.type = type;
	}
	
	public String getDisplayName( ) {
		return super.getDisplayName( );
	}

	@Override
	public List<DataRuleExpression> searchOperandsOfType( Class<?> searchedType ) {
		List<DataRuleExpression> list = super.searchOperandsOfType( searchedType );
		
		// Pre-order: this node comes first if it matches, then each operand's subtree from left to
		// right.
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
			// A replaced operand is re-parented to this node; the buffer keeps its length because
			// the operand count does not change.
			DataRuleExpression op2 = operand.replace( originalOperand, newOperand );
			if ( operand != op2 ) {
				operands[ i ] = op2;
				op2.setParent( this );
			}
		}
		
		return this;
	}

	public List<Token> toTokens( ) {
		List<Token> tokens = new ArrayList<Token>( );

		String operatorTxt = null;
		switch ( type ) {
		case addition:
			operatorTxt = "+";
			break;
		case division:
			operatorTxt = "/";
			break;
		case modulo:
			operatorTxt = "%";
			break;
		case multiplication:
			operatorTxt = "*";
			break;
		case power:
			operatorTxt = "^";
			break;
		case substraction:
			operatorTxt = "-";
			break;
		default:
			break;
		}
		
		// For a*(b+c) the inner addition's parent is the multiplication, so it emits ( b + c ); a
		// top-level operation or a function argument gets no parentheses.
		boolean needGroup = getParent( ) instanceof ArithmeticOperation;
		if ( needGroup ) {
			Token openGroupToken = new Token( Token.TT_OPEN_GROUP, "(" );
			openGroupToken.setRole( Token.ROLE_OPEN_GROUP );
			tokens.add( openGroupToken );
		}
		
		for ( int i = 0; i < operands.length; i++ ) {
			DataRuleExpression operand = operands[ i ];
			tokens.addAll( operand.toTokens( ) );
			// The operator goes only between operands, so addition over a, b and c gives a + b +
			// c, and a single operand gets no operator token.
			if ( i < operands.length - 1 ) {
				Token token = new Token( Token.TT_WORD, operatorTxt );
				token.setRole( Token.ROLE_ARITHMETIC_OPERATOR );
				tokens.add( token );
			}
		}
		
		if ( needGroup ) {
			Token closeGroupToken = new Token( Token.TT_CLOSE_GROUP, ")" );
			closeGroupToken.setRole( Token.ROLE_CLOSE_GROUP );
			tokens.add( closeGroupToken );
		}
		
		return tokens;
	}
	
	@Override
	public boolean isConstant( ) {
		// With zero operands the loop never runs and the operation counts as constant.
		for ( DataRuleExpression operand : operands ) {
			if ( !operand.isConstant( ) ) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public DataRuleExpression optimize( DataQualityRuleEngine ruleEngine ) {
		// Children are optimized first, so a folded child comes back as a constant whose parent is
		// already this node; super then folds this node too if all its operands are now constant.
		for ( int i = 0; i < operands.length; i++ ) {
			operands[ i ] = operands[ i ].optimize( ruleEngine );
		}
		
		return super.optimize( ruleEngine );
	}
}
