/*
 * Checks the default data quality library built for English. It covers the catalogue of problem
 * types, the scanners registered for them, the choice of scanners and of a minimum library for
 * given problem types, and round trips through XML. The second test feeds hand-written XML to load
 * and checks the exception raised for each kind of bad input.
 */
package com.ibm.infosphere.dataquality

import java.io.ByteArrayInputStream
import java.util.Locale

import com.ibm.infosphere.dataquality.DQFixture._
import com.ibm.infosphere.dataquality.exceptions._
import com.ibm.infosphere.dataquality.scanners._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class DataQualityLibraryTest {

  /**
   * The English locale decides the readable names, such as "Missing value" for the completeness
   * code.
   */
  private val library = DataQualityLibrary.createDefaultLibrary(Locale.ENGLISH)

  /**
   * Turns problem type ids into the library's problem type objects, as the Java list that the
   * scanner lookups take.
   */
  private def types(ids: String*) = ids.map(library.getDataQualityProblemType).asJava

  /**
   * Keeps only the part of each scanner class name after the last dot, so that sets can be
   * compared without package names.
   */
  private def classNames(lib: DataQualityLibrary) = lib.getDataQualityScanners.asScala.map(_.getClassName.split('.').last).toSet

  /**
   * Reads the XML text as UTF-8 bytes into a new, empty library.
   */
  private def load(xml: String): DataQualityLibrary = {
    val lib = new DataQualityLibrary()
    lib.load(new ByteArrayInputStream(xml.getBytes("UTF-8")), null)
    lib
  }

  /** The default catalogue, the scanners for some problem types, a minimum library of them, and its XML. */
  @Test def catalogueOfProblemTypesAndScanners(): Unit = {
    assertEquals(10, library.getDataQualityProblemTypes.size)
    assertEquals("Missing value", library.getDataQualityProblemType(ColumnCompletenessScanner.PROBLEM_CODE).getName)
    assertEquals(Set("ColumnCompletenessScanner", "NonStandardMissingValuesScanner", "ColumnCaseScanner",
      "DomainValidityScanner", "UniquenessViolationsScanner", "CorrelationsScanner"), classNames(library))
    // every code a scanner reports is a problem type of the library
    Seq(NonStandardMissingValuesScanner.PROBLEM_CODE, ColumnCaseScanner.PROBLEM_CODE, UniquenessViolationsScanner.PROBLEM_CODE,
      CorrelationsScanner.PROBLEM_CODE, DomainValidityScanner.PROBLEM_CODE_DATACLASSVIOLATION, DomainValidityScanner.PROBLEM_CODE_DATATYPEVIOLATION,
      DomainValidityScanner.PROBLEM_CODE_FORMATVIOLATION, DomainValidityScanner.PROBLEM_CODE_SUSPECTVALUES,
      DomainValidityScanner.PROBLEM_CODE_VALUERANGEVIOLATION).foreach(id => assertNotNull(id, library.getDataQualityProblemType(id)))

    val wanted = types("SuspectValues", "FormatViolation", "UniquenessViolation")
    // SuspectValues and FormatViolation are both found by DomainValidityScanner, so three problem
    // types need only two scanners. The minimum library keeps those 3 types and 2 scanners.
    assertEquals(Set("DomainValidityScanner", "UniquenessViolationsScanner"),
      library.getDataQualityScannersForProblemTypes(wanted).asScala.map(_.getClassName.split('.').last).toSet)
    val minimum = library.createMinimumLibraryForFindingProblemTypes(wanted)
    assertEquals(3, minimum.getDataQualityProblemTypes.size)
    assertEquals(2, minimum.getDataQualityScannersForProblemTypes(wanted).size)
    // the minimum library drives an analyzer
    val rows = cleanRows(20)
    val dq = new DataQualityAnalyzer(profile(rows, columns: _*))
    dq.addQualityScanners(minimum)
    // The names are sorted because the order in which the scanners come back is not what is being
    // tested.
    assertEquals(Seq("DomainValidityScanner", "UniquenessViolationsScanner"), dq.getColumnQualityScanners("id").asScala.map(_.getClass.getSimpleName).sorted)

    val reloaded = load(library.toXML(true))
    // The library is reloaded from toXML(true), and the toXML(false) text of both libraries is
    // compared.
    assertEquals(library.toXML(false), reloaded.toXML(false))
    assertEquals(1, reloaded.getDataQualityScannersForProblemTypes(types("CaseViolation")).size)
  }

  @Test def loadErrors(): Unit = {
    // Builds a library document in the library namespace with the given problem type and scanner
    // elements.
    def xml(types: String, scanners: String) = "<dq:DataQualityLibrary xmlns:dq='http://www.ibm.com/infosphere/dataquality/dataqualitylibrary'>" +
      s"<DataQualityProblemTypes>$types</DataQualityProblemTypes><DataQualityScanners>$scanners</DataQualityScanners></dq:DataQualityLibrary>"
    val missing = "<DataQualityProblemType id='MissingValue'/>"
    def scanner(scope: String, cls: String) = s"<DataQualityScanner scope='$scope' className='$cls'/>"
    // Returns the exception when it has the expected class. fail throws an AssertionError, which
    // is an Error and not an Exception, so it escapes the catch. Exceptions of other classes
    // escape as well.
    def fails[T <: Exception](expected: Class[T])(body: => Any): T = {
      try { body; fail("no " + expected.getSimpleName); throw new AssertionError() }
      catch { case e: Exception if expected.isInstance(e) => expected.cast(e) }
    }
    // A problem type id declared twice is refused, and the exception names the id.
    assertEquals("MissingValue", fails(classOf[DataQualityProblemTypeConflictException])(load(xml(missing + missing, ""))).getProblemTypeId)
    assertEquals("no.such.Scanner", fails(classOf[CannotLoadDataQualityScannerException])(load(xml(missing, scanner("column", "no.such.Scanner")))).getScannerClassName)
    // The same scanner class loads with scope "column" at 274 but is refused with scope "row".
    fails(classOf[CannotLoadDataQualityScannerException])(load(xml(missing, scanner("row", classOf[ColumnCompletenessScanner].getName))))
    // An unclosed root element cannot be parsed.
    fails(classOf[CannotParseLibraryException])(load("<DataQualityLibrary>"))
    assertEquals(1, load(xml(missing, scanner("column", classOf[ColumnCompletenessScanner].getName))).getDataQualityScanners.size)
  }
}
