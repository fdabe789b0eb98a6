/*
 * Runs the pattern classes through the classification engine's column analysis. First, every class
 * named must be among the matches of its own example value. Then a five-value column of town names
 * must be inferred as CITY.
 */
package com.ibm.infosphere.classification.stan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.ibm.infosphere.classification.DataClassificationEngine;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration.AnalysisMode;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataClass;
import com.ibm.infosphere.columnanalysis.InferredTypeEngine;

/**
 * The pattern classifiers as the classification engine uses them, wired in DataClasses.xml.
 */
public class PatternClassifiersEngineTest {

	@Test
	public void columnAnalysisFindsThePatternClasses() throws Exception {
		DataClassificationEngine engine = new DataClassificationEngine();
		// each class matches its own example
		ColumnAnalyzer examples = new ColumnAnalyzer(null, AnalysisMode.IN_MEMORY_MODE, engine, new InferredTypeEngine());
		for (String id : new String[] { "FIRST_NAME_PATTERN", "LAST_NAME", "PERSON_NAME_PATTERN", "ORGANIZATION_NAME", "ADDRESS", "CITY", "AREA" }) {
			Set<String> matched = new HashSet<String>();
			// Each value is analysed with a count of 1, and the codes of all matching classes are
			// gathered, so a failure message lists what matched instead.
			for (DataClass dataClass : examples.analyzeValue(engine.getDataClass(id).getExample(), 1).getMatchingDataClasses()) {
				matched.add(dataClass.getClassCode());
			}
			assertTrue(id + " " + matched, matched.contains(id));
		}
		// a small column of cities, one not in the city table
		ColumnAnalyzer column = new ColumnAnalyzer(new ColumnMetaData("TOWN"), AnalysisMode.IN_MEMORY_MODE, engine, new InferredTypeEngine());
		for (String city : new String[] { "New York", "Boston", "St. Louis", "Paris", "Springfield" }) {
			column.analyzeValue(city, 1);
		}
		// The inferred class exists only once the summary is computed after all values are fed,
		// and CITY must still win though one value misses the city table.
		column.computeSummary();
		assertEquals("CITY", column.getInferredDataClass().getClassCode());
	}
}
