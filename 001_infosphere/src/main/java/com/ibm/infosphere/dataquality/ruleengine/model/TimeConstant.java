/*
 * A time literal holding a java.sql.Time, rendered as the function call timevalue( text ), where
 * text is a string token built from the value's toString, which for java.sql.Time has the form
 * hh:mm:ss.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.sql.Time;
import java.util.ArrayList;

public class TimeConstant extends Constant<Time> {
	private static final long serialVersionUID = 1L;

	public TimeConstant() {
	}
	
	public TimeConstant(Time time) {
		setValue(time);
	}

	
	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token functionToken = new Token(Token.TT_WORD, "timevalue");
		functionToken.setRole(Token.ROLE_FUNCTION);
		tokens.add(functionToken);
		Token openGroupToken = new Token(Token.TT_OPEN_GROUP, "(");
		openGroupToken.setRole(Token.ROLE_OPEN_GROUP);
		tokens.add(openGroupToken);
		// The value must be set before this point, because toString is called on it directly.
		Token valueToken = new Token(Token.TT_STRING, getValue().toString());
		valueToken.setRole(Token.ROLE_STRING_CONST);
		tokens.add(valueToken);
		Token closeGroupToken = new Token(Token.TT_CLOSE_GROUP, ")");
		closeGroupToken.setRole(Token.ROLE_CLOSE_GROUP);
		tokens.add(closeGroupToken);
		return tokens;
	}
}
