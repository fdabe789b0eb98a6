/*
 * Checks the bundled functions library. Each function and test name resolves to an implementation,
 * and functions carry the lower-cased name of their implementation's class. A non-normal execution
 * type goes with a precomputed implementation, every category id exists, and descriptions and
 * parameter names are already resolved from their % keys. The second test loads the raw definition
 * into an empty library twice and expects the second load to conflict on the repeated names.
 */
package com.ibm.infosphere.dataquality.ruleengine.functionslibrary

import com.ibm.infosphere.dataquality.exceptions.FunctionLibraryConflictException
import com.ibm.infosphere.dataquality.ruleengine.{PrecomputedFunction, PrecomputedTest}
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec.Executiontype
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class FunctionsLibraryTest {

  /** The bundled library names every function and test class, each reachable by its name. */
  @Test def defaultLibraryReachesEveryFunctionAndTestByName(): Unit = {
    val library = FunctionsLibrary.getDefault
    val functions = library.getFunctions.asScala
    val tests = library.getTests.asScala
    // These counts must be updated whenever the bundled definition adds or drops a function or a
    // test.
    assertEquals(58, functions.size)
    assertEquals(20, tests.size)
    val categoryIds = library.getCategories.asScala.map(_.getId).toSet
    for (f <- functions) {
      val impl = library.getFunctionImplementation(f.getName)
      assertEquals(impl.getClass.getSimpleName.toLowerCase, f.getName)
      // precomputed functions read values the caller mapped, the others compute on their parameters
      assertEquals(f.getName, f.getExecutionType != Executiontype.NORMAL, impl.isInstanceOf[PrecomputedFunction])
      assertTrue(f.getName, categoryIds.contains(f.getCategoryID))
      // %keys are resolved through FunctionsDefinition.properties
      assertFalse(f.getName, f.getDescription.startsWith("%"))
      // Every parameter needs a resolved name and a declared type.
      f.getParameter.asScala.foreach(p => assertFalse(f.getName, p.getName.startsWith("%") || p.getType == null))
    }
    for (t <- tests) {
      val impl = library.getTestImplementation(t.getName)
      assertEquals(t.getName, t.getExecutionType != Executiontype.NORMAL, impl.isInstanceOf[PrecomputedTest])
      // Every test declares exactly two operand entries.
      assertEquals(t.getName, 2, t.getTestOperand.size)
      assertTrue(t.getName, categoryIds.contains(t.getCategoryID))
    }
    // The name is given in upper case. STANDARDIZE needs avg and then stddev, the two values that
    // the rule engine test maps for standardize.
    assertEquals(Seq("avg", "stddev"), library.getFunction("STANDARDIZE").getRequiredAggregation.asScala.map(_.getName))
    assertEquals("String functions", library.getCategory("string").getName)
  }

  /** Loading a definition a second time repeats its names, which the library refuses. */
  @Test(expected = classOf[FunctionLibraryConflictException])
  def loadingTheSameNamesTwiceConflicts(): Unit = {
    val library = new FunctionsLibrary()
    // Being a def, xml opens a fresh resource stream for each of the two loads.
    def xml = getClass.getClassLoader.getResourceAsStream(FunctionsLibrary.FUNCTIONS_DEFINITION_FILE)
    library.load(xml, null)
    // A library loaded this way keeps the raw % key instead of the resolved description.
    assertEquals("%function.abs.description", library.getFunction("abs").getDescription)
    library.load(xml, null)
  }
}
