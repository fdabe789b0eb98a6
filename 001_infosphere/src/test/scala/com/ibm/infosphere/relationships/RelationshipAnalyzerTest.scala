package com.ibm.infosphere.relationships

import java.io.File

import com.ibm.infosphere.relationships.PKFKRelationshipStatistics.SelectionStatus._
import com.ibm.infosphere.relationships.RelFixture._
import com.ibm.infosphere.relationships.readers.{DataSetReader, DataSetReaderFromCSVFile, DataSetReaderFromJDBCTable}
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class RelationshipAnalyzerTest {

  private def search(readers: Seq[DataSetReader], settings: RelationshipAnalyzer => Unit = _ => ()): RelationshipAnalysisResult = {
    val ra = new RelationshipAnalyzer()
    readers.foreach(ra.newDataSet)
    settings(ra)
    ra.searchPKFKRelationships()
  }

  private val expected = Set("[customers.cust_id] <= [orders.cust_id]", "[orders.order_id] <= [lines.order_id]")
    .map(_.replaceAll("[\\[\\]]", ""))

  /** Keys referenced by other tables are found whether the tables are read row by row (CSV) or
    * grouped by the database (JDBC); the unique email column is referenced by nothing. */
  @Test def findsKeysAndForeignKeys(): Unit = {
    val dir = tempDir()
    val url = h2("relationships", customers, orders, lines)
    for (readers <- Seq(
      Seq(customers, orders, lines).map(t => new DataSetReaderFromCSVFile(csv(new File(dir, t._1 + ".csv"), header = true, t), ',')),
      Seq(customers, orders, lines).map(t => new DataSetReaderFromJDBCTable(url, t._1)))) {
      val result = search(readers)
      assertEquals(expected, names(result.getPKFKRelationships))
      assertEquals(expected, names(result.getBestPKFKRelationships))
      val custRel = result.getPKFKRelationships.asScala.find(_.getPrimaryKey.getName.toLowerCase == "customers.cust_id").get
      val stats = custRel.getStatistics
      assertEquals(RECOMMENDED, stats.getStatus)
      assertEquals(40L, stats.getNbOfValuesOfFK)
      assertEquals(20L, stats.getNbOfDistinctValuesOfFKInPK)
      assertEquals(1.0, stats.calculateJaccardCoefficient(), 1e-9)
      assertEquals(1.0, stats.getConfidence, 1e-9)
    }
  }

  /** Each near miss is rejected by the default threshold and accepted once the threshold is relaxed. */
  @Test def thresholdsRejectNearMisses(): Unit = {
    def keys(n: Int) = (1 to n).map(i => f"K$i%02d")
    val pk: Table = ("pk", Seq("key"), keys(20).map(Seq(_)))
    val orphan: Table = ("orphan", Seq("key"), (keys(20) ++ keys(20) :+ "K99").map(Seq(_)))       // 1 of 41 values missing in pk
    val narrow: Table = ("narrow", Seq("key"), (1 to 4).flatMap(_ => keys(5)).map(Seq(_)))        // Jaccard 5/20
    val nearPK: Table = ("nearpk", Seq("key"), (keys(20) :+ "K01").map(Seq(_)))                   // 20 of 21 values unique
    assertEquals(Set(), names(search(Seq(pk, orphan, narrow).map(memory)).getPKFKRelationships))
    assertEquals(Set("pk.key <= orphan.key"), names(search(Seq(pk, orphan, narrow).map(memory), _.setFKOrphansThreshold(0.05)).getPKFKRelationships))
    assertEquals(Set("pk.key <= narrow.key"), names(search(Seq(pk, orphan, narrow).map(memory), _.setJaccardCoefficientThreshold(0.2)).getPKFKRelationships))
    assertEquals(Set(), names(search(Seq(nearPK, narrow).map(memory), _.setJaccardCoefficientThreshold(0.2)).getPKFKRelationships))
    assertEquals(Set("nearpk.key <= narrow.key"), names(search(Seq(nearPK, narrow).map(memory), { ra =>
      ra.setJaccardCoefficientThreshold(0.2); ra.setPKUniquenessThreshold(0.9) }).getPKFKRelationships))
  }

  /** With keys of up to two columns, the pair (order_id, line_no) is found as key of shipments. */
  @Test def findsCompositeForeignKey(): Unit = {
    val ships: Table = ("ships", Seq("ship_id", "order_id", "line_no"),
      lines._3.zipWithIndex.collect { case (l, i) if i % 2 == 0 => Seq(s"S$i", l(0), l(1)) })
    assertEquals(Set(), names(search(Seq(lines, ships).map(memory)).getPKFKRelationships))
    assertEquals(Set("lines.order_id+lines.line_no <= ships.order_id+ships.line_no"),
      names(search(Seq(lines, ships).map(memory), _.setMaxKeyLength(2)).getPKFKRelationships))
  }

  /** A table referring to itself is searched only when relations inside one table are allowed. */
  @Test def crossTableOnlyAndDeclaredKeys(): Unit = {
    val staff: Table = ("staff", Seq("emp_id", "manager_id"), (1 to 10).map(i => Seq(i, i % 4 + 1)))
    assertEquals(Set(), names(search(Seq(memory(staff))).getPKFKRelationships))
    assertEquals(Set("staff.emp_id <= staff.manager_id"), names(search(Seq(memory(staff)), _.setCrossTableOnly(false)).getPKFKRelationships))

    // a declared primary key limits the reference columns, unless the search is not optimized for time
    def withDeclaredKey() = {
      val readers = Seq(customers, orders).map(memory)
      val custMeta = readers.head.getMetaData
      custMeta.setPrimaryKey(List(custMeta.getColumns.get(1)).asJava) // email
      readers
    }
    assertEquals(Set(), names(search(withDeclaredKey()).getPKFKRelationships))
    val unoptimized = search(withDeclaredKey(), _.setOptimizeForTime(false))
    assertEquals(Set("customers.cust_id <= orders.cust_id"), names(unoptimized.getPKFKRelationships))
    assertEquals(CANDIDATE, unoptimized.getPKFKRelationships.iterator.next.getStatistics.getStatus)
  }

  /** Of two foreign keys into one table the more confident one is recommended, until the user
    * selects another relationship or key. */
  @Test def selectAndUnselect(): Unit = {
    val orders2: Table = ("orders", Seq("order_id", "cust_id", "billing"), (101 to 140).map(o => Seq(o, o * 3 % 20 + 1, o * 7 % 20 + 1)))
    val result = search(Seq(customers, orders2).map(memory))
    val rels = result.getPKFKRelationships.asScala.toList
    val byCust = rels.find(_.getForeignKey.getName == "orders.cust_id").get
    val byBilling = rels.find(_.getForeignKey.getName == "orders.billing").get
    assertEquals(2, rels.size)
    assertEquals(Set(byCust), result.getBestPKFKRelationships.asScala)
    assertTrue(byCust.getStatistics.getConfidence > byBilling.getStatistics.getConfidence)

    result.select(byBilling)
    assertEquals((SELECTED, EXCLUDED), (byBilling.getStatistics.getStatus, byCust.getStatistics.getStatus))
    assertEquals(Set(byBilling), result.getBestPKFKRelationships.asScala)
    result.unselect(byBilling)
    assertEquals((CANDIDATE, RECOMMENDED), (byBilling.getStatistics.getStatus, byCust.getStatistics.getStatus))

    result.select(byCust.getPrimaryKey)
    assertEquals(Set(byCust, byBilling), result.getBestPKFKRelationships.asScala)
    result.unselect(byCust.getPrimaryKey)
    assertEquals(Set(byCust), result.getBestPKFKRelationships.asScala)
  }

  /** Readers with statistics let unrelated pairs of tables be searched in parallel tasks, which
    * keep the analyzer's thresholds and read clones of the CSV readers, with or without header. */
  @Test def parallelSearchKeepsSettings(): Unit = {
    val dir = tempDir()
    val x: Table = ("x", Seq("xid", "xv"), (0 until 20).map(i => Seq(s"X${100 + i}", s"v${i % 3}")))
    val y: Table = ("y", Seq("yid", "xref"), (0 until 40).map(i => Seq(s"Y$i", s"X${100 + i % 20}")) :+ Seq("Y99", "X999"))
    val p: Table = ("p", Seq("pid", "pk"), (0 until 30).map(i => Seq(s"P${500 + i}", s"k${i % 2}")))
    val q: Table = ("q", Seq("qid", "pref"), (0 until 60).map(i => Seq(s"Q$i", s"P${500 + i % 30}")))
    val readers = Seq(y, x).map(t => new DataSetReaderFromCSVFile(csv(new File(dir, t._1 + ".csv"), header = true, t), ',')) ++
      Seq(q, p).map(t => new DataSetReaderFromCSVFile(csv(new File(dir, t._1 + ".txt"), header = false, t), ',', columns(t._2)))
    readers.foreach(r => assertTrue(r.completeStatistics()))
    val ra = new RelationshipAnalyzer()
    readers.foreach(ra.newDataSet)
    ra.setFKOrphansThreshold(0.05)
    assertEquals(2, ra.generateInitialInclusionDependencyCandidates(true).groupCandidatesByColumns().size)
    val found = ra.searchPKFKRelationships().getPKFKRelationships.asScala
    assertEquals(Map("x.xid <= y.xref" -> 41L, "p.pid <= q.pref" -> 60L),
      found.map(r => (r.getPrimaryKey.getName + " <= " + r.getForeignKey.getName) -> r.getStatistics.getNbOfValuesOfFK).toMap)
  }

  /** A value whose hash code is the smallest int ("polygenelubricants") is stored and matched like any other. */
  @Test def valueWithSmallestHashCode(): Unit = {
    val words = (1 to 19).map(i => s"W$i") :+ "polygenelubricants"
    val pk: Table = ("words", Seq("word"), words.map(Seq(_)))
    val fk: Table = ("uses", Seq("use_id", "word"), (0 until 40).map(i => Seq(s"U$i", words(i % 20))))
    val found = search(Seq(pk, fk).map(memory)).getPKFKRelationships
    assertEquals(Set("words.word <= uses.word"), names(found))
    assertEquals(20L, found.iterator.next.getStatistics.getNbOfDistinctValuesOfFKInPK)
  }
}
