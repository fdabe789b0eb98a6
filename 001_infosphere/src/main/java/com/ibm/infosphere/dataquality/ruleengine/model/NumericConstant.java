/*
 * A numeric literal holding a BigDecimal, whose toTokens gives one number token carrying the
 * BigDecimal object itself, not its text, tagged with the numeric-constant role.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NumericConstant extends Constant<BigDecimal>
{
	private static final long serialVersionUID = 1L;

	public NumericConstant() {
	}

	/**
	 * Stores the given value through the inherited setter.
	 */
	public NumericConstant(BigDecimal value) {
		setValue(value);
	}

	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token token = new Token(Token.TT_NUMBER, getValue());
		token.setRole(Token.ROLE_NUMERIC_CONST);
		tokens.add(token);
		return tokens;
	}
}
