/*
 * Holds a java.sql.Date literal and renders it as a call to datevalue with one string argument.
 * The value therefore reaches the parser as a function call rather than as a bare literal.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A date constant.
 * 
 */
public class DateConstant extends Constant< Date > {
	private static final long serialVersionUID = 0x1;
	
	public DateConstant( ) {
	}
	
	public DateConstant( Date value ) {
		setValue( value );
	}
	
	@Override
	public List< Token > toTokens( ) {
		List< Token > tokens = new ArrayList< Token >( );
		
		// function name
		Token functionToken = new Token( Token.TT_WORD, "datevalue" );
		functionToken.setRole( Token.ROLE_FUNCTION );
		tokens.add( functionToken );
		// open group
		Token openGroupToken = new Token( Token.TT_OPEN_GROUP, "(" );
		openGroupToken.setRole( Token.ROLE_OPEN_GROUP );
		tokens.add( openGroupToken );
		
		// the only parameter
		Token valueToken = new Token( Token.TT_STRING, getValue( ).toString( ) );
		valueToken.setRole( Token.ROLE_STRING_CONST );
		tokens.add( valueToken );
		
		// close group
		Token closeGroupToken = new Token( Token.TT_CLOSE_GROUP, ")" );
		closeGroupToken.setRole( Token.ROLE_CLOSE_GROUP );
		tokens.add( closeGroupToken );
		
		return tokens;
	}
	
}
