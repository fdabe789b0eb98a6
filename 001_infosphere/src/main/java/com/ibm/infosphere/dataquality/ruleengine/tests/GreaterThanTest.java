/*
 * Decides whether the left operand is strictly greater than the right, branching on the right
 * value's runtime type to choose a numeric, text or SQL date/time comparison. It follows the
 * greater-or-equal logic with strict comparisons but has no null guard. A null right value matches
 * no instanceof check and ends in the final false, as does any unsupported type pairing.
 */
package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Test that returns true when leftValue (first operand) is greater-than rightValue (second operand)
 * 
 *
 */
public class GreaterThanTest implements Test {
	
	private static final long serialVersionUID = 1L;

	public GreaterThanTest() {}
	
	public boolean evaluate(Object leftValue, Object rightValue) {
		// support compatible SQL data types (as BigDecimal instead of integer), so can use arbitrary precision mathematics
		if(rightValue instanceof BigDecimal) {
			if(leftValue instanceof BigDecimal) {
				if(((BigDecimal)leftValue).compareTo((BigDecimal)rightValue)>0) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof Number) {
				// A BigDecimal right value with another Number on the left compares as doubles, so
				// Integer 5 against BigDecimal 4.9 gives 5.0 > 4.9, which is true.
				if(((Number)leftValue).doubleValue()>((Number)rightValue).doubleValue()) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof String) {
				try {
					if(new BigDecimal((String)leftValue).compareTo((BigDecimal)rightValue)>0) {
						return true;
					} else {
						return false;
					}
				} catch(Exception e) {
					// Unparseable left text such as "abc" makes the BigDecimal constructor throw,
					// and the exception is reported as false instead of being propagated.
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Number) {
			if(leftValue instanceof Number) {
				if(((Number)leftValue).doubleValue()>((Number)rightValue).doubleValue()) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof String) {
				try {
					if(new BigDecimal((String)leftValue).doubleValue()>((Number)rightValue).doubleValue()) {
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
				// The left value's toString output is compared as text, so Integer 100 against
				// "99" is false because '1' sorts before '9'.
				if(leftValue.toString().compareTo((String)rightValue)>0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Date) {
			if(leftValue instanceof Date) {
				if(((Date)leftValue).compareTo((Date)rightValue)>0) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof Timestamp) {
				if(((Timestamp)leftValue).compareTo(new Timestamp(((Date)rightValue).getTime()))>0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Time) {
			if(leftValue instanceof Time) {
				if(((Time)leftValue).compareTo((Time)rightValue)>0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(rightValue instanceof Timestamp) {
			if(leftValue instanceof Timestamp) {
				if(((Timestamp)leftValue).compareTo((Timestamp)rightValue)>0) {
					return true;
				} else {
					return false;
				}
			} else if(leftValue instanceof Date) {
				// The Date's millisecond value is turned into a Timestamp, so both sides are
				// compared as Timestamps with nanoseconds included.
				if(new Timestamp(((Date)leftValue).getTime()).compareTo((Timestamp)rightValue)>0) {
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
