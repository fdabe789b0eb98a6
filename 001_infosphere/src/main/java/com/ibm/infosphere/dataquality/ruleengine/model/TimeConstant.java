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

	
	/**
	 * Rendered as timevalue ( text ), where text comes from Time.toString in hh:mm:ss form, e.g.
	 * 13:05:00. The value must be set or toString fails.
	 */
	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token functionToken = new Token(1, "timevalue");
		functionToken.setRole(7);
		tokens.add(functionToken);
		Token openGroupToken = new Token(4, "(");
		openGroupToken.setRole(8);
		tokens.add(openGroupToken);
		// Uses the same token type and role as a StringConstant's value.
		Token valueToken = new Token(3, getValue().toString());
		valueToken.setRole(4);
		tokens.add(valueToken);
		Token closeGroupToken = new Token(5, ")");
		closeGroupToken.setRole(9);
		tokens.add(closeGroupToken);
		return tokens;
	}
}
