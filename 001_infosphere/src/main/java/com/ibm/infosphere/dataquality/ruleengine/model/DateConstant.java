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
	
	/**
	 * Renders as datevalue, an open group, the value and a close group, the same shape a
	 * one-argument Function produces.
	 */
	@Override
	public List< Token > toTokens( ) {
		List< Token > tokens = new ArrayList< Token >( );
		
		// function name
		Token functionToken = new Token( 1, "datevalue" );
		functionToken.setRole( 7 );
		tokens.add( functionToken );
		// open group
		Token openGroupToken = new Token( 4, "(" );
		openGroupToken.setRole( 8 );
		tokens.add( openGroupToken );
		
		// the only parameter
		Token valueToken = new Token( 3, getValue( ).toString( ) );
		valueToken.setRole( 4 );
		tokens.add( valueToken );
		
		// close group
		Token closeGroupToken = new Token( 5, ")" );
		closeGroupToken.setRole( 9 );
		tokens.add( closeGroupToken );
		
		return tokens;
	}
	
}
