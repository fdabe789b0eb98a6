package com.ibm.infosphere.relationships

import java.io.{File, FileOutputStream, OutputStreamWriter, PrintWriter}
import java.nio.file.Files
import java.sql.DriverManager
import java.util.zip.GZIPOutputStream

import com.ibm.infosphere.columnanalysis.ColumnMetaData
import com.ibm.infosphere.relationships.readers.{DataSetReader, DataSetReaderFromMemory}

import scala.collection.JavaConverters._

/**
 * Small tables shared by the relationship tests: customers 1..20 (cust_id is the key, email is
 * unique but nothing refers to it), orders 101..140 referring to customers, and order lines keyed by
 * (order_id, line_no).
 */
object RelFixture {
  type Table = (String, Seq[String], Seq[Seq[Any]])

  val customers: Table = ("customers", Seq("cust_id", "email", "city"),
    (1 to 20).map(i => Seq(i, s"c${i * 7}@mail.org", s"City${i % 4}")))
  val orders: Table = ("orders", Seq("order_id", "cust_id", "status"),
    (101 to 140).map(o => Seq(o, o * 3 % 20 + 1, s"S${o % 3}")))
  val lines: Table = ("lines", Seq("order_id", "line_no", "qty"),
    for (o <- 101 to 140; l <- 1 to o % 3 + 1) yield Seq(o, l, o * l % 5 + 1))

  def tempDir(): File = { val d = Files.createTempDirectory("rel").toFile; d.deleteOnExit(); d }

  /** Writes rows as comma separated lines, gzipped when the name ends with .gz */
  def csv(file: File, header: Boolean, table: Table): String = {
    val out = if (file.getName.endsWith(".gz")) new GZIPOutputStream(new FileOutputStream(file)) else new FileOutputStream(file)
    val w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"))
    if (header) w.println(table._2.mkString(","))
    table._3.foreach(r => w.println(r.mkString(",")))
    w.close()
    file.deleteOnExit()
    file.getPath
  }

  def columns(names: Seq[String]): java.util.List[ColumnMetaData] = names.map(new ColumnMetaData(_)).asJava

  def memory(table: Table): DataSetReader =
    new DataSetReaderFromMemory(table._3.map(_.map(_.asInstanceOf[AnyRef]).toArray).asJava, new DataSetMetaData(table._1, columns(table._2)))

  /** Creates the tables in a new in-memory H2 database and returns its URL */
  def h2(db: String, tables: Table*): String = {
    val url = s"jdbc:h2:mem:$db;DB_CLOSE_DELAY=-1"
    val con = DriverManager.getConnection(url)
    for ((name, cols, rows) <- tables) {
      con.createStatement().execute(s"create table $name (" + cols.zip(rows.head).map {
        case (c, v: Int) => c + " int"
        case (c, _) => c + " varchar(40)"
      }.mkString(", ") + ")")
      val insert = con.prepareStatement(s"insert into $name values (" + cols.map(_ => "?").mkString(", ") + ")")
      for (row <- rows) {
        for ((v, i) <- row.zipWithIndex) insert.setObject(i + 1, v)
        insert.executeUpdate()
      }
    }
    url
  }

  /** "pkTable.col+... <= fkTable.col+..." for every relationship, column names in lower case */
  def names(relations: java.util.Set[PKFKRelationship]): Set[String] =
    relations.asScala.map(r => (r.getPrimaryKey.getName + " <= " + r.getForeignKey.getName).toLowerCase).toSet
}
