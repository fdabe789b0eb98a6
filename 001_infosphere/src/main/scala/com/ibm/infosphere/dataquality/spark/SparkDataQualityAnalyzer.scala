package com.ibm.infosphere.dataquality.spark

import org.apache.spark.api.java.JavaRDD
import org.apache.spark.rdd.RDD

import com.ibm.infosphere.dataquality.DataQualityAnalysisResults
import com.ibm.infosphere.dataquality.DataQualityAnalyzer
import com.ibm.infosphere.dataquality.RowQualityResult

/**
  * API to run data quality analysis on a RDD
  */
@SerialVersionUID(1L)
class SparkDataQualityAnalyzer extends Serializable {

  private var dataQualityAnalyzer: DataQualityAnalyzer = _

  /**
   * Create a new IAX data quality analyzer runner for Spark
   * 
   * @param dataQualityAnalyzer the IAX DataQualityAnalyzer that will be used to run data quality analysis on the rows. Must be Serializable
   */
  def this(dataQualityAnalyzer: DataQualityAnalyzer) = {
    this()
    this.dataQualityAnalyzer = dataQualityAnalyzer
  }

  /**
   * @return the results of the analysis
   */
  def getDataQualityAnalysisResults: DataQualityAnalysisResults = dataQualityAnalyzer

  def analyze(valuesRDD: JavaRDD[Array[Object]]): JavaRDD[(Array[Object], RowQualityResult)] = {
    analyze(valuesRDD.rdd).toJavaRDD()
  }
  
  /**
   * Analyze the RDD provided and determine which rows have any data quality issues.
   * 
   * @param valuesRDD a RDD of Object arrays.
   * @return a RDD with only the rows that have data quality issues, and the reasons why they are not quality rows
   */
  def analyze(valuesRDD: RDD[Array[Object]]): RDD[(Array[Object], RowQualityResult)] = {

    val nbOfPasses = dataQualityAnalyzer.getNumberOfRequiredPasses()

    // Each row starts with a null result; analyzeRow receives the previous pass's result for the
    // row.
    var rowsWithDQResults: RDD[(Array[Object], RowQualityResult)] = valuesRDD.map(value => (value, null))
    var pass: Int = 1
    // Passes run in order 1..n. With zero passes no analysis runs, every result stays null and the
    // returned RDD is empty.
    for (passIndex <- 1 to nbOfPasses) {
      // Local copy so the closures capture this pass's analyzer rather than the field, which is
      // reassigned after each pass.
      val dqa = dataQualityAnalyzer
      dqa.prepareForNewPass(passIndex)

      // compute the quality result of each row for this pass
      rowsWithDQResults = rowsWithDQResults.map(rowTuple => (rowTuple._1, dqa.analyzeRow(rowTuple._1, rowTuple._2, passIndex)))

      // update DQA with result of pass 
      dataQualityAnalyzer = rowsWithDQResults.aggregate(
        dqa)(
          {  (dqAnalyzer, tuple) => dqAnalyzer },
          { (dqAnalyzer1, dqAnalyzer2) =>
            // The per-row step ignores rows and only merge combines analyzers; merge is expected
            // to update dqAnalyzer1 in place.
            dqAnalyzer1.merge(dqAnalyzer2, passIndex)
            dqAnalyzer1 
          })
    }

    // A null result after the last pass means the row has no quality issue.
    return rowsWithDQResults.filter(x => x._2 != null)
  }
}
