package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.dataquality.QualityScanner;
import com.ibm.infosphere.dataquality.RowQualityResult;
import com.ibm.infosphere.dataquality.RowQualityScanner;
import com.ibm.infosphere.dataquality.ValueQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.correlations.CorrelationMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This data quality scanner identifies possible correlations between any pair
 * of scannable columns of the data set. It uses linear regression on paired
 * samples of values of the two columns, and compute the correlation matrix via
 * classical DB statistics formula. Unlike other column quality scanners, the
 * impact in the data profile is not individual values, but the column as a whole.
 * 
 */
public class CorrelationsScanner extends RowQualityScanner {

	/**
	 * the logger for the CorrelationsScanner class
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(CorrelationsScanner.class);
	
	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = 3151818193114L;

	/**
	 * The data quality problem code assigned to suspect correlated values.
	 */
	public static final String PROBLEM_CODE = "SuspectCorrelatedValue";

	/**
	 * The set of searched data quality problem types.
	 */
	private final static Set<String> SEARCHED_PROBLEMS = new HashSet<String>();

	static {
		SEARCHED_PROBLEMS.add(PROBLEM_CODE);
	}

	/**
	 * Correlation matrix to compute linear regression.
	 */
	private CorrelationMatrix corrMatrix;

	/**
	 * The column names, taken from the column metadata.
	 */
	private String[] columnNames;

	/**
	 * Map of column y correlated with column x>y. Null until the summary of
	 * pass 1 has been computed.
	 */
	Map<Integer, List<Integer>> corrMap;

	/**
	 * Scanner needs two passes to compute correlation matrix then outliers in
	 * pairs
	 */
	@Override
	protected int getNumberOfRequiredPasses() {
		// Pass 1 accumulates rows into the matrix; pass 2 checks each row against the column pairs
		// summarised after pass 1.
		return 2;
	}

	/**
	 * Only one type of value quality issue is identified.
	 * 
	 * @see com.ibm.infosphere.dataquality.QualityScanner#getSearchedDataQualityProblemTypes()
	 */
	@Override
	protected Set<String> getSearchedDataQualityProblemTypes() {
		return SEARCHED_PROBLEMS;
	}

	/**
	 * Analysis of the row cross columns.
	 * 
	 * @see com.ibm.infosphere.dataquality.RowQualityScanner#analyzeRow(java.lang.Object[]
	 *      , com.ibm.infosphere.dataquality.RowQualityResult, int)
	 */
	@Override
	public RowQualityResult analyzeRow(Object[] values, RowQualityResult result,
			int passNumber) {
		// Rows with fewer than two values are ignored in both passes and never feed the matrix.
		if (values.length < 2) {
			// If we have only one value, it is the same or different, but we
			// cannot
			// analyze any relationship to identify anything to do here.
			return result;
		}
		switch (passNumber) {
		case 1:
			// Matrix size and column names come from the first row seen. Later rows must have the
			// same width and column order as getColumnsMetaData().
			if (corrMatrix == null) {
				// Create matrix and column names on first call only
				ColumnMetaData[] metadata = getColumnsMetaData();
				corrMatrix = new CorrelationMatrix(values.length, metadata);
				columnNames = new String[values.length];
				for (int i = 0; i < values.length; i++) {
					columnNames[i] = metadata[i].getName();
				}
			}
			corrMatrix.addRow(values);
			break;
		case 2:
			// If computeSummary(1) was not called before pass 2, it runs on the first pass-2 row.
			if (corrMap == null) {
				// Compute summary for correlations based on matrix from pass 1.
				computeSummary(1);
			}
			// Compute the confidence of the relationship (linear regression).
			for (int x : corrMap.keySet()) {
				// Each key x is the higher index of a correlated pair and each listed y is lower,
				// so every pair is tested once per row.
				Object valX = values[x]; // only proceed if x is not null
				if (valX != null) {
					// continue if x not null
					for (int y : corrMap.get(x)) {
						Object valY = values[y];
						if (valY != null) {
							// Only pairs where both values are non-null are scored.
							double confidence = corrMatrix.outlierProbability(
									x, y, valX, valY);
							// The same threshold decides correlation strength in pass 1 and flags
							// outliers here, but here it is inclusive (>=).
							if (confidence >= getThreshold()) {
								// Record problem found for each column
								if (result == null) {
									result = new RowQualityResult();
								}
								String explanation = corrMatrix
										.outlierExplanation(x, y,
												columnNames[x], columnNames[y],
												valX, valY);
		                                // The logged figure is 1 - confidence, not the confidence
		                                // itself.
		                                LOGGER.debug("outlier detected for (" +
		                                columnNames[x] + "=" + valX + "," + columnNames[y] + "=" + valY +
		                                ") with " + (1.0 - confidence) + " in " + explanation);
								// Both columns of the pair get an occurrence with the same
								// confidence and explanation.
								List<ValueQualityProblemOccurrence> problems = new ArrayList<ValueQualityProblemOccurrence>();
								problems.add(new ValueQualityProblemOccurrence(
										PROBLEM_CODE, confidence, explanation));
								result.addDetectedProblemsForColumn(
										columnNames[x], problems);
								problems.clear();
								problems.add(new ValueQualityProblemOccurrence(
										PROBLEM_CODE, confidence, explanation));
								result.addDetectedProblemsForColumn(
										columnNames[y], problems);
							}
						}
					}
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Once pass1 is completed, compute summary from correlation matrix.
	 */
	@Override
	public void computeSummary(int passNumber) {
		switch (passNumber) {
		case 1:
			if (corrMatrix != null) {
				// The matrix summary must be computed before any correlation is read from it.
				corrMatrix.computeSummary(getThreshold());

				// The map is built only once; later calls with pass 1 recompute the matrix summary
				// but keep the existing map.
				if (corrMap == null) {
					// Create summary of correlated columns if not created
					// already
					corrMap = new HashMap<Integer, List<Integer>>();
					// Only the lower triangle is visited. For example, 3 columns give the pairs
					// (1,0), (2,0) and (2,1), so column 0 is never a key.
					for (int x = 1; x < columnNames.length; x++) {
						for (int y = 0; y < x; y++) {
							// Record the two columns are correlated if
							// correlation value is greater than threshold
							if (Math.abs(corrMatrix.getCorrelation(x, y)) > getThreshold()) {
								LOGGER.debug("found correlated columns: "+
										corrMatrix.getFormula(x, y, columnNames[x], columnNames[y], false));
								if (corrMap.containsKey(x)) {
									corrMap.get(x).add(y);
								} else {
									List<Integer> ylist = new ArrayList<Integer>();
									ylist.add(y);
									corrMap.put(x, ylist);
								}
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * This class has to do something in case of multiple thread merge, i.e. in
	 * parallel execution. Otherwise the matrix is lost and correlations can not
	 * be computed.
	 * 
	 * @see com.ibm.infosphere.dataquality.QualityScanner#merge()
	 */
	@Override
	public void merge(QualityScanner otherQualityScanner, int passNumber) {
		// Only pass-1 state is merged; other pass numbers are ignored, so merging must finish
		// before computeSummary(1) builds the map.
		switch (passNumber) {
		case 1:
			// Check that the given otherScanner is of the correct type
			if (otherQualityScanner instanceof CorrelationsScanner) {
				CorrelationsScanner otherScanner = (CorrelationsScanner) otherQualityScanner;
				// Merge now, if not null, or just keep
				if (corrMatrix == null) {
					// With no local matrix yet, the other scanner's matrix and names are taken
					// over by reference.
					columnNames = otherScanner.columnNames;
					corrMatrix = otherScanner.corrMatrix;
				} else if (otherScanner.corrMatrix != null) {
					// Both scanners must have seen rows of the same width; this is checked only
					// when assertions are enabled.
					assert columnNames.length == otherScanner.columnNames.length;
					corrMatrix.merge(otherScanner.corrMatrix);
				}
			} else {
				throw new IllegalArgumentException(
						"CorrelationsScanner.merge(otherQualityScanner) has been called on a scanner of wrong type");
			}
			break;
		}
	}

	/**
	 * Returns the correlation factor for the two columns, parameters ranging
	 * **and including** 0 to number of columns of this data set.
	 * 
	 * @param x
	 *            number of first column in the correlation matrix
	 * 
	 * @param y
	 *            number of second column in the correlation matrix
	 */
	public double getCorrelation(int x, int y) {
		// Valid indices run from 0 to columnNames.length - 1. Out-of-range indices, or no matrix
		// yet, give 0.0 instead of throwing.
		if (corrMatrix != null && x >= 0 && x < columnNames.length && y >= 0
				&& y < columnNames.length)
			return corrMatrix.getCorrelation(x, y);
		return 0.0;
	}

	/**
	 * Returns the correlation factor for the two columns with the associated
	 * formula, parameters ranging **and including** 0 to number of columns of
	 * this data set.
	 * 
	 * @param x
	 *            number of first column in the correlation matrix
	 * 
	 * @param y
	 *            number of second column in the correlation matrix
	 */
	public String getCorrelationAsString(int x, int y) {
		// Out-of-range indices, or no matrix yet, give an empty string.
		if (corrMatrix != null && x >= 0 && x < columnNames.length && y >= 0
				&& y < columnNames.length)
			return corrMatrix.getFormula(x, y, columnNames[x], columnNames[y],
					false);
		return "";
	}

	/**
	 * Returns very detailed information about the correlation factor for the
	 * two columns, parameters ranging **and including** 0 to number of columns
	 * of this data set.
	 * 
	 * @param x
	 *            number of first column in the correlation matrix
	 * 
	 * @param y
	 *            number of second column in the correlation matrix
	 */
	public String getCorrelationDetails(int x, int y) {
		if (corrMatrix != null && x >= 0 && x < columnNames.length && y >= 0
				&& y < columnNames.length)
			return corrMatrix.getFormula(x, y, columnNames[x], columnNames[y],
					true);
		return "";
	}

	/**
	 * Returns the list of columns correlated with the given column, following
	 * the same ordering of columns. Null or default values can indicate no
	 * correlation.
	 * 
	 * @param columnNumber
	 *            the number of the column to check correlations on.
	 * @return the correlated columns with the given columnNumber or null if none.
	 */
	public List<Integer> getCorrelatedColumns(int columnNumber) {
		// Column 0 is excluded because it only ever appears as a correlated y, never as a key. The
		// result is also null before the pass-1 summary or when nothing correlates with the
		// column.
		if (corrMap != null && columnNumber >= 1
				&& columnNumber < columnNames.length)
			return corrMap.get(columnNumber);
		return null;
	}
}
