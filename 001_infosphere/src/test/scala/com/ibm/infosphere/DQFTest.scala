package com.ibm.infosphere

import org.junit.Assert.assertEquals
import org.junit.Test

class DQFTest {

  /** The version comes from the filtered DQFVersion.properties, without the -SNAPSHOT suffix. */
  @Test def versionIsThePomVersionWithoutSnapshot(): Unit = {
    val pomVersion = System.getProperty("project.version", "1.0.0-SNAPSHOT")
    assertEquals(pomVersion.replace("-SNAPSHOT", ""), DQF.getVersion)
  }
}
