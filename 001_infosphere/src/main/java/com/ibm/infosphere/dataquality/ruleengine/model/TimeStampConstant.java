package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.sql.Timestamp;
import java.util.ArrayList;

public class TimeStampConstant extends Constant<Timestamp> {

	private static final long serialVersionUID = 1L;

	public TimeStampConstant() {
	}

	public TimeStampConstant(Timestamp timestamp) {
		setValue(timestamp);
	}

	/**
	 * Rendered as timestampvalue ( text ), where text comes from Timestamp.toString in yyyy-mm-dd
	 * hh:mm:ss.fffffffff form. The value must be set or toString fails.
	 */
	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token functionToken = new Token(1, "timestampvalue");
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
