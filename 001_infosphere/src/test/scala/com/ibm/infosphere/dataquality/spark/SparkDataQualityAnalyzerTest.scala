/*
 * Checks that SparkDataQualityAnalyzer matches a DataQualityAnalyzer driven by hand in one JVM
 * over the same 24 rows. newAnalyzer first computes column analysis results from all rows, then
 * adds the default scanners and an outlier rule on total. The single run passes each row's
 * previous result back into every pass and calls computeSummary after each pass. The Spark run
 * must give the same problems per row id and the same rounded summary.
 */
package com.ibm.infosphere.dataquality.spark

import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

import com.ibm.infosphere.columnanalysis.{ColumnAnalysisConfiguration, ColumnAnalyzer, ColumnMetaData}
import com.ibm.infosphere.dataquality.{DataQualityAnalysisResults, DataQualityAnalyzer, RowQualityResult}
import com.ibm.infosphere.dataquality.scanners.DataRulesViolationsScanner
import com.ibm.infosphere.dataquality.scanners.DataRulesViolationsScanner.DataRuleSpecification
import com.ibm.infosphere.spark.LocalSpark

import scala.collection.JavaConverters._

class SparkDataQualityAnalyzerTest {

  private val names = Array("id", "city", "qty", "total")

  /** 24 rows: total is 10 x qty but in row 17; row 9 has no city and row 20 an upper-case one */
  private val rows: Seq[Array[AnyRef]] = (1 to 24).map { i =>
    // qty cycles through 1 to 8, each value three times, so totals sum to 1080. Row 17 (qty 2) has
    // 990 instead of 20, giving a sum of 2050 and avg(t) of about 85.4. The bound of about 170.8
    // is broken only by 990.
    val qty = i % 8 + 1
    Array[AnyRef](Integer.valueOf(i), if (i == 9) null else if (i == 20) "LYON" else Seq("Paris", "Lyon", "Nice")(i % 3),
      Integer.valueOf(qty), Integer.valueOf(if (i == 17) 990 else qty * 10))
  }

  /** A quality analyzer with the default scanners over columns analyzed in one JVM, as DataSetAnalyzer makes it */
  private def newAnalyzer(): DataQualityAnalyzer = {
    val columns = names.map(new ColumnMetaData(_))
    for ((col, i) <- columns.zipWithIndex) {
      val ca = new ColumnAnalyzer(col)
      rows.foreach(row => ca.analyzeValue(row(i), 1L))
      ca.computeSummary()
      col.setColumnAnalysisResults(ca)
    }
    val dqa = new DataQualityAnalyzer(columns)
    dqa.setDataClassificationEngine(ColumnAnalysisConfiguration.getDefaultDataClassificationEngine)
    dqa.addDefaultQualityScanners()
    val outlier = new DataRuleSpecification("outlier", "t <= avg(t) * 2")
    outlier.setBinding("t", "total")
    val rules = new DataRulesViolationsScanner()
    rules.addDataRule(outlier)
    dqa.addRowQualityScanner(rules)
    dqa
  }

  /** id of the row -> column -> problem codes */
  private def problems(id: AnyRef, result: RowQualityResult): (AnyRef, Map[String, Set[String]]) =
    id -> result.getProblemsDetectedForColumns.asScala.map(e => e.getKey -> e.getValue.asScala.map(_.getProblemCode).toSet).toMap

  private def summary(r: DataQualityAnalysisResults): Seq[Any] =
    // Scores are scaled by 1e9 and rounded, so differences smaller than that, such as those from
    // adding in another order, do not fail the comparison.
    Seq(r.getNumberOfAnalyzedRows, math.rint(r.getDataSetQualityScore * 1e9), r.getRowScoreStatistics.getN) ++
      names.flatMap(n => Seq(math.rint(r.getColumnQualityScore(n) * 1e9), r.getValueProblemsDistributionForColumn(n)))

  /** Rows with problems and the merged summaries equal those of the passes run in one JVM */
  @Test def analyzeMatchesDataQualityAnalyzer(): Unit = {
    val single = newAnalyzer()
    val results = new Array[RowQualityResult](rows.length)
    for (pass <- 1 to single.getNumberOfRequiredPasses) {
      for (i <- rows.indices) results(i) = single.analyzeRow(rows(i), results(i), pass)
      single.computeSummary(pass)
    }
    // A null result means the row had no problem in any pass, so such rows are left out, as in the
    // Spark output.
    val expected = rows.indices.filter(results(_) != null).map(i => problems(rows(i)(0), results(i))).toMap

    val sdqa = new SparkDataQualityAnalyzer(newAnalyzer())
    // Each collected pair holds the row, whose first value is the id, and its RowQualityResult.
    val found = sdqa.analyze(LocalSpark.sc.parallelize(rows, 3).toJavaRDD()).collect().asScala.map(t => problems(t._1(0), t._2)).toMap

    assertTrue(single.getNumberOfRequiredPasses > 1)
    assertTrue(expected.contains(Integer.valueOf(17)))
    assertEquals(Set(Integer.valueOf(17)), expected.filter(_._2.getOrElse("total", Set()).contains("DQRule:outlier")).keySet)
    assertEquals(expected, found)
    assertEquals(summary(single), summary(sdqa.getDataQualityAnalysisResults))
  }

  /** Partitions that hold no row are merged as well */
  @Test def analyzesAnRddWithEmptyPartitions(): Unit = {
    // 30 partitions for 24 rows leave at least six of them empty.
    val found = new SparkDataQualityAnalyzer(newAnalyzer()).analyze(LocalSpark.sc.parallelize(rows, 30).toJavaRDD()).collect().asScala
    assertTrue(found.exists(_._1(0) == Integer.valueOf(17)))
  }
}
