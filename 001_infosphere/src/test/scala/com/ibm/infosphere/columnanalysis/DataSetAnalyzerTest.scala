package com.ibm.infosphere.columnanalysis

import com.ibm.infosphere.dataquality.DQFixture._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class DataSetAnalyzerTest {

  /** Column analysis, then the quality pass over the same rows, and the rows with a given problem. */
  @Test def profilesThenFindsTheRowsWithAProblem(): Unit = {
    val analyzer = new DataSetAnalyzer(columns.map(new ColumnMetaData(_)).toArray)
    val bad = Array[AnyRef]("60", "DAVE", "dave at example", "104", "4", "10.0")
    (cleanRows(60) :+ bad).foreach(analyzer.analyzeRow)
    analyzer.computeSummary()
    assertEquals("EMAIL", analyzer.getColumnAnalyzer("email").getInferredDataClass.getClassCode)
    assertEquals(61, analyzer.getDataQualityAnalyzer.getNumberOfAnalyzedRows)
    assertEquals(Seq(bad.toSeq), analyzer.getRowsWithDataQualityProblem("email", "DataClassViolation").asScala.map(_.toSeq))
    assertEquals(Set(60), analyzer.getRowQualityResultsByRowIndex.keySet.asScala.map(_.intValue))
    assertTrue(analyzer.getRowsWithDataQualityProblem("id", "DataClassViolation").isEmpty)
  }

  /** The default column analyzers know their column: 1 to 12 are months in a column named so only. */
  @Test def columnNamesReachClassification(): Unit = {
    val analyzer = new DataSetAnalyzer(Array(new ColumnMetaData("month"), new ColumnMetaData("number")))
    (0 until 24).foreach(i => analyzer.analyzeRow(Array[AnyRef]((i % 12 + 1).toString, (i % 12 + 1).toString)))
    analyzer.computeSummaryOnly()
    assertEquals("MONTH", analyzer.getColumnAnalyzer("month").getInferredDataClass.getClassCode)
    assertNotEquals("MONTH", Option(analyzer.getColumnAnalyzer("number").getInferredDataClass).map(_.getClassCode).orNull)
  }
}
