/*
 * Checks column profiling, from single columns to whole tables. analyze feeds values to a
 * ColumnAnalyzer and summarizes them. Results are also merged across partial runs, round-tripped
 * through JSON and cleared. The tests further cover numeric histograms, inferred types and
 * formats, and comparing columns by MinHash signature and domain fingerprint.
 */
package com.ibm.infosphere.columnanalysis

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode
import com.ibm.infosphere.columnanalysis.DataType.DataTypeEnum
import com.ibm.infosphere.columnanalysis.domainfingerprints.DomainFingerPrint
import org.apache.wink.json4j.JSONObject
import org.junit.Assert._
import org.junit.Test

import java.math.BigDecimal

class ColumnAnalysisTest {

  /** Analyzes the values as a caller does, the analyzer given the column's metadata. */
  private def analyze(name: String, values: Seq[AnyRef], mode: AnalysisMode = AnalysisMode.IN_MEMORY_MODE): ColumnAnalyzer = {
    val md = new ColumnMetaData(name)
    val analyzer = new ColumnAnalyzer(md, mode)
    values.foreach(analyzer.analyzeValue(_, 1L))
    analyzer.computeSummary()
    analyzer
  }

  @Test def profilesOneColumn(): Unit = {
    // Seven values including one null. The distinct values are 12.50, 7.25, 300.00, 45.10 and
    // 1,250.75, which makes 5. The four that occur once are unique. "1,250.75" is read as 1250.75,
    // giving the maximum, precision 6 and scale 2.
    val a = analyze("order_total", Seq("12.50", "7.25", "300.00", "7.25", null, "45.10", "1,250.75"))
    assertEquals(7, a.getTotalNumberOfValues)
    assertEquals(1, a.getNumberOfNullValues)
    assertEquals(5, a.getNumberOfDistinctValues)
    assertEquals(4, a.getNumberOfUniqueValues)
    assertEquals(0, new BigDecimal("7.25").compareTo(a.getMinNumber))
    assertEquals(0, new BigDecimal("1250.75").compareTo(a.getMaxNumber))
    assertEquals(DataTypeEnum.DECIMAL, a.getInferredDataType.getDataTypeEnum)
    assertEquals(2, a.getInferredDataType.getScale)
    assertEquals(6, a.getInferredDataType.getPrecision)
    // 12.50 and 45.10 share the format 99.99, while 7.25 has another format.
    assertEquals(2, a.getFormatDistribution.getFrequency("99.99"))
    // Six, because the null is not a number.
    assertEquals(6, a.getNumericStatistics.getN)
    assertNotNull(a.getMinHashSignature)
    assertEquals("QUANTITY", a.getInferredDataClass.getClassCode)
    // JSON round trip
    val copy = new ColumnAnalyzer()
    copy.fromJSON(a.toJSON)
    assertEquals(a.getTotalNumberOfValues, copy.getTotalNumberOfValues)
    assertEquals(a.getInferredDataType, copy.getInferredDataType)
    assertEquals(a.getMaxNumber, copy.getMaxNumber)
    assertEquals(a.getNumericStatistics, copy.getNumericStatistics)
    a.clear()
    assertEquals(0, a.getTotalNumberOfValues)
    assertNull(a.getMaxNumber)
  }

  @Test def configurationDecidesWhatIsComputed(): Unit = {
    // Batch mode keeps no values; a configuration with everything off still infers nothing else
    val batch = analyze("code", Seq("A1", "B2", "A1"), AnalysisMode.BATCH_MODE)
    assertNull(batch.getValues)
    assertEquals(3, batch.getTotalNumberOfValues)
    // false turns everything off and only the type distribution is enabled. The first argument is
    // null.
    val typesOnly = new ColumnAnalyzer(new ColumnAnalysisConfiguration(AnalysisMode.IN_MEMORY_MODE, false)
      .enableDataTypeDistribution(null, ColumnAnalysisConfiguration.defaultDataTypeConfidenceThreshold))
    Seq("1", "2", "x").foreach(typesOnly.analyzeValue(_, 1L))
    typesOnly.computeSummary()
    // A mix of two numbers and one string is inferred as STRING.
    assertEquals(DataTypeEnum.STRING, typesOnly.getInferredDataType.getDataTypeEnum)
    assertNull(typesOnly.getDataClassDistribution)
    assertNull(typesOnly.getFormatDistribution)
    assertNull(typesOnly.getMinHashSignature)
  }

  @Test def profilesATable(): Unit = {
    val columns = Array(new ColumnMetaData("id"), new ColumnMetaData("email"), new ColumnMetaData("card"))
    val dsa = new DataSetAnalyzer(columns)
    Seq(Array[AnyRef]("1", "ann@example.com", "4111 1111 1111 1111"),
      Array[AnyRef]("2", "bob@example.org", "4012888888881881"),
      Array[AnyRef]("3", "carl@example.net", "4222222222222")).foreach(dsa.analyzeRow)
    // Only the column summaries are computed, so no quality analyzer exists afterwards.
    dsa.computeSummaryOnly()
    assertEquals(3, dsa.getNumberOfRows)
    assertNull(dsa.getDataQualityAnalyzer)
    // Results are also reachable through the column metadata passed in.
    assertEquals("EMAIL", columns(1).getColumnAnalysisResults.getInferredDataClass.getClassCode)
    assertEquals("VISA", dsa.getColumnAnalyzer("card").getInferredDataClass.getClassCode)
    // Only the id column is numeric.
    assertEquals(1, dsa.getLogicalTypesDiscreteDistribution.getFrequency(DataType.LogicalTypeEnum.NUMERIC))
    val json = dsa.toJSON
    assertEquals(3L, json.getLong("nbRows"))
    assertEquals("card", json.getJSONArray("columnResults").getJSONObject(2).getString("columnName"))
  }

  @Test def mergesPartialResults(): Unit = {
    val part1 = analyze("qty", Seq("1", "9", "9"))
    val part2 = analyze("qty", Seq("20", "5", null))
    // The aggregate starts from part1, and part2 is merged in. Values 1, 9, 9, 20, 5 and a null
    // give 6 in total, one null, a minimum of 1, a maximum of 20 and N=5, all fitting INT8.
    val merged = new AggregatedColumnAnalysisResults(java.util.Arrays.asList[ColumnAnalysisResults](part1))
    merged.merge(part2)
    merged.computeSummary(new ColumnMetaData("qty"), new ColumnAnalysisConfiguration())
    assertEquals(6, merged.getTotalNumberOfValues)
    assertEquals(1, merged.getNumberOfNullValues)
    assertEquals(0, BigDecimal.ONE.compareTo(merged.getMinNumber))
    assertEquals(0, new BigDecimal(20).compareTo(merged.getMaxNumber))
    assertEquals(DataTypeEnum.INT8, merged.getInferredDataType.getDataTypeEnum)
    assertEquals(5, merged.getNumericStatistics.getN)
    assertEquals(2, merged.getMaximumDistinctValueFrequency) // "9", a value new to the aggregate
    assertEquals(6, merged.getDataClassDistribution.getSumOfFrequencies) // the null is UNKNOWN
  }

  /** Merged halves count distinct and unique values as the whole column does: an empty value is neither */
  @Test def mergedHalvesSkipEmptyValues(): Unit = {
    // The distinct values are a, b, c, d and e, which makes 5; the empty value is not counted. The
    // unique values are b, c and d, which makes 3.
    val values = Seq("a", "b", "a", "", "c", "d", "e", "e")
    val whole = analyze("c", values)
    val merged = new AggregatedColumnAnalysisResults
    // The halves are a, b, a, "" and c, d, e, e.
    Seq(values.take(4), values.drop(4)).foreach(half => merged.merge(analyze("c", half)))
    assertEquals((5L, 3L), (whole.getNumberOfDistinctValues, whole.getNumberOfUniqueValues))
    assertEquals((5L, 3L), (merged.getNumberOfDistinctValues, merged.getNumberOfUniqueValues))
  }

  /** Merging leaves the merged results as they were, so the same merge again gives the same figures */
  @Test def mergeLeavesItsInputsUnchanged(): Unit = {
    val parts = Seq(analyze("c", Seq("x", "x", "y")), analyze("c", Seq("x", "z")))
    // A def, so each call builds a fresh aggregate from the same parts. x occurs 3 times over both
    // parts, and any change to the parts would alter the second result.
    def merged = { val m = new AggregatedColumnAnalysisResults; parts.foreach(m.merge); m.getMaximumDistinctValueFrequency }
    assertEquals(Seq(3L, 3L), Seq(merged, merged))
  }

  /** Merged bins never overlap, and neither a merge nor a clone shares bins with its source */
  @Test def numericDistributionsMergeAndCloneIntoBinsOfTheirOwn(): Unit = {
    // Each bin starts with a count of 1 and its mean at its minimum, and the bin limit is 10.
    def dist(bins: (Double, Double)*) = {
      val d = new NumericDistribution(10)
      d.fromJSON(new JSONObject(bins.map { case (min, max) => s"""{"min":$min,"mean":$min,"max":$max,"count":1}""" }
        .mkString("""{"bins":[""", ",", """],"stats":{"count":0}}""")))
      d
    }
    def bins(d: NumericDistribution) = d.getBins.toArray.toSeq.map { case b: NumericDistribution.Bin => (b.getMin, b.getMax, b.getCount) }
    val other = dist((0.5, 2.5), (2.8, 4))
    val merged = dist((0, 1), (2, 3), (5, 10))
    // The bins 0–1, 0.5–2.5, 2–3 and 2.8–4 overlap in a chain, so they become one 0–4 bin with a
    // count of 4. The 5–10 bin keeps its count of 1.
    merged.merge(other)
    assertEquals(Seq((0.0, 4.0, 4L), (5.0, 10.0, 1L)), bins(merged))
    val copy = merged.clone.asInstanceOf[NumericDistribution]
    // 7 falls in the copy's 5–10 bin and 1 in the original's 0–4 bin. Each change shows only on
    // its own side.
    copy.addValue(7)
    merged.addValue(1)
    assertEquals(Seq((0.0, 4.0, 5L), (5.0, 10.0, 1L)), bins(merged))
    assertEquals(Seq((0.0, 4.0, 4L), (5.0, 10.0, 2L)), bins(copy))
    val fromOther = new NumericDistribution(10)
    fromOther.merge(other)
    // Changing the source after the merge must leave fromOther as it was.
    other.addValue(1)
    assertEquals(Seq((0.5, 2.5, 1L), (2.8, 4.0, 1L)), bins(fromOther))
  }

  /** Values kept by clear(true) are counted afresh: distinct, unique and in the signature */
  @Test def clearKeepingValuesCountsThemAfresh(): Unit = {
    val a = analyze("city", Seq("Paris", "Rome", "Oslo"))
    a.clear(true)
    // After the kept values are cleared, Paris, Paris, Rome give 2 distinct values, with only Rome
    // unique.
    Seq("Paris", "Paris", "Rome").foreach(a.analyzeValue(_, 1L))
    a.computeSummary()
    assertEquals((2L, 1L), (a.getNumberOfDistinctValues, a.getNumberOfUniqueValues))
    // A similarity of 1 against {Rome, Paris} shows that Oslo is no longer in the signature.
    assertEquals(1.0, a.getMinHashSignature.getSimilarity(analyze("town", Seq("Rome", "Paris")).getMinHashSignature), 1e-9)
  }

  /** A trimmed format distribution that covers the non-null values is kept, whatever the nulls */
  @Test def formatsCoverTheNonNullValues(): Unit = {
    val a = new ColumnAnalyzer(new ColumnMetaData("code"),
      new ColumnAnalysisConfiguration(AnalysisMode.IN_MEMORY_MODE, false).enableFormatDistribution(2, 0.0))
    (Seq.fill(10)(null) ++ Seq.fill(50)("7") ++ Seq.fill(50)("X") ++ Seq("XY", "XYZ", "X7")).foreach(a.analyzeValue(_, 1L))
    assertNotNull(a.getFormatDistribution)
    assertEquals(2, a.getFormatDistribution.size)
  }

  @Test def columnMetaDataRoundTripKeepsResults(): Unit = {
    val prices = analyze("price", (1 to 30).map(i => (i * 3).toString))
    val md = prices.getColumnMetaData
    val copy = new ColumnMetaData()
    // Going through the JSON text also exercises parsing.
    copy.fromJSON(new JSONObject(md.toJSON.toString))
    val results = copy.getColumnAnalysisResults
    // The deserialized results are a plain results object, not an analyzer.
    assertTrue(results.isInstanceOf[SimpleColumnAnalysisResults])
    assertEquals("price", copy.getName)
    assertEquals(30, results.getTotalNumberOfValues)
    assertEquals(prices.getInferredDataType, results.getInferredDataType)
    // the histogram keeps its bin limit (not the number of keys of its JSON object)
    assertEquals(ColumnAnalysisConfiguration.defaultMaxNumberOfBins, results.getNumericStatistics.getMaxNumberOfBins)
    assertEquals(prices.getNumericStatistics.getNumberOfBins, results.getNumericStatistics.getNumberOfBins)
    // value ranges decide whether two columns can share values
    val small = analyze("small", (1 to 30).map(_.toString)).getColumnMetaData
    val big = analyze("big", (1000 to 1030).map(_.toString)).getColumnMetaData
    // The copy covers 3 to 90 and overlaps small's 1 to 30. small and big's 1000 to 1030 do not
    // overlap at all.
    assertTrue(copy.canHaveCommonValuesWith(small, 0.1))
    assertFalse(small.canHaveCommonValuesWith(big, 0.1))
  }

  /** An empty whitelist of problem types to search (none searched) is kept by a JSON round trip */
  @Test def emptyWhitelistSurvivesARoundTrip(): Unit = {
    val md = new ColumnMetaData("code")
    // An empty set, unlike no set, means every problem type is ignored.
    md.setQualityProblemTypesToSearch(new java.util.HashSet[String]())
    val copy = new ColumnMetaData()
    copy.fromJSON(new JSONObject(md.toJSON.toString))
    assertTrue(copy.isQualityProblemTypeIgnored("FormatViolation"))
  }

  @Test def infersTypes(): Unit = {
    val engine = new InferredTypeEngine()
    // The value properties receive the inferred format, which is checked when one is expected.
    def check(value: AnyRef, expected: DataTypeEnum, format: String = null): Unit = {
      val vp = new ValueProperties()
      assertEquals(String.valueOf(value), expected, engine.computeInferredType(value, vp).getDataTypeEnum)
      if (format != null) assertEquals(String.valueOf(value), format, vp.getFormat)
    }
    check("100", DataTypeEnum.INT8)
    // Each case just exceeds the range before it: 200 is above 127, 40000 above 32767, 5000000000
    // above the int range, and 24 digits above the long range.
    check("200", DataTypeEnum.INT16)
    check("40000", DataTypeEnum.INT32)
    check("5000000000", DataTypeEnum.INT64)
    check("123456789012345678901234", DataTypeEnum.DECIMAL)
    check(Integer.valueOf(7), DataTypeEnum.INT8)
    // A comma as the decimal mark with a point for grouping.
    check("1.234,5", DataTypeEnum.DECIMAL)
    check("abc", DataTypeEnum.STRING)
    check("20200131", DataTypeEnum.INT32) // all digits: a number, not a date
    check("2020-01-31", DataTypeEnum.DATE, "%yyyy-%mm-%dd")
    check("2020/01/31", DataTypeEnum.DATE, "%yyyy/%mm/%dd")
    check("31.01.2020", DataTypeEnum.DATE, "%dd.%mm.%yyyy")
    check("12/31/99", DataTypeEnum.DATE, "%mm/%dd/%yy")
    check("2020-02-30", DataTypeEnum.STRING) // no such day
    check("23:59:58", DataTypeEnum.TIME, "%hh:%nn:%ss")
    check("24:00:00", DataTypeEnum.STRING)
    check("2020-01-31 10:20:30", DataTypeEnum.TIMESTAMP, "%yyyy-%mm-%dd %hh:%nn:%ss")
    // A lowercase t is accepted, but the format records an uppercase T.
    check("2020-01-31t10:20:30", DataTypeEnum.TIMESTAMP, "%yyyy-%mm-%ddT%hh:%nn:%ss")
    check("2020-01-31-10.20.30.123456", DataTypeEnum.TIMESTAMP, "%yyyy-%mm-%dd-%hh.%nn.%ss.6")
    check(new java.sql.Date(0L), DataTypeEnum.DATE)
    // The expected pair for 0.005 is precision 4 and scale 3. Trailing zeros are not counted in
    // the scale, so 100.00 has scale 0.
    val decimal = engine.computeInferredType("0.005")
    assertEquals((4, 3), (decimal.getPrecision, decimal.getScale))
    assertEquals(0, engine.computeInferredType("100.00").getScale)
  }

  @Test def comparesColumns(): Unit = {
    val cities = Seq("Paris", "London", "Berlin", "Madrid", "Rome", "Vienna", "Prague", "Lisbon")
    val a = analyze("city", cities)
    // The same eight names in reverse order, so the signatures are identical.
    val b = analyze("town", cities.reverse)
    // The amounts run from 1.5 to 12.0 and share no values with the city names.
    val c = analyze("amount", (1 to 8).map(i => (i * 1.5).toString))
    assertEquals(1.0, a.getMinHashSignature.getSimilarity(b.getMinHashSignature), 1e-9)
    assertTrue(a.getMinHashSignature.getSimilarity(c.getMinHashSignature) < 0.2)
    val fa = new DomainFingerPrint(a)
    assertEquals(1.0, fa.getSimilarity(new DomainFingerPrint(b)), 1e-9)
    assertTrue(fa.getSimilarity(new DomainFingerPrint(c)) < 0.5)
  }
}
