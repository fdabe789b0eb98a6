package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The less-than test operator
 */
public class LessThanTest implements Test {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no null check: a null bound matches no branch and gives false, so unlike
	 * LessOrEqualTest two nulls give false.
	 */
	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		// Applying the following cascade of tests
		// (from the most specific, to the most generic):
		// - If it's a BigDecimal, then, try to convert the leftValue in a
		// BigDecimal number and perform the check with the conversion results
		// - If it's a Number but not a BigDecimal, then perform the Less
		// Than test on the double values
		// - If it's a String, then perform a regular string check.
		// - If it's a Date, a Time or a Timestamp, compare it with a value
		// of a compatible type

		if (rightValue instanceof BigDecimal) {
			if (leftValue instanceof BigDecimal) {
				if (((BigDecimal) leftValue).compareTo((BigDecimal) rightValue) < 0) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof Number) {
				// Mixed Number types compare as doubles, so longs beyond 2^53 may lose the
				// difference.
				if (((Number) leftValue).doubleValue() < ((Number) rightValue).doubleValue()) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof String) {
				try {
					if (new BigDecimal((String) leftValue).compareTo((BigDecimal) rightValue) < 0) {
						return true;
					}
					return false;
				}
				catch (Exception e) {
					return false;
				}
			}
			return false;
		}
		else if (rightValue instanceof Number) {
			if (leftValue instanceof Number) {
				if (((Number) leftValue).doubleValue() < ((Number) rightValue).doubleValue()) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof String) {
				try {
					// An unparsable String gives false. A parsable one is compared as a double,
					// not exactly.
					if (new BigDecimal((String) leftValue).doubleValue() < ((Number) rightValue).doubleValue()) {
						return true;
					}
					return false;
				}
				catch (Exception e) {
					return false;
				}
			}
			return false;
		}
		else if (rightValue instanceof String) {
			if (leftValue != null) {
				// Lexicographic by UTF-16 units, so "10" < "9" is true.
				if (leftValue.toString().compareTo((String) rightValue) < 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		else if (rightValue instanceof Date) {
			if (leftValue instanceof Date) {
				if (((Date) leftValue).compareTo((Date) rightValue) < 0) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof Timestamp) {
				// The Date bound becomes a Timestamp with no sub-millisecond nanos, so only the
				// left side's nanos can break a tie.
				if (((Timestamp) leftValue).compareTo(new Timestamp(((Date) rightValue).getTime())) < 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		else if (rightValue instanceof Time) {
			if (leftValue instanceof Time) {
				if (((Time) leftValue).compareTo((Time) rightValue) < 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		else if (rightValue instanceof Timestamp) {
			if (leftValue instanceof Timestamp) {
				if (((Timestamp) leftValue).compareTo((Timestamp) rightValue) < 0) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof Date) {
				if (new Timestamp(((Date) leftValue).getTime()).compareTo((Timestamp) rightValue) < 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

}
