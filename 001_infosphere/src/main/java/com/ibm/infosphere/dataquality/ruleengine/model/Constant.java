package com.ibm.infosphere.dataquality.ruleengine.model;

/**
 * A constant value of a data rule: a number, a string, a boolean, a date, a time, a timestamp or null.
 * 
 */
public abstract class Constant<T> extends DataRuleExpression {
	private static final long serialVersionUID = 0x1L;
	
	private T value;
	
	public T getValue( ) {
		return value;
	}
	
	public void setValue( T value ) {
		this.value = value;
	}
	
	@Override
	public boolean isConstant( ) {
		return true;
	}
}
