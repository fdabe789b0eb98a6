/*
 * Decides whether the left operand is greater than or equal to the right, using the right value's
 * runtime type to choose how the left is converted and compared. Numeric right values accept
 * numeric left values or numeric strings, and string right values compare the left value's text.
 * SQL Date, Time and Timestamp compare with their own kind, and Date and Timestamp also compare
 * with each other. Any pairing not handled returns false instead of throwing.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Test that returns true when leftValue (first operand) is greater-than or equal-to rightValue (second operand)
 * 
 *
 */
public class GreaterOrEqualTest implements Test {
	
	private static final long serialVersionUID = 1L;

	public GreaterOrEqualTest() {}
	
	public boolean evaluate(Object leftValue, Object rightValue) {
		// support compatible SQL data types (as BigDecimal instead of integer), so can use arbitrary precision mathematics
		if(rightValue==null) {
			if(leftValue==null) {
				return true;
			} else {
				return false;
			}
		} else if(rightValue instanceof BigDecimal) {
			if(leftValue instanceof BigDecimal) {
				if(((BigDecimal)leftValue).compareTo((BigDecimal)rightValue)>=0) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof Number) {
				if(((Number)leftValue).doubleValue()>=((Number)rightValue).doubleValue()) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof String) {
				// The left string is parsed as a BigDecimal, so "10.5" against 10 gives true; text
				// that does not parse throws and is treated as false.
				try {
					if(new BigDecimal((String)leftValue).compareTo((BigDecimal)rightValue)>=0) {
						return true;
					} else {
						return false;
					}
				} catch(Exception e) {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Number) {
			if(leftValue instanceof Number) {
				if(((Number)leftValue).doubleValue()>=((Number)rightValue).doubleValue()) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof String) {
				try {
					if(new BigDecimal((String)leftValue).doubleValue()>=((Number)rightValue).doubleValue()) {
						return true;
					} else {
						return false;
					}
				} catch(Exception e) {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof String) {
			if(leftValue!=null) {
				// The comparison is lexicographic on text, so "9" >= "10" is true because '9'
				// sorts after '1'.
				if(leftValue.toString().compareTo((String)rightValue)>=0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Date) {
			if(leftValue instanceof Date) {
				if(((Date)leftValue).compareTo((Date)rightValue)>=0) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof Timestamp) {
				// The Date is turned into a Timestamp at the same millisecond value, so both sides
				// are compared as Timestamps.
				if(((Timestamp)leftValue).compareTo(new Timestamp(((Date)rightValue).getTime()))>=0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Time) {
			if(leftValue instanceof Time) {
				if(((Time)leftValue).compareTo((Time)rightValue)>=0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Timestamp) {
			if(leftValue instanceof Timestamp) {
				if(((Timestamp)leftValue).compareTo((Timestamp)rightValue)>=0) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof Date) {
				if(new Timestamp(((Date)leftValue).getTime()).compareTo((Timestamp)rightValue)>=0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
