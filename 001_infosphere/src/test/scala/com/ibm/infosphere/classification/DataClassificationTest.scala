/*
 * Checks the data classification engine against the classes declared in DataClasses.xml. The
 * companion object holds one shared engine, an in-memory configuration built on that engine, and
 * every definition read by JAXB with nested classes flattened in. It also supplies helpers that
 * pick a column name a class accepts and return the class codes a single value matches. The tests
 * cover how classifiers are wired, each class's example, the column-name, length and type filters,
 * values that are near misses, reference lists, survival through serialization and the utility
 * helpers. Loading errors are checked by building the engine inside its own class loader that sees
 * a temporary DataClasses.xml.
 */
package com.ibm.infosphere.classification

import com.ibm.infosphere.classification.dataclasses.definition.{DataClass, DataClasses, ObjectFactory}
import com.ibm.infosphere.classification.impl._
import com.ibm.infosphere.classification.utils.JSONUtil
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode
import com.ibm.infosphere.columnanalysis._
import org.junit.Assert._
import org.junit.rules.TemporaryFolder
import org.junit.{Rule, Test}

import java.io.{File, IOError}
import java.lang.reflect.{InvocationTargetException, Modifier}
import java.net.{URL, URLClassLoader}
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.Locale
import javax.xml.bind.{JAXBContext, JAXBElement}
import scala.collection.JavaConverters._

object DataClassificationTest {
  /**
   * Lazy and held in the object, so the engine is built once and shared by every test instance
   * JUnit creates.
   */
  lazy val engine = new DataClassificationEngine()
  /**
   * Built on the same engine, so class codes returned through the configuration and by
   * engine.getDataClass come from one set of definitions.
   */
  lazy val config = new ColumnAnalysisConfiguration(AnalysisMode.IN_MEMORY_MODE, engine)

  /** Every DataClass of DataClasses.xml, nested ones included, as JAXB reads them. */
  lazy val definitions: Seq[DataClass] = {
    // If the resource is missing the stream is null and the first use of definitions fails.
    val in = getClass.getClassLoader.getResourceAsStream("DataClasses.xml")
    // The root element comes back wrapped in a JAXBElement, so the cast and getValue unwrap the
    // DataClasses object.
    val root = JAXBContext.newInstance(classOf[ObjectFactory]).createUnmarshaller().unmarshal(in)
      .asInstanceOf[JAXBElement[DataClasses]].getValue
    // Pre-order: a parent comes before its children, so A containing B, which contains C, gives A,
    // B, C.
    def flatten(dcs: Seq[DataClass]): Seq[DataClass] = dcs.flatMap(dc => dc +: flatten(dc.getDataClass.asScala))
    flatten(root.getDataClass.asScala)
  }

  /** A column whose name passes the class's column name filter. */
  def columnFor(dc: DataClass): ColumnMetaData =
    // Uses the first alternative of the filter's regular expression as the column name, so a
    // filter "a|b" gives a column named "a". A class with no filter gets "value".
    new ColumnMetaData(Option(dc.getColumnNameFilter).map(_.getColumnNameRegularExpression.split('|')(0)).getOrElse("value"))

  /** Ids of the classes that the value matches, computed as the column analysis does. */
  def classesOf(value: AnyRef, column: String = "value"): Set[String] =
    // Each call uses a fresh column of that name and a row count of 1.
    ColumnAnalyzer.computeValueProperties(value, 1L, new ColumnMetaData(column), config)
      .getMatchingDataClasses.asScala.map(_.getClassCode).toSet
}

class DataClassificationTest {
  import DataClassificationTest._

  private val tmp = new TemporaryFolder

  @Rule def folder: TemporaryFolder = tmp

  @Test def everyClassifierIsWired(): Unit = {
    // new File on the URI works only when the compiled classes sit in a directory, not in a jar.
    val dir = new File(getClass.getClassLoader.getResource("com/ibm/infosphere/classification/impl").toURI)
    // Names containing '$' are dropped, so inner and anonymous classes and Scala companion objects
    // are not counted.
    val classifiers = dir.list().filter(n => n.endsWith(".class") && !n.contains("$")).map(_.stripSuffix(".class"))
      .map(n => Class.forName("com.ibm.infosphere.classification.impl." + n))
      .filter(c => classOf[ColumnClassifier].isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers))
      .map(_.getName).toSet
    // the generic mechanisms are wired through their own elements; the bloom filter base never matches
    val generic = Set(classOf[AbstractBloomFilterClassifier], classOf[RegexClassifier], classOf[ValueListClassifier],
      classOf[SimilarColumnClassifier]).map(_.getName)
    // Class names referenced by any JavaClassifier element, at any nesting depth.
    val wired = definitions.flatMap(dc => Option(dc.getJavaClassifier)).map(_.getClassName).toSet
    // An empty difference means each concrete classifier is either a generic mechanism or named by
    // some definition.
    assertEquals(Set.empty, classifiers -- generic -- wired)
    assertTrue(definitions.exists(_.getRegexClassifier != null))
    assertTrue(definitions.exists(_.getValueListClassifier != null))
    // The id is also the failure message, so a missing class is named in the report.
    definitions.foreach(dc => assertNotNull(dc.getId, engine.getDataClass(dc.getId)))
    assertEquals("MONTH", engine.getDataClass("MONTH").getId) // id fixed in MonthClassifier
  }

  @Test def everyValueClassMatchesItsExample(): Unit = {
    // Collects the ids whose outcome differs from the expectation, so one run reports every
    // failing class together.
    val failures = for {
      dc <- definitions
      if dc.getExample != null
      // Try skips definitions whose classifier class cannot be loaded from this class path.
      if Option(dc.getJavaClassifier).forall(j => scala.util.Try(Class.forName(j.getClassName)).isSuccess) // 004_stan's are tested there
      md = columnFor(dc)
      vp = ColumnAnalyzer.computeValueProperties(dc.getExample, 1L, md, config)
      // Value-based classes must match their example by value, while metadata-based ones must not.
      // The inequality keeps an id only when the actual match differs from that expectation.
      if engine.getClassesMatchedByValue(dc.getExample, vp, md).contains(dc.getId) !=
        !Option(dc.getJavaClassifier).exists(j => classOf[MetaDataBasedClassifier].isAssignableFrom(Class.forName(j.getClassName)))
    } yield dc.getId
    assertEquals(Nil, failures)
  }

  @Test def classifiesColumnsByMetadata(): Unit = {
    // The summary is computed before the engine is asked, so metadata matching sees the finished
    // column.
    def metadataClasses(name: String, values: Seq[String]): Set[String] = {
      val md = new ColumnMetaData(name)
      val analyzer = new ColumnAnalyzer(md, config)
      values.foreach(analyzer.analyzeValue(_, 1L))
      analyzer.computeSummary()
      engine.getClassesMatchedByMetadata(md).asScala.map(_.getDataClass.getClassCode).toSet
    }
    assertTrue(metadataClasses("active", Seq("Y", "N", "Y", "Y", "N")).contains("INDICATOR"))
    assertTrue(metadataClasses("shipped", Seq("2020-01-31", "2021-12-01", "1999-07-14")).contains("DATE"))
    // Gives C00001 to C00050, which is 50 distinct values.
    assertTrue(metadataClasses("customer_id", (1 to 50).map(i => f"C$i%05d")).contains("IDENTIFIER"))
    // i % 3 cycles through OPEN, DONE and NEW, giving 40 values drawn from 3 codes.
    assertTrue(metadataClasses("status", (1 to 40).map(i => Seq("NEW", "OPEN", "DONE")(i % 3))).contains("CODE"))
    // The same date column must not also count as an identifier.
    assertFalse(metadataClasses("shipped", Seq("2020-01-31", "2021-12-01", "1999-07-14")).contains("IDENTIFIER"))
  }

  @Test def filtersOfADataClass(): Unit = {
    // column name filter: a CPT code counts only in a CPT column
    assertTrue(classesOf("99213", "cpt_code").contains("CPT"))
    assertFalse(classesOf("99213", "amount").contains("CPT"))
    // data length filter: the same card number with too many separators is too long for VISA
    assertTrue(classesOf("4111 1111 1111 1111").contains("VISA"))
    assertFalse(classesOf("4111 - 1111 - 1111 - 1111").contains("VISA"))
    // data type filter: EMAIL accepts strings only
    val email = engine.getDataClass("EMAIL")
    // No column metadata is given here, so only the value and its properties decide.
    val vp = ColumnAnalyzer.computeValueProperties("a@b.com", 1L, null, config)
    assertTrue(engine.isValueMatchingClass("a@b.com", vp, null, email))
    // The same value fails once its properties say INT32, which shows the type filter reads the
    // value properties and not the value itself.
    vp.getDataType.setDataTypeEnum(DataType.DataTypeEnum.INT32)
    assertFalse(engine.isValueMatchingClass("a@b.com", vp, null, email))
  }

  @Test def nearMissesAreRefused(): Unit = {
    // The Set is used as a predicate, so either code matching fails the assertion.
    assertFalse(classesOf("4111 1111 1111 1112").exists(Set("CREDIT_CARD", "VISA"))) // bad Luhn digit
    assertFalse(classesOf("DE89370400440532013001").contains("IBAN")) // bad check sum
    assertFalse(classesOf("978-0-306-40615-8").contains("ISBN"))
    assertFalse(classesOf("1M8GDM9AXKP042789").contains("VIN"))
    assertFalse(classesOf("255081416802539").contains("FRANCE_INSEE"))
    assertFalse(classesOf("ZZ0378331005").contains("ISIN"))
    assertFalse(classesOf("DEUTQQFF500").contains("BIC")) // no such country
    assertFalse(classesOf("12x5C").contains("TEMPERATURE")) // the decimal point must be a point
    assertTrue(classesOf("12.5C").contains("TEMPERATURE"))
    // The column is named month, so that only the values decide between these three cases.
    assertFalse(classesOf("Thirteenth", "month").contains("MONTH"))
    assertTrue(classesOf("12", "month").contains("MONTH"))
    assertFalse(classesOf("13", "month").contains("MONTH"))
  }

  @Test def referenceListsDecide(): Unit = {
    assertTrue(classesOf("10504").contains("US_ZIP_CODE"))
    assertFalse(classesOf("10503").contains("US_ZIP_CODE"))
    assertTrue(classesOf("C2620", "isic").contains("ISIC"))
    assertFalse(classesOf("A9999", "isic").contains("ISIC"))
    assertTrue(classesOf("0111", "sic").contains("US_SIC"))
    assertFalse(classesOf("6650", "sic").contains("US_SIC"))
    assertTrue(classesOf("0001F", "cpt").contains("CPT"))
    assertFalse(classesOf("99200", "cpt").contains("CPT"))
    assertTrue(classesOf("IBM").contains("FORTUNE1000"))
    assertTrue(classesOf("Walmart Inc.").contains("FORTUNE1000"))
    assertFalse(classesOf("Acme Widgets").contains("FORTUNE1000"))
    assertTrue(classesOf("Siemens AG").contains("ORGANISATION"))
    assertTrue(classesOf("World Health Organization").contains("ORGANISATION"))
    assertFalse(classesOf("blue sky").contains("ORGANISATION"))
    assertTrue(classesOf("Smith, Mary").contains("PERSON_NAME"))
    assertTrue(classesOf("Anna-Maria").contains("FIRST_NAME"))
    assertFalse(classesOf("Toaster").contains("FIRST_NAME"))
  }

  @Test def codesAndNamesByTheirStructure(): Unit = {
    assertTrue(classesOf("0-306-40615-2").contains("ISBN"))
    assertFalse(classesOf("0-306-40615-2ab").contains("ISBN")) // trailing letters
    assertFalse(classesOf("Order 080442957X").contains("ISBN")) // text that merely ends in X
    assertTrue(classesOf("036000291452", "ndc").contains("US_NDC"))
    assertTrue(classesOf("36000291452", "ndc").contains("US_NDC")) // the same UPC-A without its leading zero
    assertTrue(classesOf("M\u00dc-AB123").contains("GERMANY_CAR")) // a listed region with an umlaut
    assertFalse(classesOf("Mary-").contains("PERSON_NAME"))
    assertTrue(new GeographicCoordinatesClassifier().matchValue("90.500000, 45.123456")) // longitude first
  }

  @Test def geographicCoordinatesUnderACommaLocale(): Unit = {
    // The saved default is restored in finally, so later tests do not run under the German locale.
    val saved = Locale.getDefault
    // The German locale uses a comma as its decimal separator, while these values keep points.
    Locale.setDefault(Locale.GERMANY)
    try {
      assertTrue(new GeographicCoordinatesClassifier().matchValue("48.858370, 2.294481"))
      assertFalse(new GeographicCoordinatesClassifier().matchValue("45.123456, 180.500000"))
    } finally Locale.setDefault(saved)
  }

  @Test def firstNameClassifierSurvivesSerialization(): Unit = {
    // cloneObject must return a working classifier, and the whole engine is cloned the same way
    // below.
    val copy = DataClassUtils.cloneObject(new FirstNameClassifier()).asInstanceOf[FirstNameClassifier]
    assertTrue(copy.matchValue("Mary", null, null))
    assertTrue(DataClassUtils.cloneObject(engine).asInstanceOf[DataClassificationEngine]
      .getClassesMatchedByValue("Mary", ColumnAnalyzer.computeValueProperties("Mary", 1L, null, config), null).contains("FIRST_NAME"))
  }

  @Test def helpers(): Unit = {
    val json = JSONUtil.getDataClassAsJSON(engine.getDataClass("EMAIL"))
    // The JSON is the failure message, so a mismatch shows the text that was produced.
    assertTrue(json, json.contains("\"id\" : \"EMAIL\""))
    assertNotNull(JSONUtil.getJsonArtifact("reference/USSIC.json"))
    // Only an IOError is caught; fail() fires when no error occurs, and any other exception
    // escapes.
    try { JSONUtil.getJsonArtifact("reference/none.json"); fail() } catch { case _: IOError => }
    val values = new java.util.ArrayList[String]()
    // Values are appended to the given list.
    DataClassUtils.loadValuesFromFileToList("X", values, "reference/CountryCodes.cls")
    assertTrue(values.contains("DE"))
    // The list is reused, and the overload taking a class loader must name the missing path in its
    // message.
    try { DataClassUtils.loadValuesFromFileToList("X", values, "reference/none.cls", getClass.getClassLoader); fail() }
    catch { case e: DataClassificationEngineException => assertTrue(e.getMessage, e.getMessage.contains("reference/none.cls")) }
    // Items are joined as given, so they must already carry their quotes.
    assertEquals("{\"dataClasses\": [ \"A\",\"B\"] }", DataClassUtils.stringListAsJsonString(java.util.Arrays.asList("\"A\"", "\"B\"")))
  }

  /** The engine as loaded with another DataClasses.xml: its message, or null when it loads. */
  private def loadingError(dataClasses: String): String = {
    // A new folder per call keeps each loaded DataClasses.xml apart.
    val dir = tmp.newFolder().toPath
    Files.write(dir.resolve("DataClasses.xml"), dataClasses.getBytes(StandardCharsets.UTF_8))
    // The directory or jar holding the engine's classes, handed to the loader below.
    val classes = new File(classOf[DataClassificationEngine].getProtectionDomain.getCodeSource.getLocation.toURI).toURI.toURL
    // child first for the library's classes and for DataClasses.xml
    val loader = new URLClassLoader(Array[URL](dir.toUri.toURL, classes), getClass.getClassLoader) {
      override def loadClass(name: String, resolve: Boolean): Class[_] =
        // Classes outside com.ibm.infosphere go through normal delegation. Classes inside it are
        // defined by this loader under the usual per-name lock, so the engine and its static state
        // are fresh. Such a class that is not found in either URL throws ClassNotFoundException.
        if (!name.startsWith("com.ibm.infosphere.")) super.loadClass(name, resolve)
        else getClassLoadingLock(name).synchronized(Option(findLoadedClass(name)).getOrElse(findClass(name)))
      // Resources are looked up child first, so the engine reads the temporary DataClasses.xml.
      override def getResource(name: String): URL = Option(findResource(name)).getOrElse(super.getResource(name))
    }
    // A failing constructor arrives wrapped in InvocationTargetException, and its cause's message
    // is returned. Other exceptions propagate, and the loader is always closed.
    try { loader.loadClass(classOf[DataClassificationEngine].getName).getConstructor().newInstance(); null }
    catch { case e: InvocationTargetException => e.getCause.getMessage }
    finally loader.close()
  }

  @Test def engineLoadingErrors(): Unit = {
    def xml(classes: String) =
      // The namespace is required for JAXB to map the elements to the generated classes.
      s"""<DataClasses xmlns="http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition">$classes</DataClasses>"""
    val month = """<DataClass id="MONTH" name="Month"><JavaClassifier className="com.ibm.infosphere.classification.impl.MonthClassifier"/></DataClass>"""
    // null means the engine loaded without error.
    assertNull(loadingError(xml(month)))
    assertEquals(ClassificationEngineErrorMessageText("CLASSIFICATION_ENGINE_CLASS_ID_ALREADY_IN_USE", "MONTH", "Month"),
      loadingError(xml(month + month)))
    // A class with neither a classifier nor a name still fails, with some message.
    assertNotNull(loadingError(xml("""<DataClass id="UNKNOWN" name="x"/>""")))
    assertEquals(ClassificationEngineErrorMessageText("CLASSIFICATION_ENGINE_NOT_A_COLUMN_CLASSIFIER", "S", "java.lang.String"),
      loadingError(xml("""<DataClass id="S" name="s"><JavaClassifier className="java.lang.String"/></DataClass>""")))
    // An abstract class cannot be instantiated, so it is reported as a loading error.
    assertEquals(ClassificationEngineErrorMessageText("CLASSIFICATION_ENGINE_ERROR_LOADING_CLASSIFIER", "N", "java.util.AbstractList"),
      loadingError(xml("""<DataClass id="N" name="n"><JavaClassifier className="java.util.AbstractList"/></DataClass>""")))
    // a classifier of a module that is not on the class path (004_stan) leaves its class without classifier
    assertNull(loadingError(xml("""<DataClass id="P" name="p"><JavaClassifier className="no.such.Classifier"/></DataClass>""")))
    assertEquals(ClassificationEngineErrorMessageText("CLASSIFICATION_ENGINE_REQUIRED_ATTRIBUTE_MISSING", "I", "name"),
      loadingError(xml("""<DataClass id="I"/>""")))
    // XML that cannot be parsed also yields a message.
    assertNotNull(loadingError("<DataClasses"))
  }

  private def ClassificationEngineErrorMessageText(constant: String, args: AnyRef*): String =
    com.ibm.infosphere.classification.reference.ClassificationEngineErrorMessage.valueOf(constant).getMessage(args: _*)
}
