/*
 * A list literal node that holds an array of element expressions and renders them as braces with
 * comma separators. setValues has to be called before the other methods, because they loop over
 * the array without a null check. setValues also sizes a per-element Object buffer, which this
 * class only allocates and hands out through its getter.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;

public class List extends DataRuleExpression {

	private static final long serialVersionUID = 1L;
	private DataRuleExpression values[];
	/**
	 * Has one slot per element and is reallocated on each setValues call.
	 */
	private Object[] listElementValuesBuffer;

	public List() {
	}

	public DataRuleExpression[] getValues() {
		return values;
	}

	/**
	 * Every element must be non-null because each one gets this list as parent; an empty array
	 * gives an empty buffer and a list that tokenizes to just the two braces.
	 */
	public void setValues(DataRuleExpression[] values) {
		this.values = values;
		for (DataRuleExpression value : values) {
			value.setParent(this);
		}
		listElementValuesBuffer = new Object[values.length];
	}

	public final Object[] getListElementValuesBuffer() {
		return listElementValuesBuffer;
	}

	@Override
	public java.util.List<DataRuleExpression> searchOperandsOfType(Class<?> clazz) {
		java.util.List<DataRuleExpression> list = super.searchOperandsOfType(clazz);
		for (DataRuleExpression value : getValues()) {
			list.addAll(value.searchOperandsOfType(clazz));
		}
		return list;
	}

	@Override
	public DataRuleExpression replace(DataRuleExpression originalOperand,
			DataRuleExpression newOperand) {
		if (this == originalOperand) {
			return newOperand;
		}
		// Each element is asked to do the replace; only a changed result is stored, and it gets
		// this list as parent.
		for (int i = 0; i < values.length; i++) {
			DataRuleExpression operand = values[i];
			DataRuleExpression op2 = operand.replace(originalOperand, newOperand);
			if (operand != op2) {
				values[i] = op2;
				op2.setParent(this);
			}
		}
		return this;
	}

	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		Token openListToken = new Token(Token.TT_OPEN_LIST, "{");
		openListToken.setRole(Token.ROLE_OPEN_LIST);
		tokens.add(openListToken);
		for (int i = 0; i < values.length; i++) {
			DataRuleExpression value = values[i];
			tokens.addAll(value.toTokens());
			// Commas go only between elements, so values a, b, c give open brace, a, comma, b,
			// comma, c, close brace.
			if (i < values.length - 1) {
				Token commaToken = new Token(Token.TT_COMMA, ",");
				commaToken.setRole(Token.ROLE_LIST_SEPARATOR);
				tokens.add(commaToken);
			}
		}
		Token closeListToken = new Token(Token.TT_CLOSE_LIST, "}");
		closeListToken.setRole(Token.ROLE_CLOSE_LIST);
		tokens.add(closeListToken);
		return tokens;
	}
	
	@Override
	public boolean isConstant() {
		// An empty list counts as constant.
		for (DataRuleExpression value : values) {
			if (!value.isConstant()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public DataRuleExpression optimize(
			DataQualityRuleEngine dataQualityRuleEngine) {
		// Elements are optimized in place, and the list returns itself without running the base
		// class optimize step.
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].optimize(dataQualityRuleEngine);
		}
		return this;
	}
}
