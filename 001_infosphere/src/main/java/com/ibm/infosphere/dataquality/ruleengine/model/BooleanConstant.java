/*
 * Holds a Boolean literal and renders it as one word token with the boolean-constant role, using
 * the value's toString, so true becomes the word true.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * A boolean constant.
 * 
 */
public class BooleanConstant extends Constant< Boolean > {
	private static final long serialVersionUID = 0x1;

	public BooleanConstant( ) {		
	}
	
	public BooleanConstant( Boolean b ) {
		setValue( b );
	}
	
	@Override
	public List< Token > toTokens( ) {
		List<Token> tokens = new ArrayList<Token>( );
		
		Token token = new Token( Token.TT_WORD, getValue( ).toString( ) );
		token.setRole( Token.ROLE_BOOLEAN_CONST );
		tokens.add( token );
		
		return tokens;
	}

}
