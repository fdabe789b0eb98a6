/*
 * The null literal of the rule language: a constant whose toTokens gives a single word token null
 * with the null-value role.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;

public class NullValue extends Constant<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token token = new Token(Token.TT_WORD, "null");
		token.setRole(Token.ROLE_NULLVALUE);
		tokens.add(token);
		return tokens;
	}
}
