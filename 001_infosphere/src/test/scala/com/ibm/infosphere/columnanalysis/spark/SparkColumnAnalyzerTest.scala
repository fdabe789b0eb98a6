package com.ibm.infosphere.columnanalysis.spark

import org.apache.commons.math3.stat.descriptive.StatisticalSummary
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{IntegerType, StringType, StructField, StructType}
import org.junit.Assert.{assertEquals, assertSame}
import org.junit.Test

import com.ibm.infosphere.columnanalysis.{AggregatedColumnAnalysisResults, ColumnAnalysisConfiguration, ColumnAnalysisResults, ColumnAnalyzer, ColumnMetaData}
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode
import com.ibm.infosphere.spark.LocalSpark

object SparkColumnAnalyzerTest {

  val names = Array("id", "city", "amount", "day")

  /** 12 rows: a unique id, a city with repeats, an empty and a null, amounts and dates with repeats */
  val rows: Seq[Array[AnyRef]] = Seq(
    (1, "Paris", "12.50", "2021-03-04"), (2, "Lyon", "7.25", "2021-03-04"), (3, "Paris", "12.50", "2021-03-05"),
    (4, "Nice", "100.00", "2021-04-01"), (5, "  ", "3.10", "2021-03-04"), (6, "Paris", "7.25", "2021-05-30"),
    (7, null, "12.50", "2021-03-05"), (8, "Lyon", "0.99", "2021-06-11"), (9, "Brest", "45.00", "2021-03-04"),
    (10, "Paris", "7.25", "2021-07-14"), (11, "Lyon", "12.50", "2021-03-05"), (12, "Nice", "3.10", "2021-08-15")
  ).map { case (i, c, a, d) => Array[AnyRef](Integer.valueOf(i), c, a, d) }

  def metaData: Array[ColumnMetaData] = names.map(new ColumnMetaData(_))

  /** The single-JVM path: one ColumnAnalyzer per column fed row by row, then summarized */
  def singleJvm(column: Int): ColumnAnalysisResults = {
    val analyzer = new ColumnAnalyzer(new ColumnMetaData(names(column)), new ColumnAnalysisConfiguration(AnalysisMode.IN_MEMORY_MODE))
    rows.foreach(row => analyzer.analyzeValue(row(column), 1L))
    analyzer.computeSummary()
    analyzer
  }

  /** What both paths must agree on */
  def figures(r: ColumnAnalysisResults): Seq[Any] = Seq(
    r.getTotalNumberOfValues, r.getNumberOfNullValues, r.getNumberOfEmptyValues, r.getNumberOfDistinctValues,
    r.getNumberOfUniqueValues, r.getMaximumDistinctValueFrequency, r.getMinStringValue, r.getMaxStringValue,
    r.getMinNumber, r.getMaxNumber, r.getMinDate, r.getMaxDate, r.getMaxIntegerLength,
    r.getInferredDataType, r.getInferredFormat, r.getInferredDataClass,
    r.getDataTypeDistribution, r.getFormatDistribution, r.getDataClassDistribution, r.getCaseDistribution,
    stats(r.getValueLengthStatistics), stats(r.getPercentOfDigitsStatistics))

  /** No string values give no summary in a merged result and an empty one in a single analyzer; means are
   *  rounded since partitions add up in another order */
  def stats(s: StatisticalSummary): Any = Option(s).filter(_.getN > 0).map(s => (s.getN, math.rint(s.getMean * 1e9), s.getMax))

  def assertSameAsSingleJvm(results: Array[ColumnAnalysisResults]): Unit = {
    assertEquals(names.length, results.length)
    for (i <- names.indices) assertEquals(names(i), figures(singleJvm(i)), figures(results(i)))
  }
}

class SparkColumnAnalyzerTest {
  import SparkColumnAnalyzerTest._

  private def rdd = LocalSpark.sc.parallelize(rows, 3)

  /** One job per column, from an RDD and from a DataFrame of the same values */
  @Test def analyzeByColumnMatchesColumnAnalyzer(): Unit = {
    assertSameAsSingleJvm(SparkColumnAnalyzer.analyze(metaData, rdd))

    val schema = StructType(names.zipWithIndex.map { case (n, i) => StructField(n, if (i == 0) IntegerType else StringType) })
    val df = LocalSpark.session.createDataFrame(LocalSpark.sc.parallelize(rows.map(Row.fromSeq(_)), 3), schema)
    assertSameAsSingleJvm(SparkColumnAnalyzer.analyze(metaData, df))
  }

  /** All columns in one job */
  @Test def analyzeByRowMatchesColumnAnalyzer(): Unit = {
    assertSameAsSingleJvm(SparkColumnAnalyzer.analyzeByRow(metaData, rdd.toJavaRDD()))
  }

  /** One column through the class, with its own analyzer */
  @Test def analyzeColumnMatchesColumnAnalyzer(): Unit = {
    val city = new SparkColumnAnalyzer(new ColumnMetaData("city")).analyzeColumn(rdd.map(_(1)))
    assertEquals(figures(singleJvm(1)), figures(city))
  }

  /** Classes found by the column's metadata (address lines, by its name and figures) are kept in every form */
  @Test def metadataBasedClassesAreKept(): Unit = {
    val lines = Seq("Rose Cottage, Mill Lane", "The Old Rectory", "Flat B Manor House", "Ivy Lodge, Church Street", "Hill Farm")
    def md = Array(new ColumnMetaData("street_address"))
    val lineRdd = LocalSpark.sc.parallelize(lines.map(Array[AnyRef](_)), 3)
    val df = LocalSpark.session.createDataFrame(lineRdd.map(Row.fromSeq(_)), StructType(Seq(StructField("street_address", StringType))))
    for (r <- Seq(SparkColumnAnalyzer.analyze(md, lineRdd), SparkColumnAnalyzer.analyze(md, df), SparkColumnAnalyzer.analyzeByRow(md, lineRdd)))
      assertEquals("ADDRESS_LINE", r(0).getInferredDataClass.getClassCode)
  }

  /** A partition's analyzer followed by an aggregated result is merged into, and answered by, the aggregated one */
  @Test def crossPartitionAggregationReturnsTheMergedSide(): Unit = {
    val partition = new ColumnAnalyzer(new ColumnAnalysisConfiguration(AnalysisMode.BATCH_MODE))
    partition.analyzeValue("Paris", 3L)
    val aggregated = new AggregatedColumnAnalysisResults
    val merged = new SparkColumnAnalyzer().crossPartitionAggregation(partition, aggregated)
    assertSame(aggregated, merged)
    assertEquals(3L, merged.getTotalNumberOfValues)
  }
}
