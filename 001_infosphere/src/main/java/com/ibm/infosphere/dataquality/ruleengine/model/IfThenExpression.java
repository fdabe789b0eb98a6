/*
 * A conditional node in a rule expression tree, with an if condition, a then branch and an
 * optional else branch, each a child DataRuleExpression. The setters store a child and link it
 * back to this node as parent. replace, searchOperandsOfType, isConstant and optimize each visit
 * the children in if, then, else order and skip null ones. toTokens turns the node back into a
 * flat token sequence of the form if … then … else ….
 */
package com.ibm.infosphere.dataquality.ruleengine.model;

import com.ibm.infosphere.dataquality.ruleengine.DataQualityRuleEngine;
import com.ibm.infosphere.dataquality.ruleengine.parser.internal.Token;

import java.util.ArrayList;

public class IfThenExpression extends DataRuleExpression {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Any of the three children may be null, and every method here checks each one before using
	 * it.
	 */
	private DataRuleExpression ifExpression;
	private DataRuleExpression thenExpression;
	private DataRuleExpression elseExpression;
	
	public DataRuleExpression getIfExpression() {
		return ifExpression;
	}

	/**
	 * Stores the child and makes this node its parent; a null child is stored as is and nothing is
	 * linked.
	 */
	public void setIfExpression(DataRuleExpression ifExpression) {
		this.ifExpression = ifExpression;
		if (ifExpression != null) {
			ifExpression.setParent(this);
		}
	}

	public DataRuleExpression getThenExpression() {
		return thenExpression;
	}

	public void setThenExpression(DataRuleExpression thenExpression) {
		this.thenExpression = thenExpression;
		if (thenExpression != null) {
			thenExpression.setParent(this);
		}
	}

	public DataRuleExpression getElseExpression() {
		return elseExpression;
	}

	public void setElseExpression(DataRuleExpression elseExpression) {
		this.elseExpression = elseExpression;
		if (elseExpression != null) {
			elseExpression.setParent(this);
		}
	}

	@Override
	public java.util.List<DataRuleExpression> searchOperandsOfType(Class<?> clazz) {
		// Starts from the base class result for this node, then appends the matches from each
		// non-null child in if, then, else order.
		java.util.List<DataRuleExpression> list = super.searchOperandsOfType(clazz);
		if (getIfExpression() != null) {
			list.addAll(getIfExpression().searchOperandsOfType(clazz));
		}
		if (getThenExpression() != null) {
			list.addAll(getThenExpression().searchOperandsOfType(clazz));
		}
		if (getElseExpression() != null) {
			list.addAll(getElseExpression().searchOperandsOfType(clazz));
		}
		return list;
	}

	@Override
	public DataRuleExpression replace(DataRuleExpression originalOperand,
			DataRuleExpression newOperand) {
		// If this whole node is the target, the caller gets newOperand back and puts it where this
		// node was; otherwise the search goes down into the children.
		if (this == originalOperand) {
			return newOperand;
		}
		if (ifExpression != null) {
			DataRuleExpression exp2 = ifExpression.replace(originalOperand, newOperand);
			// A child returns itself when nothing inside it was replaced, so this identity check
			// calls the setter only on a real change, and the setter reparents the new child.
			if (ifExpression != exp2) {
				setIfExpression(exp2);
			}
		}
		if (thenExpression != null) {
			DataRuleExpression exp2 = thenExpression.replace(originalOperand, newOperand);
			if (thenExpression != exp2) {
				setThenExpression(exp2);
			}
		}
		if (elseExpression != null) {
			DataRuleExpression exp2 = elseExpression.replace(originalOperand, newOperand);
			if (elseExpression != exp2) {
				setElseExpression(exp2);
			}
		}
		return this;
	}

	@Override
	public java.util.List<Token> toTokens() {
		java.util.List<Token> tokens = new ArrayList<Token>();
		DataRuleExpression ifExpression = getIfExpression();
		DataRuleExpression thenExpression = getThenExpression();
		DataRuleExpression elseExpression = getElseExpression();
		// The if and then keywords are always emitted, even when their child is null, while else
		// appears only with a non-null else child; for example, if x then y with no else gives if,
		// tokens of x, then, tokens of y.
		Token ifToken = new Token(Token.TT_WORD, "if");
		ifToken.setRole(Token.ROLE_IF);
		tokens.add(ifToken);
		if (ifExpression != null) {
			tokens.addAll(ifExpression.toTokens());
		}
		Token thenToken = new Token(Token.TT_WORD, "then");
		thenToken.setRole(Token.ROLE_THEN);
		tokens.add(thenToken);
		if (thenExpression != null) {
			tokens.addAll(thenExpression.toTokens());
		}
		if (elseExpression != null) {
			Token elseToken = new Token(Token.TT_WORD, "else");
			elseToken.setRole(Token.ROLE_ELSE);
			tokens.add(elseToken);
			tokens.addAll(elseExpression.toTokens());
		}
		return tokens;
	}
	
	@Override
	public boolean isConstant() {
		// The node counts as constant only when each non-null child is constant; with all three
		// children null it is constant.
		if (ifExpression != null && !ifExpression.isConstant()) {
			return false;
		}
		if (thenExpression != null && !thenExpression.isConstant()) {
			return false;
		}
		if (elseExpression != null && !elseExpression.isConstant()) {
			return false;
		}
		return true;
	}
	
	@Override
	public DataRuleExpression optimize(DataQualityRuleEngine ruleEngine) {
		// Children are optimized first, each result written straight back to its field; the base
		// class optimize then runs on this node, and its result is returned.
		if (ifExpression != null) {
			ifExpression = ifExpression.optimize(ruleEngine);
		}
		if (thenExpression != null) {
			thenExpression = thenExpression.optimize(ruleEngine);
		}
		if (elseExpression != null) {
			elseExpression = elseExpression.optimize(ruleEngine);
		}
		return super.optimize(ruleEngine);
	}
}
