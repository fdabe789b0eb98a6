package com.ibm.infosphere.dataquality.ruleengine.parser

import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Datatype
import com.ibm.infosphere.dataquality.ruleengine.model.{ArithmeticOperation, BooleanOperator, Column, IfThenExpression,
  NumericConstant, ReferenceColumn, StringConstant, Test => RuleTest}
import org.junit.Assert._
import org.junit.Test

class DataRuleParserTest {

  private def errorOf(rule: String, parser: DataRuleParser = new DataRuleParser()): DataRuleParserException =
    try {
      parser.parse(rule)
      throw new AssertionError("no error for: " + rule)
    } catch {
      case e: DataRuleParserException => e
    }

  /** The demo rule parses into if/then over an AND of two tests and prints back. */
  @Test def parsesAnIfThenRule(): Unit = {
    val parser = new DataRuleParser()
    val rule = parser.parse("if col exists then col<100 and col<200").asInstanceOf[IfThenExpression]
    val condition = rule.getIfExpression.asInstanceOf[RuleTest]
    assertEquals("exists", condition.getName)
    assertNull(condition.getRightOperand)
    val and = rule.getThenExpression.asInstanceOf[BooleanOperator]
    assertEquals(BooleanOperator.BooleanOperatorType.and, and.getType)
    assertEquals(2, and.getOperands.length)
    // the test operands took their type from the constant on the other side
    assertEquals(Datatype.NUMERIC, and.getOperands()(0).asInstanceOf[RuleTest].getLeftOperand.asInstanceOf[Column].getDataType)
    val regenerated = parser.generateExpression(rule)
    assertEquals(rule, parser.parse(regenerated))
  }

  /** Tokens keep the plain text before them (case, comments), so untokenize gives text that tokenizes the same. */
  @Test def tokenizeUntokenizeRoundTripAndPlainTextUpdate(): Unit = {
    val parser = new DataRuleParser()
    val text = "IF Col1 >= -2.50 /* low */ AND name matches_regex '^a\\'b'\nTHEN  ucase(name) <> 'X' # done"
    val tokens = parser.tokenize(text)
    val untokenized = parser.untokenize(tokens)
    assertTrue(untokenized, untokenized.startsWith("IF  Col1 >= -2.50 /* low */ AND  name matches_regex  '^a\\'b'"))
    val again = parser.tokenize(untokenized)
    assertEquals(tokens.size, again.size)
    for (i <- 0 until tokens.size) assertTrue(untokenized, tokens.get(i).isEquivalentTo(again.get(i)))
    assertEquals("^a'b", tokens.get(7).getStringValue)
    // one-character symbols join into the longest test name
    assertEquals(">=", tokens.get(2).getStringValue)
    assertEquals("occurs>=", parser.tokenize("a occurs >= 2").get(1).getStringValue)

    // an edited tree keeps the comments and the case of the text it came from
    val text2 = "col1 > 1 // keep me\nAND COL2 = 'a'"
    val rule = parser.parse(text2).asInstanceOf[BooleanOperator]
    rule.getOperands()(1).asInstanceOf[RuleTest].setRightOperand(new StringConstant("b"))
    assertEquals("col1 > 1 // keep me\nAND  COL2 ='b'", parser.updatePlainTextExpression(text2, rule))
  }

  /** Bad rules fail with their error code, the position of the culprit and a readable message. */
  @Test def badRulesGiveTheirErrorCodes(): Unit = {
    val unknown = errorOf("foo(col) = 1")
    assertEquals(105, unknown.getErrorCode)
    assertEquals((0, 3), (unknown.getStartIndex, unknown.getEndIndex))
    assertEquals("Unknown function: foo", unknown.getMessage)
    val expected = Seq(
      "len(col) contains 'a'" -> 123, // left operand of the wrong type
      "col contains 5" -> 124, // right operand of the wrong type
      "(col > 1" -> 104, // unbalanced parentheses
      "col > (1 + 2))" -> 104,
      "select > 1" -> 118, // reserved SQL word as a variable
      "len = 1" -> 118, // function name as a variable
      "x = 1 + 2 3" -> 103, // an operand of an arithmetic operation is not one expression
      "x = 1 +" -> 119,
      "if col > 1" -> 101,
      "col exists 3" -> 115,
      "col contains" -> 114,
      "col occurs -1" -> 127,
      "len(col, 2) = 1" -> 109,
      "abs('a') = 1" -> 110,
      "datevalue(col, '%q') = col2" -> 116,
      "(1 + 2) unique" -> 125,
      "col = 'abc" -> 131,
      "col + 1" -> 120,
      "if col then col > 1" -> 121,
      "col > 1 and" -> 122
    )
    for ((rule, code) <- expected) {
      val e = errorOf(rule)
      assertEquals(rule, code, e.getErrorCode)
      assertFalse(rule + ": " + e.getMessage, e.getMessage.startsWith("!") || e.getMessage.contains("{"))
    }
    assertEquals("The value -1 of the test occurs is less than the minimum value 0.", errorOf("col occurs -1").getMessage)
  }

  /** An error spans its culprit and its message names it. */
  @Test def errorsPointAtTheirCulprit(): Unit = {
    def at(rule: String) = { val e = errorOf(rule); (e.getErrorCode, e.getStartIndex, e.getEndIndex) }
    assertEquals((119, 8, 9), at("age > 1 +"))
    assertEquals((119, 6, 7), at("age > + 1"))
    assertEquals((120, 0, 7), at("age + 1"))
    assertEquals("Unexpected element: 2", errorOf("x > 1 2").getMessage)
  }

  /** Each option lifts one check. */
  @Test def optionsRelaxTheirChecks(): Unit = {
    val parser = new DataRuleParser()
    parser.setAllowPartialExpressions(true)
    assertTrue(parser.parse("col + 1").isInstanceOf[ArithmeticOperation])
    parser.setValidateSQLKeywords(false)
    assertEquals("select", parser.parse("select > 1").asInstanceOf[RuleTest].getLeftOperand.asInstanceOf[Column].getName)
    parser.setValidateScalarFunctions(false)
    parser.parse("foo(col) = 1")
    // a dotted name is a reference column, and a quoted name may hold any character
    assertEquals(112, errorOf("t.col > 1").getErrorCode)
    val quoted = new DataRuleParser()
    quoted.setAllowQuotedVariables(true)
    assertEquals("t", quoted.parse("t.col > 1").asInstanceOf[RuleTest].getLeftOperand.asInstanceOf[ReferenceColumn].getTableName)
    assertEquals(129, errorOf("t.col > 1 and col = 2", quoted).getErrorCode)
    val spaced = quoted.parse("\"my col\" > 1")
    assertEquals("my col", spaced.asInstanceOf[RuleTest].getLeftOperand.asInstanceOf[Column].getName)
    assertEquals("\"my col\">1", quoted.generateExpression(spaced))
  }

  /** A comment may stand right before a number; an unknown function, let through by the option, passes the operand type checks. */
  @Test def commentBeforeANumberAndUnknownFunctionAsTestOperand(): Unit = {
    val parser = new DataRuleParser()
    val rule = parser.parse("col > /* low */ 5 # five").asInstanceOf[RuleTest]
    assertEquals(new java.math.BigDecimal("5"), rule.getRightOperand.asInstanceOf[NumericConstant].getValue)
    parser.setValidateScalarFunctions(false)
    assertEquals("contains", parser.parse("foo(col) contains 'a'").asInstanceOf[RuleTest].getName)
    assertEquals("contains", parser.parse("col contains foo(col)").asInstanceOf[RuleTest].getName)
  }
}
