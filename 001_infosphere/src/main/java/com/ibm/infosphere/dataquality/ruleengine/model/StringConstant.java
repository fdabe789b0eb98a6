/*
 * A string literal whose toTokens gives one string token with the stored value and the
 * string-constant role. The no-argument constructor leaves the value for a later setValue call.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;

public class StringConstant extends Constant<String> {
	private static final long serialVersionUID = 1L;

	public StringConstant() {
	}
	
	public StringConstant(String value) {
		setValue(value);
	}

	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token token = new Token(Token.TT_STRING, getValue());
		token.setRole(Token.ROLE_STRING_CONST);
		tokens.add(token);
		return tokens;
	}
}
