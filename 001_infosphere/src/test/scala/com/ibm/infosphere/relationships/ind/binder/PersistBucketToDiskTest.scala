/*
 * Tests the spilling of column value buckets to temporary files. StorageUnit loads a data set
 * through PersistBucketToDisk, and partitions later reload one column tuple's values from disk. A
 * Partition written out twice is reloaded with its frequencies summed.
 */
package com.ibm.infosphere.relationships.ind.binder

import com.ibm.infosphere.relationships.DataSetColumnTuple
import com.ibm.infosphere.relationships.RelFixture._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class PersistBucketToDiskTest {

  /** Loading a data set writes each column's buckets to files, which are read back and deleted. */
  @Test def bucketsGoToTemporaryFilesAndBack(): Unit = {
    val dir = tempDir()
    val reader = memory(orders)
    val storage = new StorageUnit(3, new PersistBucketToDisk(dir.getPath, true))
    val tuples = reader.getMetaData.getColumns.asScala.map(c => new DataSetColumnTuple(List(c).asJava))
    storage.loadDataSet(0, 1, reader, tuples.toSet.asJava)
    // Each of the three columns of orders has its own tuple.
    assertTrue(dir.listFiles.length >= 3)
    val custId = tuples(1)
    assertTrue(custId.statisticsAreComplete)
    // cust_id is o * 3 % 20 + 1 over 40 consecutive orders. 3 and 20 share no factor, so each of 1
    // to 20 occurs exactly twice.
    assertEquals(20L, custId.getStatistics.getNumberOfDistinctValues)

    val active = Set(custId).asJava
    val partitions = storage.getPartitionIterator(active)
    var restored = Map[AnyRef, Long]()
    while (partitions.hasNext) {
      val partition = partitions.next(active)
      // Values are taken only from partitions whose load returns true.
      if (partition.load(storage.getPersistentStorage, custId))
        restored ++= partition.getColumnValues(custId).asScala.map { case (v, f) => v -> f.longValue }
    }
    assertEquals((1 to 20).map(i => (Int.box(i): AnyRef) -> 2L).toMap, restored)
    storage.deleteAll()
    assertEquals(0, dir.listFiles.length)
  }

  /** A bucket written out twice is restored with the frequencies of both writes added. */
  @Test def restoreAddsEveryBackup(): Unit = {
    val dir = tempDir()
    val persist = new PersistBucketToDisk(dir.getPath, true)
    val tuple = new DataSetColumnTuple(memory(orders).getMetaData.getColumns.subList(0, 1))
    val partition = new Partition(0)
    partition.addValue(tuple, "a", 2)
    // After unloadAndClear, the later values go to a second file. load reads both files and adds
    // a's 2 and 1 to get 3.
    partition.unloadAndClear(persist, Set(tuple).asJava)
    partition.addValue(tuple, "a", 1)
    partition.addValue(tuple, "b", 1)
    partition.unloadAndClear(persist, Set(tuple).asJava)
    assertEquals(2, dir.listFiles.length)
    assertTrue(partition.load(persist, tuple))
    assertEquals(Map("a" -> 3L, "b" -> 1L), partition.getColumnValues(tuple).asScala.map { case (v, f) => v -> f.longValue }.toMap)
  }
}
