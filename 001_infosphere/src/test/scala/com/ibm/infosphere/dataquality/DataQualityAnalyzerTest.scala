/*
 * Checks the data quality analyzer from end to end. Columns are profiled with the fixture, the
 * default scanners are added, and every required pass runs over the rows before the findings,
 * scores and distributions are checked. One test splits the data into two partitions: it merges
 * their pass-1 state, aggregates their pass-2 results, and expects the outcome of a single run.
 * Other tests round-trip the results through JSON, confirm that clean data gives no findings, and
 * drive each scanner with constraints set on the column metadata.
 */
package com.ibm.infosphere.dataquality

import java.math.BigDecimal

import com.ibm.infosphere.columnanalysis.{ColumnAnalysisConfiguration, ColumnAnalyzer, ColumnMetaData, DataType}
import com.ibm.infosphere.dataquality.DQFixture._
import com.ibm.infosphere.dataquality.constraints._
import com.ibm.infosphere.dataquality.scanners._
import org.apache.wink.json4j.JSONObject
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class DataQualityAnalyzerTest {

  /**
   * The 60 clean rows come from a seeded generator, so every run gets the same rows. The two
   * appended rows sit at indices 60 and 61. Row 60 repeats id "5", has a lower-case name, a
   * non-email value and an amount of 100000 against clean amounts of 100 to 109. It also has price
   * 90 where qty 7 would give 17.5. Row 61 has the non-numeric amount "abc", but its price 7.5
   * matches its qty 3.
   */
  private val dirtyRows = cleanRows(60) ++ Seq(
    Array[AnyRef]("5", "bob", "not an email", "100000", "7", "90"),
    Array[AnyRef]("61", "EVE", "eve@example.com", "abc", "3", "7.5"))

  /** The default scanners on a data set, its scores and distributions, and the results through JSON. */
  @Test def analyzesADataSetWithTheDefaultScanners(): Unit = {
    val md = profile(dirtyRows, columns: _*)
    val dq = defaultAnalyzer(md)
    // run calls prepareForNewPass, then analyzeRow on each row, then computeSummary for each of
    // these passes. It hands every row its result from pass 1 so that pass 2 can add to it.
    assertEquals(2, dq.getNumberOfRequiredPasses)
    val results = run(dq, dirtyRows)
    // Only the two appended rows carry row results. Any clean index here would mean a scanner
    // flags generated data.
    assertEquals(Set(60, 61), results.keySet)
    assertEquals(Map(60 -> Set("CaseViolation")), codes(results, "name"))
    // the data class check runs although no engine was given to the analyzer
    assertEquals(Map(60 -> Set("DataClassViolation")), codes(results, "email"))
    // The value 100000 lies far outside the profiled 100 to 109 and is only suspect. "abc" cannot
    // be read as the column's profiled numeric type, so it counts as a type violation.
    assertEquals(Map(60 -> Set("SuspectValues"), 61 -> Set("DataTypeViolation")), codes(results, "amount"))
    // 7 × 2.5 = 17.5, not 90, so row 60 breaks the qty/price relation that the other 61 rows keep.
    assertEquals(Map(60 -> Set(CorrelationsScanner.PROBLEM_CODE)), codes(results, "price"))
    // The repeated id "5" (clean row 5 and row 60) is reported as a column problem, not on either
    // row's result.
    assertEquals(Set(UniquenessViolationsScanner.PROBLEM_CODE), dq.getColumnProblems("id").asScala.map(_.getProblemCode))
    // 60 clean rows plus 2 dirty rows make 62, so each row is counted once even though it is read
    // in both passes.
    assertEquals(62, dq.getNumberOfAnalyzedRows)
    assertEquals(1, dq.getValueProblemsDistributionForColumn("email").getFrequency("DataClassViolation"))
    // Only 2 of the 62 rows have problems, so the data set score stays above 0.9 but below 1.
    assertTrue(dq.getDataSetQualityScore > 0.9 && dq.getDataSetQualityScore < 1)
    assertTrue(dq.getColumnQualityScore("id") < 1 && dq.getColumnQualityScore("email") < 1)

    val json = dq.toJSON.toString
    // The loaded analyzer starts from unprofiled metadata holding only the names. Equal JSON text
    // shows that fromJSON restores everything toJSON writes.
    val loaded = new DataQualityAnalyzer(columns.map(new ColumnMetaData(_)).toArray)
    loaded.fromJSON(new JSONObject(json))
    assertEquals(json, loaded.toJSON.toString)
    assertEquals(dq.getDataSetQualityScore, loaded.getDataSetQualityScore, 0)
    assertEquals(1, loaded.getValueProblemsDistributionForColumn("amount").getFrequency("SuspectValues"))
  }

  @Test def defaultScannersStayQuietOnCleanData(): Unit = {
    val rows = cleanRows(60)
    val dq = defaultAnalyzer(profile(rows, columns: _*))
    assertEquals(Map(), run(dq, rows))
    assertEquals(1.0, dq.getDataSetQualityScore, 0)
    // A column without problems gives null here, not an empty collection.
    columns.foreach(c => assertNull(c, dq.getColumnProblems(c)))
  }

  /** Problems found against the constraints set on the columns, and missing values. */
  @Test def scannersFindTheirProblemsAgainstConstraints(): Unit = {
    // There are 30 generated rows plus one bad row at index 30. Its code "AB-7" is one digit short
    // of AA-99, its day "hello" is not a date and its rank 11 is above the range 1 to 10.
    // mandatory is null when i % 3 == 0, blank is "" except for a null at row 4, contact holds an
    // email only for even i, key repeats the values 0 to 4, and lower is "Mixed" only at row 3.
    val rows = (0 until 30).map(i => Array[AnyRef](f"AB-$i%02d", f"2020-01-${i % 28 + 1}%02d", (i % 10 + 1).toString,
      if (i % 3 == 0) null else "x", if (i == 4) null else "", "lorem ipsum", if (i % 2 == 0) s"u$i@example.com" else s"User $i",
      (i % 5).toString, if (i == 3) "Mixed" else "low")) ++ Seq(
      Array[AnyRef]("AB-7", "hello", "11", "x", "", "lorem ipsum", "u@example.com", "1", "low"))
    val md = profile(rows, "code", "day", "rank", "mandatory", "blank", "text", "contact", "key", "lower")
    // The constraints are added to the metadata before the analyzer is built from it at 128.
    md(0).addColumnConstraint(new ColumnFormatConstraint(ColumnFormatConstraint.FormatConstraintType.ValidFormats, Set("AA-99").asJava))
    md(1).addColumnConstraint(new ColumnDataTypeConstraint(new DataType(DataType.DataTypeEnum.DATE, 10, 0, 0)))
    md(2).addColumnConstraint(new ColumnValueRangeConstraint(new BigDecimal(1), new BigDecimal(10)))
    md(3).addColumnConstraint(new ColumnCompletenessConstraint(false))
    md(6).addColumnConstraint(new ColumnDataClassConstraint("EMAIL"))
    md(7).addColumnConstraint(new ColumnUniquenessConstraint(true))
    md(8).addColumnConstraint(new ColumnCaseConstraint(ColumnCaseEnum.LowerCase))
    val dq = defaultAnalyzer(md)
    val results = run(dq, rows)
    assertTrue(codes(results, "code")(30).contains("FormatViolation"))
    assertTrue(codes(results, "day")(30).contains("DataTypeViolation"))
    assertEquals(Map(30 -> Set("ValueRangeViolation")), codes(results, "rank"))
    // Rows 0, 3, …, 27 give ten null values, each reported as missing.
    assertEquals((0 until 30 by 3).map(_ -> Set("MissingValue")).toMap, codes(results, "mandatory"))
    // "" is the usual missing value of a column without values: only its one null is reported
    assertEquals(Map(4 -> Set("MissingValue", "NonStandardMissingValue")), codes(results, "blank"))
    assertEquals(Map(), codes(results, "text"))
    // Odd rows hold a name rather than an email. Row 30 holds an email, so it is not flagged.
    assertEquals((1 until 30 by 2).map(_ -> Set("DataClassViolation")).toMap, codes(results, "contact"))
    // The key values 0 to 4 repeat, six times each plus row 30's "1". This gives a single column
    // problem at confidence 1.0.
    assertEquals(Set((UniquenessViolationsScanner.PROBLEM_CODE, 1.0)), dq.getColumnProblems("key").asScala.map(p => (p.getProblemCode, p.getConfidence)))
    assertNull(dq.getColumnProblems("text"))
    // Set's apply tests membership, so the filter keeps only the rows whose codes include
    // CaseViolation.
    assertEquals(Set(3), codes(results, "lower").filter(_._2("CaseViolation")).keySet)
  }

  /**
   * Two partitions, each pass merged: pass 1 is merged and summarized, the merged analyzer goes to
   * both partitions for pass 2, whose results are merged again. The outcome is that of one run.
   */
  @Test def twoPartitionsMergedGiveTheResultsOfOneRun(): Unit = {
    val md = profile(dirtyRows, columns: _*)
    val single = defaultAnalyzer(md)
    val singleResults = run(single, dirtyRows)
    // part1 holds rows 0 to 30 and part2 holds rows 31 to 61. pass keys its results by the index
    // within the partition, which is why part2's keys are shifted by 31 at 165.
    val (part1, part2) = dirtyRows.splitAt(31)

    // Runs one pass over a partition without computeSummary, so that the caller can merge first.
    // before supplies the pass-1 results that pass 2 builds on.
    def pass(dq: DataQualityAnalyzer, rows: Seq[Row], number: Int, before: Map[Int, RowQualityResult] = Map()) = {
      dq.prepareForNewPass(number)
      rows.zipWithIndex.flatMap { case (row, i) => Option(dq.analyzeRow(row, before.getOrElse(i, null), number)).map(i -> _) }.toMap
    }
    val first = defaultAnalyzer(md)
    val second = defaultAnalyzer(md)
    val found1 = pass(first, part1, 1)
    val found2 = pass(second, part2, 1)
    // first takes in second's pass-1 state and only then summarizes. Pass 2 on each partition
    // therefore sees statistics for all 62 rows, as in the single run.
    first.merge(second, 1)
    first.computeSummary(1)
    // The merged, summarized analyzer goes through cloneObject twice, giving one analyzer per
    // partition for pass 2.
    val copy1 = DataQualityLibrary.cloneObject(first).asInstanceOf[DataQualityAnalyzer]
    val copy2 = DataQualityLibrary.cloneObject(first).asInstanceOf[DataQualityAnalyzer]
    val results = pass(copy1, part1, 2, found1) ++ pass(copy2, part2, 2, found2).map { case (i, r) => (i + 31) -> r }
    // The list includes copy1 itself, so the totals in copy1 cover both partitions before its
    // pass-2 summary.
    copy1.aggregateQualityResults(java.util.Arrays.asList(copy1, copy2), 2)
    copy1.computeSummary(2)

    assertEquals(singleResults.keySet, results.keySet)
    assertEquals(62, copy1.getNumberOfAnalyzedRows)
    assertEquals(62, copy1.getRowScoreStatistics.getN)
    // The 1e-12 tolerance leaves room for rounding differences when scores are combined from two
    // parts.
    assertEquals(single.getDataSetQualityScore, copy1.getDataSetQualityScore, 1e-12)
    for (c <- columns) {
      assertEquals(c, codes(singleResults, c), codes(results, c))
      assertEquals(c, single.getValueProblemsDistributionForColumn(c), copy1.getValueProblemsDistributionForColumn(c))
      assertEquals(c, single.getColumnQualityScore(c), copy1.getColumnQualityScore(c), 1e-12)
    }
  }

  /** Results loaded from JSON keep a row count beyond the int range and find column statistics whatever the case of the name. */
  @Test def resultsLoadedFromJsonKeepLargeCountsAndIgnoreCase(): Unit = {
    val dq = defaultAnalyzer(profile(dirtyRows, columns: _*))
    run(dq, dirtyRows)
    val json = dq.toJSON.asInstanceOf[JSONObject]
    // 3000000000 exceeds Int.MaxValue (2147483647), so the count survives only if fromJSON reads
    // numRows as a long. The object is reparsed from its text, as a stored file would be.
    json.put("numRows", 3000000000L)
    val loaded = new DataQualityAnalyzer(columns.map(new ColumnMetaData(_)).toArray)
    loaded.fromJSON(new JSONObject(json.toString))
    assertEquals(3000000000L, loaded.getNumberOfAnalyzedRows)
    // The statistics were stored under "email" and are looked up as "EMAIL".
    assertEquals(dq.getColumnScoreStatistics("email").getMean, loaded.getColumnScoreStatistics("EMAIL").getMean, 0)
  }

  /** Numeric columns profiled without a numeric distribution still get their correlation computed. */
  @Test def correlatesNumericColumnsProfiledWithoutDistribution(): Unit = {
    val md = Array(new ColumnMetaData("qty"), new ColumnMetaData("price"))
    // Profiled here by hand because the fixture's profile uses the default configuration, which
    // keeps the numeric distribution.
    val analyzers = md.map(new ColumnAnalyzer(_, new ColumnAnalysisConfiguration().disableNumericDistribution()))
    val rows = cleanRows(60).map(r => Array[AnyRef](r(4), r(5)))
    for (row <- rows; i <- row.indices) analyzers(i).analyzeValue(row(i), 1L)
    for (i <- md.indices) { analyzers(i).computeSummary(); md(i).setColumnAnalysisResults(analyzers(i)) }
    val dq = new DataQualityAnalyzer(md)
    dq.addRowQualityScanner(new CorrelationsScanner())
    // Columns 4 and 5 of the clean rows keep price = 2.5 × qty, so the correlation scanner alone
    // must find nothing.
    assertEquals(Map(), run(dq, rows))
  }
}
