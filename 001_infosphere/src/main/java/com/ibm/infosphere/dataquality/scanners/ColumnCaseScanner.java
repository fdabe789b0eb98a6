package com.ibm.infosphere.dataquality.scanners;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.ColumnCaseEnum;
import com.ibm.infosphere.dataquality.ColumnValueQualityScanner;
import com.ibm.infosphere.dataquality.Precomputation;
import com.ibm.infosphere.dataquality.ValueQualityProblemOccurrence;
import com.ibm.infosphere.dataquality.constraints.ColumnCaseConstraint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data quality scanner for the data quality problem {@value #PROBLEM_CODE}, which occurs when a column has values in different cases, for some columns these may not be acceptable.
 *
 */
public class ColumnCaseScanner extends ColumnValueQualityScanner {

	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = 3151231205L;

	/**
	 * The data quality problem code assigned to the {@value #PROBLEM_CODE} code by this scanner.
	 */
	public static final String PROBLEM_CODE = "CaseViolation";
	
	/**
	 * The set of searched data quality problem types.
	 */
	private final static Set<String> SEARCHED_PROBLEMS = new HashSet<String>();
	
	static {
		SEARCHED_PROBLEMS.add(PROBLEM_CODE);
	}
	
	/**
	 * The data confidence (default 1.0).
	 */
	private double confidence = 1.0;
	
	/**
	 * The column's case constraint.
	 */
	private ColumnCaseConstraint columnCaseConstraint;
	
	/**
	 * Constructs a new ColumnCaseScanner.
	 */
	public ColumnCaseScanner() {
		super();
	}

	/**
	 * @see com.ibm.infosphere.dataquality.QualityScanner#setColumnMetaData(com.ibm.infosphere.columnanalysis.ColumnMetaData)
	 */
	@Override
	public void setColumnMetaData(ColumnMetaData columnMetaData) {
		super.setColumnMetaData(columnMetaData);
		// An explicit case constraint on the column takes priority over any inferred case.
		columnCaseConstraint = (ColumnCaseConstraint) columnMetaData.findColumnConstraint(ColumnCaseConstraint.class);
		
		// If column constraint is not found, look for the inferred case in the column analysis associated to the
		// given column.
		if (columnCaseConstraint == null) {
			// This fallback applies only without an explicit constraint. With no analysis results
			// or no inferred case, the constraint stays null and no pass is run.
			ColumnAnalysisResults columnAnalysisResults = getColumnMetaData().getColumnAnalysisResults();
			if(columnAnalysisResults != null) {
				// The scanner's threshold is handed to the inference, so changing it can change
				// which constraint gets built.
				ColumnCaseEnum caseName = columnAnalysisResults.getInferredCase(getThreshold());
				if (caseName != null) {
					columnCaseConstraint = new ColumnCaseConstraint(caseName);
				}
			}
		}
	}
	
	/**
	 * @see com.ibm.infosphere.dataquality.ColumnValueQualityScanner#getNumberOfRequiredPasses()
	 */
	@Override
	protected int getNumberOfRequiredPasses() {
		// If there is a column constraint for case, and it is one of the
		// expected enum types, do one pass to evaluate the values against the
		// constraint, otherwise there is no point in performing the analysis
		if (columnCaseConstraint != null && columnCaseConstraint.getType() != ColumnCaseEnum.AnyCase) {
			return 1;
		} else {
			return 0;
		}
	}
	
	
	/**
	 * @see com.ibm.infosphere.dataquality.QualityScanner#getRequiredValueProperties(com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration, int)
	 */
	@Override
	public ColumnAnalysisConfiguration getRequiredValueProperties(ColumnAnalysisConfiguration config, int passNumber) {
		// The ColumnCaseScanner has no specific need related to ColumnAnalysisConfiguration,
		// since it is using its own column metadata constraints.
		return config;
	}
	
	/**
	 * @see com.ibm.infosphere.dataquality.QualityScanner#getSearchedDataQualityProblemTypes()
	 */
	@Override
	protected Set<String> getSearchedDataQualityProblemTypes() {
		return SEARCHED_PROBLEMS;
	}
	
	/**
	 * @see com.ibm.infosphere.dataquality.QualityScanner#getRequiredPrecomputations()
	 */
	@Override
	protected List<Precomputation> getRequiredPrecomputations() {
		return super.getRequiredPrecomputations();
	}

	/**
	 * @return the confidence of the scanner.
	 */
	double getConfidence() {
		// The field is never reassigned, so every case violation is reported with confidence 1.0.
		return confidence;
	}
	
	/**
	 * @see com.ibm.infosphere.dataquality.QualityScanner#analyzeValue(java.lang.Object, com.ibm.infosphere.columnanalysis.ValueProperties, java.util.List, int)
	 */
	@Override
	public List<ValueQualityProblemOccurrence> analyzeValue(
			Object value, ValueProperties valueProperties,
			List<ValueQualityProblemOccurrence> identifiedProblems, int passNumber) {
		// Only pass 1 does work; any other pass returns the list unchanged.
		if (passNumber == 1) {
			if (columnCaseConstraint != null) {
				// Null values never raise a case violation here.
				if (value != null) {
					// Values are checked in their toString() form, so non-string values are tested
					// too.
					if (!columnCaseConstraint.isValid(value.toString())) {
						// The list is created only when a problem is found, so clean values keep
						// returning whatever was passed in, possibly null.
						if (identifiedProblems == null)
							identifiedProblems = new ArrayList<ValueQualityProblemOccurrence>();

						identifiedProblems
								.add(new ValueQualityProblemOccurrence(
										PROBLEM_CODE, getConfidence(),
										columnCaseConstraint.invalidExplanation()));
					}
				}
			}
		}
		return identifiedProblems;
	}
}
