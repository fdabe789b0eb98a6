/*
 * Runs the classification tools' generators the way a command line would and checks what they
 * write. The Bloom filter signature is built from word lists and then reloaded into a classifier.
 * Its size is compared across two precisions, and the company-name list is checked line by line.
 * write and lines handle UTF-8 files and streams.
 */
package com.ibm.infosphere.classification.impl

import com.ibm.infosphere.classification.utils.OrgTokenStandardizer
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

import java.io.{ByteArrayOutputStream, FileInputStream, InputStream, StringReader}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}
import scala.collection.JavaConverters._
import scala.io.Source

class ClassificationToolsTest {

  private val tmp = new TemporaryFolder

  @Rule def folder: TemporaryFolder = tmp

  /**
   * Returns the path as a string so it can be passed straight into a main argument array.
   */
  private def write(dir: Path, name: String, lines: String*): String =
    Files.write(dir.resolve(name), lines.asJava, StandardCharsets.UTF_8).toString

  /**
   * The stream is closed even if reading fails.
   */
  private def lines(in: InputStream): List[String] =
    try Source.fromInputStream(in, "UTF-8").getLines().toList finally in.close()

  @Test def signatureFileFromWordLists(): Unit = {
    val dir = tmp.newFolder("signature").toPath
    val a = write(dir, "a.txt", "Acme Widgets Inc", "Globex Corporation")
    // The empty first line must not put the empty string into the filter.
    val b = write(dir, "b.txt", "", "Initech")
    val signature = dir.resolve("out/org.clsbin").toString
    // The arguments are the output path, the precision, the input files, and last the standardizer
    // class name.
    AbstractBloomFilterClassifier.main(Array(signature, "0.00001", a, b, classOf[OrgTokenStandardizer].getName))
    val classifier = new AbstractBloomFilterClassifier(new FileInputStream(signature))
    val filter = classifier.getBloomFilter
    Seq("acme widgets", "widgets inc", "globex", "globex corporation", "initech").foreach(v => assertTrue(v, filter.contains(v)))
    assertFalse(filter.contains("umbrella"))
    assertFalse(filter.contains(""))
  }

  /** The precision sizes the filter: fewer false positives take more bits */
  @Test def signatureFollowsItsPrecision(): Unit = {
    def size(precision: Double): Int = {
      val out = new ByteArrayOutputStream
      // The same two words each time, so only the precision changes the byte count.
      AbstractBloomFilterClassifier.generateSignature(new StringReader("alpha\nbeta"), out, precision, "none")
      out.size
    }
    assertTrue(size(0.0000001) > size(0.2))
  }

  @Test def fortune1000FileFromCompanyNames(): Unit = {
    val dir = tmp.newFolder("fortune").toPath
    val names = write(dir, "names.txt", "ibm", "Walmart Inc.", "General Motors Company", "Amazon.com")
    val out = dir.resolve("Fortune1000.cls").toString
    // The arguments are the output file first, then the names file.
    Fortune1000clsGenerator.main(Array(out, names))
    assertEquals(List("international business machines corporation", "international business machines corporation",
      "international business machines", "walmart", "general motors", "amazon"), lines(new FileInputStream(out)))
  }
}
