/*
 * Checks three kinds of DataSetReader: CSV files (with or without a header, plain or gzipped),
 * JDBC tables in an in-memory H2 database, and rows held in memory. readAll shows the reading
 * order: start, next until null, then close. Tests also cover countLines, column names, the
 * statistics that completeStatistics stores on the columns, and the exceptions for a missing file
 * or table.
 */
package com.ibm.infosphere.relationships.readers

import java.io.{File, FileNotFoundException}
import java.sql.{DriverManager, SQLException}

import com.ibm.infosphere.relationships.RelFixture._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class DataSetReadersTest {

  private def names(r: DataSetReader) = r.getMetaData.getColumns.asScala.map(_.getColumn.getName)

  private def readAll(r: DataSetReader): Seq[Seq[AnyRef]] = {
    assertTrue(r.start())
    // next returns null after the last row.
    val rows = Iterator.continually(r.next()).takeWhile(_ != null).map(_.getValues.toSeq).toList
    r.close()
    rows
  }

  /** The first line names the columns unless columns are given; .gz files read the same. */
  @Test def csvWithHeaderGivenColumnsAndGzip(): Unit = {
    val dir = tempDir()
    // CSV values are read as strings, so the expected rows are the table's values turned into
    // text.
    val expected = orders._3.map(_.map(_.toString))
    val withHeader = new DataSetReaderFromCSVFile(csv(new File(dir, "orders.csv"), header = true, orders), ',')
    // With the columns given, the first line is data, and the data set is named after the file
    // without its extension.
    val given = new DataSetReaderFromCSVFile(csv(new File(dir, "raw.csv"), header = false, orders), ',', columns(Seq("a", "b", "c")))
    val gzipped = new DataSetReaderFromCSVFile(csv(new File(dir, "orders.csv.gz"), header = true, orders), ',')

    assertEquals(Seq("order_id", "cust_id", "status"), names(withHeader))
    assertEquals(Seq("a", "b", "c"), names(given))
    assertEquals("raw", given.getMetaData.getName)
    for (r <- Seq(withHeader, given, gzipped)) {
      // 40 counts only data lines, never a header line.
      assertEquals(40L, r.countLines())
      assertEquals(expected, readAll(r))
      // Reading again after close must give the same rows.
      assertEquals(expected, readAll(r)) // a second pass reads the same rows
    }
    // the statistics are computed while reading
    assertTrue(withHeader.completeStatistics())
    val stats = withHeader.getMetaData.getColumns.get(1).getColumn.getColumnAnalysisResults
    assertEquals(40L, stats.getTotalNumberOfValues)
    // Each cust_id from 1 to 20 occurs twice among the 40 orders.
    assertEquals(20L, stats.getNumberOfDistinctValues)
  }

  /** Rows come grouped with their frequency, statistics count every row of the table. */
  @Test def jdbcTableReadsColumnsAndAggregatedRows(): Unit = {
    val url = h2("readers", customers, ("dup", Seq("a", "b"), Seq(Seq(1, "x"), Seq(1, "x"), Seq(2, "y"))))
    val reader = new DataSetReaderFromJDBCTable(url, "customers")
    // H2 stores unquoted names in upper case.
    assertEquals(Seq("CUST_ID", "EMAIL", "CITY"), names(reader))
    assertEquals(20L, reader.countLines())
    val city = reader.getMetaData.getColumns.get(2)
    // With grouping, each row holds one city and the number of table rows that have it. i % 4 over
    // 20 customers gives 5 rows for each city.
    assertTrue(reader.start(Set(city).asJava, true))
    val grouped = Iterator.continually(reader.next()).takeWhile(_ != null).map(r => r.getValues.head -> r.getFrequency).toMap
    reader.close()
    assertEquals(Map("City0" -> 5L, "City1" -> 5L, "City2" -> 5L, "City3" -> 5L), grouped)

    val dup = new DataSetReaderFromJDBCTable(url, "dup")
    assertTrue(dup.completeStatistics())
    val a = dup.getMetaData.getColumns.get(0).getColumn.getColumnAnalysisResults
    assertEquals(3L, a.getTotalNumberOfValues)
    // Column a holds 1, 1, 2: three values, of which only 2 occurs once.
    assertEquals(1L, a.getNumberOfUniqueValues)
  }

  /** Statistics are computed for the columns that lack them, and stored on those columns. */
  @Test def memoryReaderCompletesMissingStatistics(): Unit = {
    val reader = memory(orders)
    assertTrue(reader.completeStatistics())
    val cols = reader.getMetaData.getColumns.asScala.map(_.getColumn)
    val before = cols.map(_.getColumnAnalysisResults)
    // Only this column is recomputed; status holds S0, S1 and S2.
    cols(2).setColumnAnalysisResults(null)
    assertTrue(reader.completeStatistics())
    assertSame(before(0), cols(0).getColumnAnalysisResults)
    assertSame(before(1), cols(1).getColumnAnalysisResults)
    assertEquals(3L, cols(2).getColumnAnalysisResults.getNumberOfDistinctValues)
  }

  @Test def missingFileOrTableFails(): Unit = {
    val missing = new File(tempDir(), "missing.csv").getPath
    try { new DataSetReaderFromCSVFile(missing, ','); fail() } catch { case _: FileNotFoundException => }
    try { new DataSetReaderFromCSVFile(missing, ',', columns(Seq("a"))); fail() } catch { case _: FileNotFoundException => }
    val url = h2("missing")
    // The database exists but has no table named nothing.
    try { new DataSetReaderFromJDBCTable(url, "nothing"); fail() } catch { case _: SQLException => }
  }
}
