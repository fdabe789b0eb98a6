package com.ibm.infosphere.spark

import org.apache.spark.SparkContext
import org.apache.spark.sql.SparkSession

import com.ibm.infosphere.dataquality.spark.serializer.SparkKryoRegistrator

/**
 * The one local[2] session shared by the Spark tests of this module, started on first use.
 * It runs with Kryo and the library's registrator, as a cluster configured for the library does.
 */
object LocalSpark {

  lazy val session: SparkSession = SparkSession.builder()
    .master("local[2]")
    .appName("infosphere-dqf-tests")
    .config("spark.ui.enabled", "false")
    .config("spark.driver.host", "localhost")
    .config("spark.sql.shuffle.partitions", "3")
    .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
    .config("spark.kryo.registrator", classOf[SparkKryoRegistrator].getName)
    .getOrCreate()

  def sc: SparkContext = session.sparkContext
}
