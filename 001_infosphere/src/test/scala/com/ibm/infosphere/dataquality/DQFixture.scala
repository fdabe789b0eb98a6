package com.ibm.infosphere.dataquality

import com.ibm.infosphere.columnanalysis.{ColumnAnalyzer, ColumnMetaData}

import scala.collection.JavaConverters._

/** Profiles small data sets and runs every pass of a DataQualityAnalyzer over them. */
object DQFixture {

  type Row = Array[AnyRef]

  /** Column analysis of the rows, one ColumnAnalyzer per column, results set on the metadata. */
  def profile(rows: Seq[Row], names: String*): Array[ColumnMetaData] = {
    val md = names.map(new ColumnMetaData(_)).toArray
    val analyzers = md.map(new ColumnAnalyzer(_))
    for (row <- rows; i <- row.indices) analyzers(i).analyzeValue(row(i), 1L)
    for (i <- md.indices) { analyzers(i).computeSummary(); md(i).setColumnAnalysisResults(analyzers(i)) }
    md
  }

  /** Runs the passes the analyzer asks for; the result of each row that has problems, by row index. */
  def run(dq: DataQualityAnalyzer, rows: Seq[Row]): Map[Int, RowQualityResult] = {
    var results = Map[Int, RowQualityResult]()
    for (pass <- 1 to dq.getNumberOfRequiredPasses) {
      dq.prepareForNewPass(pass)
      for ((row, i) <- rows.zipWithIndex) Option(dq.analyzeRow(row, results.getOrElse(i, null), pass)).foreach(r => results += i -> r)
      dq.computeSummary(pass)
    }
    results
  }

  /** The problem codes found on a column, by row index (rows without any left out). */
  def codes(results: Map[Int, RowQualityResult], column: String): Map[Int, Set[String]] =
    results.flatMap { case (i, r) =>
      Option(r.getProblemsDetectedForColumn(column)).map(pbs => i -> pbs.asScala.map(_.getProblemCode).toSet)
    }.filter(_._2.nonEmpty)

  def defaultAnalyzer(md: Array[ColumnMetaData]): DataQualityAnalyzer = {
    val dq = new DataQualityAnalyzer(md)
    dq.addDefaultQualityScanners()
    dq
  }

  private val names = Array("ALICE", "BOB", "CAROL", "DAVE", "EVE", "FRANK", "GRACE", "HEIDI")

  /** Clean rows: id, name (upper case), email, amount (100-109), qty, price (= 2.5 qty). */
  def cleanRows(n: Int): Seq[Row] = {
    val random = new scala.util.Random(1)
    (0 until n).map { i =>
      val qty = 1 + random.nextInt(20)
      Array[AnyRef](i.toString, names(i % 8), names(i % 8).toLowerCase + i + "@example.com",
        (100 + random.nextInt(10)).toString, qty.toString, (qty * 2.5).toString)
    }
  }

  val columns = Seq("id", "name", "email", "amount", "qty", "price")
}
