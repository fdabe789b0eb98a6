/*
 * Checks that the Spark relationship search finds the same primary-to-foreign-key relationships as
 * the single-JVM analyzer. The first test gives the same three fixture tables to both analyzers:
 * as in-memory data sets to one, and as named RDDs to the other. It then compares the relationship
 * names, the best relationships and each relationship's statistics. The second test builds a words
 * table and a uses table whose word column refers to it, and checks the relationship found and its
 * count of distinct matches.
 */
package com.ibm.infosphere.relationships.spark

import org.junit.Assert.assertEquals
import org.junit.Test

import com.ibm.infosphere.columnanalysis.ColumnMetaData
import com.ibm.infosphere.relationships.{PKFKRelationshipStatistics, RelationshipAnalyzer}
import com.ibm.infosphere.relationships.RelFixture._
import com.ibm.infosphere.spark.LocalSpark

import scala.collection.JavaConverters._

class SparkRelationshipAnalyzerTest {

  /** Relationships (and their statistics) over RDDs are those found in one JVM over the same rows */
  @Test def analyzeMatchesRelationshipAnalyzer(): Unit = {
    val sc = LocalSpark.sc // started first, so that its logging settings also quiet the single-JVM run
    val tables = Seq(customers, orders, lines)
    val ra = new RelationshipAnalyzer()
    tables.map(memory).foreach(ra.newDataSet)
    val expected = ra.searchPKFKRelationships()

    val sra = new SparkRelationshipAnalyzer()
    for ((name, cols, rows) <- tables) {
      // Each row becomes an Object array spread over 3 partitions, and the RDD is named after its
      // table.
      val rdd = sc.parallelize(rows.map(_.map(_.asInstanceOf[AnyRef]).toArray), 3).setName(name)
      assertEquals(name, sra.newRDD(rdd.toJavaRDD(), cols.map(new ColumnMetaData(_)).toArray))
    }
    val result = sra.analyze()

    def figures(s: PKFKRelationshipStatistics) = Seq(s.getStatus, s.getNbOfValuesOfPK, s.getNbOfDistinctValuesOfPK,
      s.getNbOfValuesOfFK, s.getNbOfDistinctValuesOfFK, s.getNbOfValuesOfFKInPK, s.getNbOfDistinctValuesOfFKInPK,
      s.getNbOfValuesOfPKInFK, s.getConfidence)
    assertEquals(Set("customers.cust_id <= orders.cust_id", "orders.order_id <= lines.order_id"), names(result.getPKFKRelationships))
    assertEquals(names(expected.getBestPKFKRelationships), names(result.getBestPKFKRelationships))
    for (rel <- result.getPKFKRelationships.asScala) {
      // Pairs each Spark relationship with the single-JVM one that has the same primary key name;
      // get fails the test when there is none.
      val single = expected.getPKFKRelationships.asScala.find(_.getPrimaryKey.getName == rel.getPrimaryKey.getName).get
      assertEquals(figures(single.getStatistics), figures(rel.getStatistics))
    }
  }

  /** A value whose hash code is the smallest int ("polygenelubricants") gets a valid partition over RDDs too. */
  @Test def valueWithSmallestHashCode(): Unit = {
    val words = (1 to 19).map(i => s"W$i") :+ "polygenelubricants"
    val sra = new SparkRelationshipAnalyzer()
    sra.newRDD(LocalSpark.sc.parallelize(words.map(w => Array[AnyRef](w)), 3).setName("words").toJavaRDD(), Array(new ColumnMetaData("word")))
    // Row i uses word i % 20, so each of the 20 words appears twice among the 40 uses rows.
    sra.newRDD(LocalSpark.sc.parallelize((0 until 40).map(i => Array[AnyRef](s"U$i", words(i % 20))), 3).setName("uses").toJavaRDD(),
      Array(new ColumnMetaData("use_id"), new ColumnMetaData("word")))
    val found = sra.analyze().getPKFKRelationships
    assertEquals(Set("words.word <= uses.word"), names(found))
    // The 40 foreign-key values hold 20 distinct words, and all of them are in the primary key.
    assertEquals(20L, found.iterator.next.getStatistics.getNbOfDistinctValuesOfFKInPK)
  }
}
