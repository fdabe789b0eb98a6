/*
 * Checks PrimaryKeyAnalyzer over CSV files written by RelFixture.
 * generateInitialPrimaryKeyCandidates starts from the columns. getPrimaryKeys, given a pass
 * number, keeps the candidates that are unique enough. combineCandidates builds the pairs for the
 * next pass, and searchPrimaryKeys runs these steps by itself.
 */
package com.ibm.infosphere.relationships

import java.io.File

import com.ibm.infosphere.relationships.RelFixture._
import com.ibm.infosphere.relationships.readers.DataSetReaderFromCSVFile
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class PrimaryKeyAnalyzerTest {

  private def keys(found: java.util.Set[DataSetColumnTuple]) =
    found.asScala.map(_.getColumns.asScala.map(_.getColumn.getName).mkString("+")).toSet

  /** Pass 1 finds the unique columns, pass 2 the pairs of columns that together are unique. */
  @Test def findsSingleAndCompositeKeys(): Unit = {
    val dir = tempDir()
    val pka = new PrimaryKeyAnalyzer(new DataSetReaderFromCSVFile(csv(new File(dir, "customers.csv"), header = true, customers), ','))
    // city holds only City0 to City3, while cust_id and email each hold 20 distinct values.
    assertEquals(Set("cust_id", "email"), keys(pka.getPrimaryKeys(1, pka.generateInitialPrimaryKeyCandidates())))

    val linesPka = new PrimaryKeyAnalyzer(new DataSetReaderFromCSVFile(csv(new File(dir, "lines.csv"), header = true, lines), ','))
    // No column of lines is unique alone: order_id repeats for each line of an order, and line_no
    // restarts at 1 in every order.
    val candidates = linesPka.generateInitialPrimaryKeyCandidates()
    assertEquals(3L, candidates.getNumberOfCandidates)
    assertTrue(linesPka.getPrimaryKeys(1, candidates).isEmpty)
    val pairs = linesPka.combineCandidates(1, candidates)
    assertEquals(Set("order_id+line_no"), keys(linesPka.getPrimaryKeys(2, pairs)))
    assertEquals(Set("order_id+line_no"), keys(new PrimaryKeyAnalyzer(linesPka.getDataSet).searchPrimaryKeys()))
  }

  /** A column with one repeated value is a key only below the default uniqueness of 1.0. */
  @Test def uniquenessThresholdAdmitsNearlyUniqueColumn(): Unit = {
    // code is 1 in rows 1 and 20, so it has 19 distinct values in 20 rows; label is always L.
    val table = ("codes", Seq("code", "label"), (1 to 20).map(i => Seq(if (i == 20) 1 else i, "L")))
    val file = csv(new File(tempDir(), "codes.csv.gz"), header = true, table)
    val strict = new PrimaryKeyAnalyzer(new DataSetReaderFromCSVFile(file, ','))
    assertTrue(strict.getPrimaryKeys(1, strict.generateInitialPrimaryKeyCandidates()).isEmpty)
    val lenient = new PrimaryKeyAnalyzer(new DataSetReaderFromCSVFile(file, ','))
    lenient.setPKUniquenessThreshold(0.85)
    assertEquals(Set("code"), keys(lenient.getPrimaryKeys(1, lenient.generateInitialPrimaryKeyCandidates())))
  }
}
