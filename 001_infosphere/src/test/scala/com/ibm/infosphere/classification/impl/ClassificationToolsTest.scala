package com.ibm.infosphere.classification.impl

import com.ibm.infosphere.classification.utils.OrgTokenStandardizer
import org.junit.Assert._
import org.junit.Test

import java.io.{FileInputStream, InputStream}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}
import scala.collection.JavaConverters._
import scala.io.Source

class ClassificationToolsTest {

  private def write(dir: Path, name: String, lines: String*): String =
    Files.write(dir.resolve(name), lines.asJava, StandardCharsets.UTF_8).toString

  private def resource(name: String): InputStream = getClass.getClassLoader.getResourceAsStream(name)

  private def lines(in: InputStream): List[String] =
    try Source.fromInputStream(in, "UTF-8").getLines().toList finally in.close()

  @Test def signatureFileFromWordLists(): Unit = {
    val dir = Files.createTempDirectory("signature")
    val a = write(dir, "a.txt", "Acme Widgets Inc", "Globex Corporation")
    val b = write(dir, "b.txt", "", "Initech")
    val signature = dir.resolve("out/org.clsbin").toString
    AbstractBloomFilterClassifier.main(Array(signature, "0.00001", a, b, classOf[OrgTokenStandardizer].getName))
    val classifier = new AbstractBloomFilterClassifier(new FileInputStream(signature))
    val filter = classifier.getBloomFilter
    Seq("acme widgets", "widgets inc", "globex", "globex corporation", "initech").foreach(v => assertTrue(v, filter.contains(v)))
    assertFalse(filter.contains("umbrella"))
    assertFalse(filter.contains(""))
  }

  @Test def fortune1000FileFromCompanyNames(): Unit = {
    val dir = Files.createTempDirectory("fortune")
    val names = write(dir, "names.txt", "ibm", "Walmart Inc.", "General Motors Company", "Amazon.com")
    val out = dir.resolve("Fortune1000.cls").toString
    Fortune1000clsGenerator.main(Array(out, names))
    assertEquals(List("international business machines corporation", "international business machines corporation",
      "international business machines", "walmart", "general motors", "amazon"), lines(new FileInputStream(out)))
  }

  @Test def committedGeneratedFilesMatchTheirLists(): Unit = {
    val givenNames = new AbstractBloomFilterClassifier(resource("reference/givenNames.clsbin")).getBloomFilter
    lines(resource("reference/givenNames.txt")).foreach(n => assertTrue(n, givenNames.contains(n.toLowerCase.trim)))
    val organisations = new AbstractBloomFilterClassifier(resource("reference/organisation.clsbin")).getBloomFilter
    new OrgTokenStandardizer().standardize(lines(resource("reference/organisation.txt")).map(_.toLowerCase.trim).toSet.asJava)
      .asScala.foreach(v => assertTrue(v, organisations.contains(v)))
    val dir = Files.createTempDirectory("fortune")
    val names = dir.resolve("Fortune1000.txt")
    Files.copy(resource("reference/Fortune1000.txt"), names)
    Fortune1000clsGenerator.main(Array(dir.resolve("Fortune1000.cls").toString, names.toString))
    assertEquals(lines(resource("reference/Fortune1000.cls")), lines(new FileInputStream(dir.resolve("Fortune1000.cls").toFile)))
  }
}
