/*
 * A named test applied between an optional left and an optional right operand, which can be
 * negated. It renders as the left operand, an optional not, the test name, then the right operand.
 * The implementation is looked up by name in a FunctionsLibrary on first use and cached in a
 * transient field, so it is fetched again after deserialization. replace and searchOperandsOfType
 * visit the right operand before the left, while toTokens, isConstant and optimize take the left
 * first.
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.AbstractTest;
import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.FunctionsLibrary;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;

public class Test extends DataRuleExpression {

	private static final long serialVersionUID = 1L;
	
	private String name;
	private DataRuleExpression leftOperand;
	private DataRuleExpression rightOperand;
	/**
	 * When true, toTokens puts a not token in front of the test name.
	 */
	boolean negative;
	
	/**
	 * Transient, so it is not serialized and a deserialized Test looks it up again on its next
	 * call.
	 */
	private transient AbstractTest testImplementation = null;

	public Test() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The lookup runs only while nothing is cached, so the first library passed in decides the
	 * result; a null lookup result is not kept, and the lookup repeats on the next call.
	 */
	public final AbstractTest getTestImplementation(FunctionsLibrary functionsLibrary) {
		if (testImplementation == null) {
			testImplementation = functionsLibrary.getTestImplementation(name);
		}
		return testImplementation;
	}

	public DataRuleExpression getLeftOperand() {
		return leftOperand;
	}

	public void setLeftOperand(DataRuleExpression operand) {
		this.leftOperand = operand;
		if (operand != null) {
			operand.setParent(this);
		}
	}

	public DataRuleExpression getRightOperand() {
		return rightOperand;
	}

	public void setRightOperand(DataRuleExpression operand) {
		this.rightOperand = operand;
		if (operand != null) {
			operand.setParent(this);
		}
	}

	public boolean isNegative() {
		return negative;
	}

	public void setNegative(boolean negative) {
		this.negative = negative;
	}

	@Override
	public java.util.List<DataRuleExpression> searchOperandsOfType(Class<?> clazz) {
		// Matches from the right operand come before those from the left, the reverse of token
		// order.
		java.util.List<DataRuleExpression> list = super.searchOperandsOfType(clazz);
		if (getRightOperand() != null) {
			list.addAll(getRightOperand().searchOperandsOfType(clazz));
		}
		if (getLeftOperand() != null) {
			list.addAll(getLeftOperand().searchOperandsOfType(clazz));
		}
		return list;
	}

	@Override
	public DataRuleExpression replace(DataRuleExpression originalOperand,
			DataRuleExpression newOperand) {
		if (this == originalOperand) {
			return newOperand;
		}
		// As in the search, the right operand is handled first; only a changed result goes through
		// the setter, which reparents it.
		if (rightOperand != null) {
			DataRuleExpression op2 = rightOperand.replace(originalOperand, newOperand);
			if (rightOperand != op2) {
				setRightOperand(op2);
			}
		}
		if (leftOperand != null) {
			DataRuleExpression op2 = leftOperand.replace(originalOperand, newOperand);
			if (leftOperand != op2) {
				setLeftOperand(op2);
			}
		}
		return this;
	}

	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		DataRuleExpression rightOperand = getRightOperand();
		DataRuleExpression leftOperand = getLeftOperand();
		// For example, left x, negative true, name t and right y give x, not, t, y; with a null
		// left operand the output starts at the not or the name.
		if (leftOperand != null) {
			tokens.addAll(leftOperand.toTokens());
		}
		if (isNegative()) {
			Token notToken = new Token(Token.TT_WORD, "not");
			notToken.setRole(Token.ROLE_TEST_NEGATION);
			tokens.add(notToken);
		}
		Token testToken = new Token(Token.TT_WORD, getName());
		testToken.setRole(Token.ROLE_TEST);
		tokens.add(testToken);
		if (rightOperand != null) {
			tokens.addAll(rightOperand.toTokens());
		}
		return tokens;
	}
	
	@Override
	public boolean isConstant() {
		// Only the operands decide this; the test name and the negation flag play no part.
		if (leftOperand != null && !leftOperand.isConstant()) {
			return false;
		}
		if (rightOperand != null && !rightOperand.isConstant()) {
			return false;
		}
		return true;
	}
	
	@Override
	public DataRuleExpression optimize(DataQualityRuleEngine ruleEngine) {
		// Operands are optimized and written straight back to their fields, then the base class
		// optimize runs on this node.
		if (leftOperand != null) {
			leftOperand = leftOperand.optimize(ruleEngine);
		}
		if (rightOperand != null) {
			rightOperand = rightOperand.optimize(ruleEngine);
		}
		return super.optimize(ruleEngine);
	}

}
