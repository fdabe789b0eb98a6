/*
 * Checks the rule engine by evaluating rule text, or parsed expressions, against a map of column
 * values. It covers conditions, arithmetic, string, numeric, date and time, and conversion
 * functions, the test operators, and null values. It also covers precomputed functions and tests,
 * whose values are read from fields the caller mapped. Each evaluation gets a fresh row unless a
 * test passes its own map, so changes made by one rule cannot reach the next.
 */
package com.ibm.infosphere.dataquality.ruleengine

import java.math.BigDecimal
import java.sql.{Date, Timestamp}

import com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParser
import org.junit.Assert._
import org.junit.{Test => JUnitTest}

class DataQualityRuleEngineTest {

  private val engine = new DataQualityRuleEngine()

  /**
   * "n" is present with a null value, which differs from a variable absent from the map (359). x
   * is a BigDecimal, d a java.sql.Date and t a Timestamp.
   */
  private def row(): java.util.Map[String, Object] = {
    val values = new java.util.HashMap[String, Object]()
    values.put("x", new BigDecimal("5"))
    values.put("s", "abc")
    values.put("n", null)
    values.put("d", Date.valueOf("2020-01-31"))
    values.put("t", Timestamp.valueOf("2020-01-31 10:20:30"))
    values
  }

  private def eval(rule: String, values: java.util.Map[String, Object] = row()): Any = engine.evaluate(rule, values)

  /**
   * The rule text is the assertion message, so a failure names its rule. The result must be a
   * Boolean equal to true, not merely truthy.
   */
  private def assertAllTrue(rules: String*): Unit = rules.foreach(rule => assertEquals(rule, true, eval(rule)))

  private def assertAllFalse(rules: String*): Unit = rules.foreach(rule => assertEquals(rule, false, eval(rule)))

  /** A rule is evaluated against the values of a row. */
  @JUnitTest def evaluatesARuleOnARow(): Unit = {
    // With x = 5 and s = 'abc', all three parts of the then branch hold.
    assertEquals(true, eval("if x > 3 then s = 'abc' and not x = 4"))
    val partial = new DataRuleParser()
    partial.setAllowPartialExpressions(true)
    // Partial expressions let the parser accept an expression that is not a condition. 5 × 2 + 1
    // gives the BigDecimal 11.
    assertEquals(new BigDecimal("11"), engine.evaluate(partial.parse("x * 2 + 1"), row()))
  }

  @JUnitTest def conditionsAndArithmetic(): Unit = {
    // An if without an else is true when its condition is false (5 > 9 fails). 5 - 1 - 1 = 3 shows
    // left association. 5 / 2 gives 2.5, not 2. s + 1 concatenates to 'abc1'.
    assertAllTrue("if x > 9 then s = 'zzz'", "if x > 9 then s = 'zzz' else s = 'abc'", "x < 3 or s = 'abc'",
      "not (x < 3 or s = 'x')", "x - 1 - 1 = 3", "x / 2 = 2.5", "x % 2 = 1", "s + 1 = 'abc1'", "-5 + x = 0")
    assertAllFalse("if x > 3 then s = 'zzz' else s = 'abc'", "x > 3 and s = 'x'")
  }

  /**
   * substring counts from 1 ('abcdef', 2, 3 gives 'bcd'), while index gives 2 for 'cd' in
   * 'abcdef'. lpad and rpad add the given number of spaces, and pad adds its two counts on the
   * left and right. str repeats its string.
   */
  @JUnitTest def stringFunctions(): Unit = assertAllTrue(
    "ucase(s) = 'ABC'", "lcase('AbC') = 'abc'", "len(s) = 3", "substring('abcdef', 2, 3) = 'bcd'",
    "left(s, 2) = 'ab'", "right(s, 2) = 'bc'", "index('abcdef', 'cd') = 2", "convert('a-b-c', '-', '+') = 'a+b+c'",
    "trim('  a ') = 'a'", "rtrim(' a ') = ' a'", "lpad('a', 2) = '  a'", "rpad('a', 1) = 'a '", "pad('a', 1, 2) = ' a  '",
    "str('ab', 2) = 'abab'", "char(65) = 'A'", "ascii('A') = 65")

  /**
   * round(2.5) gives 3, so halves round up. scale counts the decimal digits written, including the
   * trailing zero of 1.50.
   */
  @JUnitTest def numericFunctions(): Unit = assertAllTrue(
    "abs(-3) = 3", "round(2.456, 2) = 2.46", "round(2.5) = 3", "trunc(2.456, 1) = 2.4", "sqrt(16) = 4",
    "exp(0) = 1", "scale(1.50) = 2")

  /**
   * Adding one month to the last day of a month lands on the last day of the shorter next month.
   * datediff counts days from its second argument to its first.
   */
  @JUnitTest def dateAndTimeFunctions(): Unit = assertAllTrue(
    "year(d) = 2020", "month(d) = 1", "day(d) = 31", "weekday(d) = 6", "hours(t) = 10", "minutes(t) = 20", "seconds(t) = 30",
    "year(timestamp()) > 2000", "hours(timevalue('10:20:30')) = 10",
    "addmonthsdate(d, 1) = datevalue('2020-02-29')", "datediff(d, datevalue('2020-01-01')) = 30",
    "truncdate(d, 'MM') = datevalue('2020-01-01')", "rounddate(d, 'YYYY') = datevalue('2020-01-01')",
    "addmonthstimestamp(t, -1) = timestampvalue('2019-12-31 10:20:30')", "trunctimestamp(t) = timestampvalue('2020-01-31 00:00:00')",
    "roundtime(timevalue('10:20:30'), 'HH') = timevalue('10:00:00')", "trunctime(timevalue('10:59:59'), 'HH') = timevalue('10:00:00')",
    "timediff(timevalue('10:20:30'), timevalue('00:20:00')) = timevalue('10:00:30')", "roundtimestamp(t, 'YYYY') = timestampvalue('2020-01-01 00:00:00')",
    "date() >= d", "timestamp() > t", "time() >= timevalue('00:00:00')")

  /**
   * val trims before parsing and gives null for text that is not a number. The format strings use
   * %dd, %mm, %yyyy, %hh, %nn and %ss.
   */
  @JUnitTest def conversionAndGeneralFunctions(): Unit = assertAllTrue(
    "val(' 12.50 ') = 12.5", "val('x') = null", "tostring(12) = '12'", "tostring(d, '%dd/%mm/%yyyy') = '31/01/2020'",
    "datevalue('31/01/2020', '%dd/%mm/%yyyy') = d", "timevalue('10:20:30') = timevalue('10.20.30', '%hh.%nn.%ss')",
    "timestampvalue('2020-01-31 10:20:30') = t", "coalesce(n, 'x') = 'x'", "coalesce(s, 'x') = 'abc'")

  @JUnitTest def testKinds(): Unit = {
    assertAllTrue("x = 5", "x <> 4", "x > 4", "x >= 5", "x < 6", "x <= 5", "s < 'abd'", "d < t",
      "s contains 'bc'", "s matches_regex '^a.c$'", "'AB-12' matches_format 'AA-99'",
      "s exists", "'12.5' is_numeric", "'31.01.2020' is_date '%dd.%mm.%yyyy'", "'2020-01-31' is_date",
      "x in_reference_list {1, 5}", "s not in_reference_list {'a', 'b'}", "not x > 7")
    // "n exists" is false because the key is present but its value is null.
    assertAllFalse("s is_numeric", "'2020-13-31' is_date '%yyyy-%mm-%dd'", "s contains 'x'", "s matches_format 'aa'", "n exists")
  }

  /** Null values give null or false, never an error; only a variable missing from the row is an error. */
  @JUnitTest def nullHandling(): Unit = {
    // A single null operand in + yields the other operand (n + 1 = 1), while two nulls give null.
    assertAllTrue("n + n = null", "ucase(n) = null", "n = null", "if n exists then n > 1", "n not exists", "n + 1 = 1")
    assertAllFalse("n + n = 1", "n > 1", "n contains 'a'")
    try {
      // "missing" is not a key of the map, which is the one case that must raise an error.
      eval("missing > 1")
      fail()
    } catch {
      case e: IllegalArgumentException => assertTrue(e.getMessage.contains("missing"))
    }
  }

  /** Adding days to a date gives a new value: the operand and the row are left unchanged. */
  @JUnitTest def dateArithmeticDoesNotChangeTheOperand(): Unit = {
    // The same map is evaluated at 370 and then inspected. If the engine moved the Date or
    // Timestamp object in place, the stored values would differ.
    val values = row()
    assertAllTrue("d + 1 > d", "d - 1 < d", "t + 1 > t", "t - 1 < t", "d + 1 = datevalue('2020-02-01')")
    assertEquals(true, eval("d + 1 > d and t - 1 < t", values))
    assertEquals(Date.valueOf("2020-01-31"), values.get("d"))
    assertEquals(Timestamp.valueOf("2020-01-31 10:20:30"), values.get("t"))
  }

  /** Precomputed functions and tests read the field their caller mapped to their expression. */
  @JUnitTest def precomputedValuesAreReadThroughTheCallersMapping(): Unit = {
    val parser = new DataRuleParser()
    parser.setAllowPartialExpressions(true)
    val engine = new DataQualityRuleEngine()
    // mapPrecomputedExpressionToField names the field that holds an expression's value. occurs 2,
    // occurs> 1 and unique all read the same count field, set to 2 below.
    engine.mapPrecomputedExpressionToField(parser.parse("avg(x)"), "AVG_X")
    engine.mapPrecomputedExpressionToField(parser.parse("stddev(x)"), "STDDEV_X")
    engine.mapPrecomputedExpressionToField(parser.parse("x occurs 2"), "OCCURS_X")
    engine.mapPrecomputedExpressionToField(parser.parse("x occurs> 1"), "OCCURS_X")
    engine.mapPrecomputedExpressionToField(parser.parse("x unique"), "OCCURS_X")
    engine.mapPrecomputedExpressionToField(parser.parse("x in_reference_column ref"), "IN_REF")
    val values = row()
    values.put("AVG_X", new BigDecimal("3"))
    values.put("STDDEV_X", new BigDecimal("4"))
    values.put("OCCURS_X", new BigDecimal("2"))
    values.put("IN_REF", null)
    assertEquals(true, engine.evaluate("avg(x) = 3", values))
    // standardize reads both mapped aggregates: (5 - 3) / 4 gives 0.5, returned as a Double.
    assertEquals(0.5, engine.evaluate(parser.parse("standardize(x)"), values))
    assertEquals(true, engine.evaluate("x occurs 2 and x occurs> 1 and x not unique", values))
    // in_reference_column is false while its mapped field is null and true once the field holds a
    // value.
    assertEquals(false, engine.evaluate("x in_reference_column ref", values))
    values.put("IN_REF", "5")
    assertEquals(true, engine.evaluate("x in_reference_column ref", values))
    // an expression nobody mapped has no value
    assertEquals(null, engine.evaluate(parser.parse("max(x)"), values))
  }

  /** Division and power by an Integer operand, rounding of timestamps to the year and the ISO week, a date with trailing text. */
  @JUnitTest def integerOperandsRoundingAndStrictDates(): Unit = {
    val values = row()
    // i and m are Integer rather than BigDecimal. 5 / 3 ≈ 1.6667 must stay a decimal, and 2 ^ -2
    // gives 0.25.
    values.put("i", Integer.valueOf(3))
    values.put("m", Integer.valueOf(-2))
    assertEquals(true, engine.evaluate("x / i > 1.66 and x / i < 1.67 and 2 ^ m = 0.25", values))
    // A mid-year timestamp rounds up to the start of the next year. Both IW cases move to the
    // week's start but keep the time of day.
    assertAllTrue("roundtimestamp(timestampvalue('2010-07-15 00:00:00'), 'YYYY') = timestampvalue('2011-01-01 00:00:00')",
      // 2020-02-04 is a Tuesday, 2020-02-03 a Monday
      "roundtimestamp(timestampvalue('2020-02-04 10:20:30'), 'IW') = timestampvalue('2020-02-03 10:20:30')",
      "trunctimestamp(timestampvalue('2020-02-04 10:20:30'), 'IW') = timestampvalue('2020-02-03 10:20:30')")
    // Text after a date that otherwise matches the format makes is_date false.
    assertAllFalse("'31.01.2020x' is_date '%dd.%mm.%yyyy'")
  }
}
