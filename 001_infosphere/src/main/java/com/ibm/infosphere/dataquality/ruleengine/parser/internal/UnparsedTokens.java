package com.ibm.infosphere.dataquality.ruleengine.parser.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of tokens that still has to be parsed into an expression.
 */
public class UnparsedTokens {

	private List<Token> tokens;

	public UnparsedTokens() {
		this.tokens = new ArrayList<Token>();
	}

	/**
	 * The list is copied, so sub lists of the caller's token list can be passed.
	 */
	public UnparsedTokens(List<Token> tokens) {
		this.tokens = new ArrayList<Token>(tokens);
	}

	public List<Token> getTokens() {
		return tokens;
	}

	public void add(Token token) {
		tokens.add(token);
	}

	public void addAll(List<Token> tokensToAdd) {
		tokens.addAll(tokensToAdd);
	}

	public int size() {
		return tokens.size();
	}
}
