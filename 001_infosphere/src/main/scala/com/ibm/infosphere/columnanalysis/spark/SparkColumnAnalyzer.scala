package com.ibm.infosphere.columnanalysis.spark

import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import scala.collection.JavaConversions._
import org.apache.spark.api.java.JavaRDD
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.DataFrame
import com.ibm.infosphere.columnanalysis.AbstractColumnAnalysisResults
import com.ibm.infosphere.columnanalysis.AggregatedColumnAnalysisResults
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer
import com.ibm.infosphere.columnanalysis.ColumnMetaData
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode

/**
 * Spark-enabled Column Analyzer
 *
 * @param columnMetaData is the metadata of the analyzed column or null
 * @param config is the column analysis configuration
 */
@SerialVersionUID(1L)
class SparkColumnAnalyzer(columnMetaData: ColumnMetaData, config: ColumnAnalysisConfiguration) 
                                 extends Serializable {
                   
  /**
   * This is a var so that the auxiliary constructor taking a ColumnAnalyzer can replace the
   * default analyzer built by the primary constructor.
   */
  private var columnAnalyzer : ColumnAnalyzer = new ColumnAnalyzer(columnMetaData, config)

  def this() = this(null, new ColumnAnalysisConfiguration(AnalysisMode.BATCH_MODE))

  def this(columnMetaData: ColumnMetaData) = this(columnMetaData, new ColumnAnalysisConfiguration(AnalysisMode.BATCH_MODE))
  
  /**
   * This goes through this(), so the columnMetaData constructor parameter stays null and only the
   * analyzer carries metadata. analyzeColumn(DataFrame) then falls back to the first column name.
   */
  def this(columnAnalyzer: ColumnAnalyzer) = {

    this() 
    this.columnAnalyzer = columnAnalyzer
  }

  /**
   * Returns the Column Analyzer object
   */
  def getColumnAnalyzer = columnAnalyzer

  /**
   * Analyzes the values of a column and returns the Column Analysis Results
   *
   * @param valuesRDD is a RDD with the values of a column
   * @returns ColumnAnalysisResults object
   */
  def analyzeColumn(valuesRDD: JavaRDD[Object]): ColumnAnalysisResults = {
    analyzeColumn(valuesRDD.rdd) 
  }

  /**
   * This is a function value so it can be passed straight to aggregate as the combine step. It
   * reuses an existing AggregatedColumnAnalysisResults where one is present, and allocates a new
   * one only when both sides are per-partition analyzers.
   */
  def crossPartitionAggregation = (caResults1: AbstractColumnAnalysisResults, caResults2: AbstractColumnAnalysisResults) => {

    // merge into a result that is already aggregated, if there is one
    if (caResults1.isInstanceOf[AggregatedColumnAnalysisResults]) {

      val aggregatedResult = caResults1.asInstanceOf[AggregatedColumnAnalysisResults]
      aggregatedResult.merge(caResults2)

      caResults1

    } else if (caResults2.isInstanceOf[AggregatedColumnAnalysisResults]) {

      val aggregatedResult = caResults2.asInstanceOf[AggregatedColumnAnalysisResults]
      aggregatedResult.merge(caResults1)

      caResults2

    } else {
      // create a result object from scratch
      val aggregatedResults = new AggregatedColumnAnalysisResults
      aggregatedResults.merge(caResults1);
      aggregatedResults.merge(caResults2);

      aggregatedResults
    }

  }

  /**
   * Analyzes the values of a column and returns the Column Analysis Results
   *
   * @param valuesRDD is a RDD with the values of a column
   * @returns ColumnAnalysisResults object
   */
  def analyzeColumn(valuesRDD: RDD[AnyRef]): ColumnAnalysisResults = {

    // first get the frequencies for each distinct value
    val pairs = valuesRDD.map((_, 1L)).reduceByKey(_ + _)

    // The zero value is discarded for any non-empty partition, because the seq step returns
    // columnAnalyzer instead of its accumulator. The analyzer is shipped inside the closure, so
    // each task fills its own copy. For an empty RDD the result is the empty zero value, which
    // still gets summarized.
    val aggregatedResult = pairs.aggregate[AbstractColumnAnalysisResults](new AggregatedColumnAnalysisResults)(
      (arg0:AbstractColumnAnalysisResults, tuple:(AnyRef,Long)) => {
      // After reduceByKey each distinct value arrives once with its total count. For example,
      // values a, b, a reach the analyzer as (a, 2) and (b, 1).
      columnAnalyzer.analyzeValue(tuple._1, tuple._2)
      columnAnalyzer
    }, 
    crossPartitionAggregation 
    )
    
    // The summary is computed once, on the driver, after all partition results have been merged.
    aggregatedResult.computeSummary(columnAnalyzer.getColumnMetaData, columnAnalyzer.getColumnAnalysisConfiguration)

    aggregatedResult
    
  }
  
    /**
   * Analyzes the values of a column and returns the Column Analysis Results
   *
   * @param valuesDF is a DataFrame with the values of a column
   * @returns ColumnAnalysisResults object
   */
  def analyzeColumn(valuesDF: DataFrame): ColumnAnalysisResults = {
    
    // When called from analyze(Array, DataFrame), the analyzer is built through the ColumnAnalyzer
    // constructor, so columnMetaData is null. The DataFrame there holds only the selected column,
    // so columns(0) is that column.
    val colName = if (columnMetaData == null) valuesDF.columns(0) else columnMetaData.getName()

    // first get the frequencies for each distinct value
    val pairs = valuesDF.groupBy(colName).count().alias(colName + "_count")

    val aggregatedResult = pairs.rdd.aggregate[AbstractColumnAnalysisResults](new AggregatedColumnAnalysisResults)(
      (arg0:AbstractColumnAnalysisResults, row:org.apache.spark.sql.Row) => {
      // Column 0 of each grouped row is the distinct value and column 1 is the count, which
      // count() produces as a Long.
      columnAnalyzer.analyzeValue(row.get(0), row.getAs[Long](1))
      columnAnalyzer
    }, 
    crossPartitionAggregation 
    )
    
    aggregatedResult.computeSummary(columnAnalyzer.getColumnMetaData, columnAnalyzer.getColumnAnalysisConfiguration)

    aggregatedResult
    
  }
  
}

/**
 * Spark-enabled Column Analyzer
 *
 */
object SparkColumnAnalyzer extends Serializable {

  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by column and is optimized for columns with low cardinality. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyze(columnMetaData: Array[ColumnMetaData], rowsRDD: JavaRDD[Array[Object]]): Array[ColumnAnalysisResults] = {
    analyze(columnMetaData, rowsRDD.rdd, null)
  }

  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by column and is optimized for columns with low cardinality. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @param columnAnalysisConfiguration is a ColumnAnalysisConfiguration object or null
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyze(columnMetaData: Array[ColumnMetaData], rowsRDD: JavaRDD[Array[Object]], columnAnalysisConfiguration: ColumnAnalysisConfiguration): Array[ColumnAnalysisResults] = {
    analyze(columnMetaData, rowsRDD.rdd, columnAnalysisConfiguration)
  }

  
  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by column and is optimized for columns with low cardinality. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyze(columnMetaData: Array[ColumnMetaData], rowsRDD: RDD[Array[AnyRef]]): Array[ColumnAnalysisResults] = {
    analyze(columnMetaData, rowsRDD, null)
  }

  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by column and is optimized for columns with low cardinality. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @param columnAnalysisConfiguration is a ColumnAnalysisConfiguration object or null
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyze(columnMetaData: Array[ColumnMetaData], rowsRDD: RDD[Array[AnyRef]], columnAnalysisConfiguration: ColumnAnalysisConfiguration): Array[ColumnAnalysisResults] = {

    val colRDDs = new ArrayList[RDD[AnyRef]](columnMetaData.length);

    val tasks = new ArrayList[Callable[ColumnAnalysisResults]]()

      // A null configuration falls back to batch mode. The same configuration object is shared by
      // every column's analyzer.
      val caConfig = if (columnAnalysisConfiguration == null) new ColumnAnalysisConfiguration(AnalysisMode.BATCH_MODE) else columnAnalysisConfiguration
               
    // This creates one Spark job per column, run concurrently from separate driver threads. It
    // suits low-cardinality columns, because each job reduces a single column to its distinct
    // values.
    for (i <- columnMetaData.indices) {
      val colRDD = rowsRDD.map(new ColumnGetterFromObjectArray(i))
                
      // Copying the element into a local val gives each Callable its own metadata for column i.
      val colMetaData =  columnMetaData(i)    
      
      colRDDs.add(colRDD);

      tasks.add(new Callable[ColumnAnalysisResults] {
        def call(): ColumnAnalysisResults = {
          val sparkCA = new SparkColumnAnalyzer(new ColumnAnalyzer(colMetaData, caConfig))
          sparkCA.analyzeColumn(colRDD)
        }
      })
    }

    // A cached pool starts a thread for each task that has no idle thread, so up to one thread per
    // column runs at once.
    val executorService = Executors.newCachedThreadPool();

    // invokeAll blocks until every task has finished. It returns the futures in task order, so
    // position j matches column j.
    val taskResults = executorService.invokeAll(tasks);

    // Shutting down here only stops the pool's threads. All tasks have already completed.
    executorService.shutdown();

    val caResults = new Array[ColumnAnalysisResults](columnMetaData.length);

    var j = 0
    for (taskResult <- taskResults) {
      // get() rethrows any exception thrown inside a task, wrapped in ExecutionException, as
      // declared on this method.
      caResults(j) = taskResult.get();
      j = j + 1
    }

    caResults

  }
  
    
  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by column and is optimized for columns with low cardinality. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsDF is a dataframe with the column values
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyze(columnMetaData: Array[ColumnMetaData], rowsDF: DataFrame): Array[ColumnAnalysisResults] = {
    analyze(columnMetaData, rowsDF, null)
  }

  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by column and is optimized for columns with low cardinality. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsDF is a dataframe with the column values
   * @param columnAnalysisConfiguration is a ColumnAnalysisConfiguration object or null
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyze(columnMetaData: Array[ColumnMetaData], rowsDF: DataFrame, columnAnalysisConfiguration: ColumnAnalysisConfiguration): Array[ColumnAnalysisResults] = {

    val tasks = new ArrayList[Callable[ColumnAnalysisResults]]()

      val caConfig = if (columnAnalysisConfiguration == null) new ColumnAnalysisConfiguration(AnalysisMode.BATCH_MODE) else columnAnalysisConfiguration
               
    for (i <- columnMetaData.indices) {
                
      val colMetaData =  columnMetaData(i)    
      // The column is selected by its metadata name, so every name must exist in rowsDF.
      val colDF = rowsDF.select(colMetaData.getName())
      
      tasks.add(new Callable[ColumnAnalysisResults] {
        def call(): ColumnAnalysisResults = {
          val sparkCA = new SparkColumnAnalyzer(new ColumnAnalyzer(colMetaData, caConfig))
          sparkCA.analyzeColumn(colDF)
        }
      })
    }

    val executorService = Executors.newCachedThreadPool();

    val taskResults = executorService.invokeAll(tasks);

    executorService.shutdown();

    val caResults = new Array[ColumnAnalysisResults](columnMetaData.length);

    var j = 0
    for (taskResult <- taskResults) {
      caResults(j) = taskResult.get();
      j = j + 1
    }

    caResults

  }
  
  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by row and is optimized for large number of columns. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyzeByRow(columnMetaData: Array[ColumnMetaData], rowsRDD: JavaRDD[Array[Object]]): Array[ColumnAnalysisResults] = {
    analyzeByRow(columnMetaData, rowsRDD.rdd, null)
  }

  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by row and is optimized for large number of columns. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @param columnAnalysisConfiguration is a ColumnAnalysisConfiguration object or null
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyzeByRow(columnMetaData: Array[ColumnMetaData], rowsRDD: JavaRDD[Array[Object]], columnAnalysisConfiguration: ColumnAnalysisConfiguration): Array[ColumnAnalysisResults] = {
    analyzeByRow(columnMetaData, rowsRDD.rdd, columnAnalysisConfiguration)
  }

  
  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by row and is optimized for large number of columns. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyzeByRow(columnMetaData: Array[ColumnMetaData], rowsRDD: RDD[Array[AnyRef]]): Array[ColumnAnalysisResults] = {
    analyzeByRow(columnMetaData, rowsRDD, null)
  }

  /**
   * Analyzes the values of array of columns and returns the Column Analysis Results for each column. 
   * The analysis is done by row and is optimized for large number of columns. 
   * 
   * @param columnMetaData is an array of ColumnMetaData objects 
   * @param rowsRDD is an RDD of array of objects with the column values
   * @param columnAnalysisConfiguration is a ColumnAnalysisConfiguration object or null
   * @returns An array of ColumnAnalysisResults objects
   */
  @throws(classOf[InterruptedException])
  @throws(classOf[java.util.concurrent.ExecutionException])
  def analyzeByRow(columnMetaData: Array[ColumnMetaData], rowsRDD: RDD[Array[AnyRef]], columnAnalysisConfiguration: ColumnAnalysisConfiguration): Array[ColumnAnalysisResults] = {

    // frequencies of each (value, column index) pair
    val colsRDD = rowsRDD.flatMap { row => row.zipWithIndex.map { col => (col, 1L) } }.reduceByKey(_ + _)

    // Null falls back to batch mode, the same as in analyze.
    val caConfig = if (columnAnalysisConfiguration == null) new ColumnAnalysisConfiguration(AnalysisMode.BATCH_MODE) else columnAnalysisConfiguration

    val colsCA = new Array[ColumnAnalyzer](columnMetaData.length)
    // There is one analyzer per column, indexed exactly as columnMetaData.
    for (i <- colsCA.indices) colsCA(i) = new ColumnAnalyzer(columnMetaData(i), caConfig)

    // Keys are (value, column index) pairs, so an equal value in two columns is counted
    // separately. Spark gives each partition its own copy of the zero array, so each task updates
    // private analyzers.
    val aggregatedResults = colsRDD.aggregate[Array[AbstractColumnAnalysisResults]](colsCA.asInstanceOf[Array[AbstractColumnAnalysisResults]])(
      (cols: Array[AbstractColumnAnalysisResults], t: ((AnyRef, Int), Long)) => {
        // A row must not have more entries than columnMetaData. Otherwise its index has no
        // analyzer here. Shorter rows just leave the later columns untouched.
        cols(t._1._2).asInstanceOf[ColumnAnalyzer].analyzeValue(t._1._1, t._2)
        cols
      },
      (cols1: Array[AbstractColumnAnalysisResults], cols2: Array[AbstractColumnAnalysisResults]) => {

        // This tolerates arrays of different lengths and null slots, taking whichever side is
        // present at each index.
        val res = new Array[AbstractColumnAnalysisResults](math.max(cols1.length, cols2.length))
        var i = 0
        while (i < cols1.length || i < cols2.length) {

          val caResults1 = if (i < cols1.length) cols1(i) else null
          val caResults2 = if (i < cols2.length) cols2(i) else null

          if (caResults1 == null)
            res(i) = caResults2
          else if (caResults2 == null)
            res(i) = caResults1
          else
            // merge into a result that is already aggregated, if there is one
            if (caResults1.isInstanceOf[AggregatedColumnAnalysisResults]) {

              val aggregatedResult = caResults1.asInstanceOf[AggregatedColumnAnalysisResults]
              aggregatedResult.merge(caResults2)

              res(i) = caResults1

            } else if (caResults2.isInstanceOf[AggregatedColumnAnalysisResults]) {

              val aggregatedResult = caResults2.asInstanceOf[AggregatedColumnAnalysisResults]
              aggregatedResult.merge(caResults1)

              res(i) = caResults2

            } else {
              // create a result object from scratch
              val aggregatedResults = new AggregatedColumnAnalysisResults
              aggregatedResults.merge(caResults1);
              aggregatedResults.merge(caResults2);

              res(i) = aggregatedResults
            }

          i = i + 1
        }

        res
      })

    // The summary is computed per column only after every partition has been merged.
    for (i <- colsCA.indices) aggregatedResults(i).computeSummary(columnMetaData(i), caConfig)

    aggregatedResults.asInstanceOf[Array[ColumnAnalysisResults]]
    
  }

}
