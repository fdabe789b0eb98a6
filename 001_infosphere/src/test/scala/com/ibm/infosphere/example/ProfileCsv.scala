package com.ibm.infosphere.example

import com.ibm.infosphere.columnanalysis.{ColumnAnalyzer, ColumnMetaData, DataSetAnalyzer}
import com.opencsv.CSVReader

import java.io.{FileInputStream, InputStreamReader}
import java.nio.charset.StandardCharsets
import scala.collection.JavaConverters._

/**
 * Example of the library: profiles a CSV file (first line = column names) with a DataSetAnalyzer
 * and prints, per column, the inferred type, format and data class and the quality problems found.
 *
 * mvn -q -pl 001_infosphere test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=com.ibm.infosphere.example.ProfileCsv -Dexec.args=FILE.csv
 */
object ProfileCsv {

  def main(args: Array[String]): Unit = {
    if (args.length != 1) {
      System.err.println("usage: ProfileCsv <file.csv>")
      sys.exit(2)
    }
    val reader = new CSVReader(new InputStreamReader(new FileInputStream(args(0)), StandardCharsets.UTF_8))
    val rows = try reader.readAll().asScala.toList finally reader.close()
    if (rows.isEmpty) {
      System.err.println("empty file: " + args(0))
      sys.exit(1)
    }
    val columns = rows.head.map(name => new ColumnMetaData(name.trim))
    // One analyzer per column, given its metadata so that classes filtered by column name apply
    val columnAnalyzers = columns.map(column => new ColumnAnalyzer(column))
    val analyzer = new DataSetAnalyzer(columns, columnAnalyzers)
    for (row <- rows.tail) {
      analyzer.analyzeRow(columns.indices.map(i => if (i < row.length && row(i).nonEmpty) row(i) else null).toArray[AnyRef])
    }
    analyzer.computeSummary()

    println(s"${args(0)}: ${analyzer.getNumberOfRows} rows, ${analyzer.getNumberOfColumns} columns")
    val quality = Option(analyzer.getDataQualityAnalyzer)
    for (column <- columns) {
      val results = column.getColumnAnalysisResults
      val dataClass = Option(results.getInferredDataClass).map(dc => s"${dc.getClassCode} (${dc.getClassName})").getOrElse("-")
      println(s"${column.getName}")
      println(s"  type:       ${Option(results.getInferredDataType).getOrElse("-")}")
      println(s"  format:     ${Option(results.getInferredFormat).getOrElse("-")}")
      println(s"  data class: $dataClass")
      println(s"  values:     ${results.getTotalNumberOfValues} (${results.getNumberOfDistinctValues} distinct, " +
        s"${results.getNumberOfNullValues} missing)")
      quality.foreach { dq =>
        val columnProblems = Option(dq.getColumnProblems(column.getName)).map(_.asScala).getOrElse(Nil)
          .map(p => s"${p.getProblemCode} (${p.getDescription})")
        val valueProblems = Option(dq.getValueProblemsDistributionForColumn(column.getName))
          .map(d => d.getValueIterator.asScala.map(e => s"${e.getKey} x${e.getValue.getCount}").toList).getOrElse(Nil)
        val problems = columnProblems ++ valueProblems
        println(s"  problems:   ${if (problems.isEmpty) "none found" else problems.mkString(", ")}")
      }
    }
  }
}
