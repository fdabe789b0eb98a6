package com.ibm.infosphere.dataquality.ruleengine.tests;

import com.ibm.infosphere.dataquality.ruleengine.Test;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The less-or-equal test operator
 */
public class LessOrEqualTest implements Test {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean evaluate(Object leftValue, Object rightValue) {
		// Two nulls count as equal, so true. A null left value with a non-null bound fails every
		// type check below and gives false.
		if (rightValue == null) {
			if (leftValue == null) {
				return true;
			}
			else {
				return false;
			}
		}
		// Applying the following cascade of tests
		// (from the most specific, to the most generic):
		// - If it's a BigDecimal, then, try to convert the leftValue in a
		// BigDecimal number and perform the check with the conversion results
		// - If it's a Number but not a BigDecimal, then perform the Less or
		// Equal test on the double values
		// - If it's a String, then perform a regular string check.
		// - If it's a Date, a Time or a Timestamp, compare it with a value
		// of a compatible type

		else if (rightValue instanceof BigDecimal) {
			if (leftValue instanceof BigDecimal) {
				if (((BigDecimal) leftValue).compareTo((BigDecimal) rightValue) <= 0) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof Number) {
				// Mixed Number types compare as doubles, so longs beyond 2^53 can compare equal
				// when they differ.
				if (((Number) leftValue).doubleValue() <= ((Number) rightValue).doubleValue()) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof String) {
				try {
					// A String that does not parse as a decimal gives false rather than an error.
					if (new BigDecimal((String) leftValue).compareTo((BigDecimal) rightValue) <= 0) {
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
				if (((Number) leftValue).doubleValue() <= ((Number) rightValue).doubleValue()) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof String) {
				try {
					if (new BigDecimal((String) leftValue).doubleValue() <= ((Number) rightValue).doubleValue()) {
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
				// Lexicographic by UTF-16 units, so "10" <= "9" is true.
				if (leftValue.toString().compareTo((String) rightValue) <= 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		else if (rightValue instanceof Date) {
			// java.sql.Date, Time and Timestamp are sibling subclasses of java.util.Date, so these
			// branches never overlap. Comparing a Time with a Date gives false.
			if (leftValue instanceof Date) {
				if (((Date) leftValue).compareTo((Date) rightValue) <= 0) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof Timestamp) {
				// The Date becomes a Timestamp with no sub-millisecond nanos, so a Timestamp in
				// the same millisecond with extra nanos is greater.
				if (((Timestamp) leftValue).compareTo(new Timestamp(((Date) rightValue).getTime())) <= 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		else if (rightValue instanceof Time) {
			if (leftValue instanceof Time) {
				if (((Time) leftValue).compareTo((Time) rightValue) <= 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		else if (rightValue instanceof Timestamp) {
			if (leftValue instanceof Timestamp) {
				if (((Timestamp) leftValue).compareTo((Timestamp) rightValue) <= 0) {
					return true;
				}
				return false;
			}
			else if (leftValue instanceof Date) {
				if (new Timestamp(((Date) leftValue).getTime()).compareTo((Timestamp) rightValue) <= 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

}
