/*
 * Decides whether two operand values are equal by choosing a comparison from their runtime types:
 * nulls first, then BigDecimal, other Numbers, SQL Date, Time and Timestamp, and finally a generic
 * fallback. The first matching branch returns, so the order of the instanceof checks decides which
 * rule applies to mixed types.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Basic equality test gets two input values (leftValue and rightValue operands) and return true when
 * leftValue equals rightValue.
 * 
 *
 */
public class EqualityTest implements Test {
	
	private static final long serialVersionUID = 1L;

	public EqualityTest() {}
	
	/**
	 * An implementation of equality test. This may uses compatible SQL data types (as BigDecimal instead of integer) and may get nulls.
	 */
	public boolean evaluate(final Object leftValue, final Object rightValue) {
		// A null left value equals only a null right value, and this check keeps the later
		// branches from dereferencing leftValue.
		if(leftValue==null) {
			if(rightValue==null) {
				return true;
			} else {
				return false;
			}
		}
		
		// compareTo ignores scale, so 2.0 and 2.00 count as equal here, unlike BigDecimal.equals.
		if(leftValue instanceof BigDecimal && rightValue instanceof BigDecimal) {
			if(((BigDecimal)leftValue).compareTo((BigDecimal)rightValue)==0) {
				return true;
			} else {
				return false;
			}
		} else if(leftValue instanceof Number && rightValue instanceof Number) {
			// Mixed numeric types compare as doubles, so Integer 3 and BigDecimal 3.0 give 3.0 ==
			// 3.0, which is true; digits beyond double precision are not distinguished.
			if(((Number)leftValue).doubleValue()==((Number)rightValue).doubleValue()) {
				return true;
			} else {
				return false;
			}
		} else if(leftValue instanceof Date) {
			if(rightValue instanceof Date) {
				if (((Date)leftValue).compareTo((Date)rightValue)==0) {
					return true;
				} else {
					return false;
				}
			} else if (rightValue instanceof Timestamp) {
				if(new Timestamp(((Date)leftValue).getTime()).compareTo((Timestamp)(rightValue))==0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(leftValue instanceof Time && rightValue instanceof Time) {
			if (((Time)leftValue).compareTo((Time)rightValue)==0) {
				return true;
			} else {
				return false;
			}
		} else if(leftValue instanceof Timestamp) {
			if(rightValue instanceof Timestamp) {
				if (((Timestamp)leftValue).compareTo((Timestamp)rightValue)==0) {
					return true;
				} else {
					return false;
				}
			} else if (rightValue instanceof Date) {
				if(((Timestamp)leftValue).compareTo(new Timestamp(((Date)rightValue).getTime()))==0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			// Values of the same class, or a null right value, use equals; otherwise their text is
			// compared, so Integer 5 against String "5" gives "5" equals "5", which is true.
			if(rightValue==null || leftValue.getClass().equals(rightValue.getClass())) {
				return leftValue.equals(rightValue);
			} else {
				return leftValue.toString().equals(rightValue.toString());
			}
		}
	}
}
