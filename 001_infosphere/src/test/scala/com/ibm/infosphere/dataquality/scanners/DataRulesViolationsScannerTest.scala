/*
 * Tests DataRulesViolationsScanner inside a DataQualityAnalyzer. Each test binds the variables of
 * its rules to columns, registers the scanner and runs the rows with run from DQFixture. It then
 * compares, per row, the DQRule:<id> codes that codes collects for one column. The last test
 * drives the passes itself: pass 1 over two separate analyzers, then a merge, then pass 2.
 */
package com.ibm.infosphere.dataquality.scanners

import com.ibm.infosphere.columnanalysis.ColumnMetaData
import com.ibm.infosphere.dataquality.DQFixture._
import com.ibm.infosphere.dataquality.{DataQualityAnalyzer, RowQualityResult}
import com.ibm.infosphere.dataquality.scanners.DataRulesViolationsScanner.DataRuleSpecification
import org.junit.Assert._
import org.junit.Test

class DataRulesViolationsScannerTest {

  /**
   * Rows 7, 27 and 47 hold the non-numeric age n/a; every other row holds 20 + i, so ages run from
   * 20 to 79.
   */
  private val rows: Seq[Row] = (0 until 60).map(i => Array[AnyRef](if (i % 20 == 7) "n/a" else (20 + i).toString, s"C$i", "Paris"))

  private def analyze(rules: DataRuleSpecification*) = {
    val dq = new DataQualityAnalyzer(Array(new ColumnMetaData("Age"), new ColumnMetaData("Code"), new ColumnMetaData("City")))
    val scanner = new DataRulesViolationsScanner()
    rules.foreach(scanner.addDataRule)
    dq.addRowQualityScanner(scanner)
    (run(dq, rows), scanner, dq)
  }

  /** Rows breaking a rule are reported as DQRule:<id> on the columns its binding reads, spelt as the caller likes. */
  @Test def reportsRowsBreakingARule(): Unit = {
    val rule = new DataRuleSpecification("numericAge", "AGE is_numeric")
    rule.setBinding("AGE", "Age")
    val (results, scanner, dq) = analyze(rule)
    val expected = Map(7 -> Set("DQRule:numericAge"), 27 -> Set("DQRule:numericAge"), 47 -> Set("DQRule:numericAge"))
    assertEquals(expected, codes(results, "Age"))
    assertEquals(Map(), codes(results, "City"))
    // the rule is still applied after 60 rows
    assertEquals(1, scanner.getDataRules.size)
    // The column is named Age but is looked up as age; it counts the three n/a rows.
    assertEquals(3, dq.getValueProblemsDistributionForColumn("age").getFrequency("DQRule:numericAge"))
  }

  /** A rule read back from its JSON is equal to the original and finds the same rows. */
  @Test def ruleThroughJSON(): Unit = {
    val rule = new DataRuleSpecification("ageOverCode", "a > 30 and c <> 'C50'")
    rule.setBinding("A", "age")
    rule.setBinding("c", "code")
    val copy = new DataRuleSpecification()
    copy.fromJSON(rule.toJSON)
    assertEquals(rule, copy)
    assertEquals(rule.toJSON.toString, copy.toJSON.toString)
    assertTrue(copy.isColumnBound("CODE") && !copy.isColumnBound("city"))
    // Rows 0 to 10 have ages 20 to 30, which are not above 30. Rows 27 and 47 hold n/a. Row 50 has
    // code C50.
    val expected = ((0 to 10) ++ Seq(27, 47, 50)).map(_ -> Set("DQRule:ageOverCode")).toMap
    assertEquals(expected, codes(analyze(rule)._1, "Code"))
    assertEquals(expected, codes(analyze(copy)._1, "Code"))
  }

  /** Aggregate tests and functions get their values over the data set (pass 1), also from two partitions merged, for pass 2. */
  @Test def aggregateRulesOverTheDataSet(): Unit = {
    // Only 5 repeats in id, at rows 5 and 12. x is 90 in rows 4 and 13 and 10 elsewhere, so avg(x)
    // = (18 x 10 + 2 x 90) / 20 = 18, and only those two rows break the bound of 36.
    val data: Seq[Row] = (0 until 20).map(i => Array[AnyRef](Integer.valueOf(if (i == 12) 5 else i), Integer.valueOf(if (i % 9 == 4) 90 else 10)))
    def analyzer() = {
      val dq = new DataQualityAnalyzer(Array(new ColumnMetaData("id"), new ColumnMetaData("x")))
      val scanner = new DataRulesViolationsScanner()
      for ((id, rule, v, col) <- Seq(("uniqueId", "k unique", "k", "id"), ("outlier", "v <= avg(v) * 2", "v", "x"))) {
        val spec = new DataRuleSpecification(id, rule)
        spec.setBinding(v, col)
        scanner.addDataRule(spec)
      }
      dq.addRowQualityScanner(scanner)
      dq
    }
    def check(results: Map[Int, RowQualityResult]): Unit = {
      assertEquals(Map(5 -> Set("DQRule:uniqueId"), 12 -> Set("DQRule:uniqueId")), codes(results, "id"))
      assertEquals(Map(4 -> Set("DQRule:outlier"), 13 -> Set("DQRule:outlier")), codes(results, "x"))
    }
    check(run(analyzer(), data))
    val (first, second) = (analyzer(), analyzer())
    // Pass 1 results are dropped. Rows 5 and 12 fall in different halves, so their duplicate id is
    // visible only after the merge.
    for ((dq, part) <- Seq(first -> data.take(10), second -> data.drop(10))) part.foreach(dq.analyzeRow(_, null, 1))
    first.merge(second, 1)
    // Option keeps only the rows whose pass 2 result is not null, keyed by row index.
    check(data.indices.flatMap(i => Option(first.analyzeRow(data(i), null, 2)).map(i -> _)).toMap)
  }
}
