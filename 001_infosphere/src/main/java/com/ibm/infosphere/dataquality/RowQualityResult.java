package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class that records data quality problems observed in the values of a row.
 * Named "...Result" for consistency with other quality analyzer result classes,
 * even though some instances of this class will not have any problems detected,
 * but will only record a data quality score.
 */

public class RowQualityResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Created on first use. Keys are compared case-insensitively once it exists.
     */
    private Map<String, List<QualityProblemOccurrence>> problemsDetectedByColumn; // List
                                                                                  // of
                                                                                  // problem
                                                                                  // occurrences
                                                                                  // in
                                                                                  // the
                                                                                  // values
                                                                                  // of
                                                                                  // a
                                                                                  // row,
                                                                                  // by
                                                                                  // column
    private Set<RowQualityProblemOccurrence> problemsDetectedForRow; // Set of
                                                                     // detected
                                                                     // quality
                                                                     // problems
                                                                     // that
                                                                     // involve
                                                                     // relationships
                                                                     // among
                                                                     // values
                                                                     // in
                                                                     // several
                                                                     // different
                                                                     // columns

    /**
     * Stores the data quality problems associated with the values of a certain
     * column.
     * 
     * @param columnName
     *            the column name or header to use as identifier.
     * @param detectedProblems
     *            a list of the <code>QualityProblems</code> detected in the
     *            column values.
     */

    public void addDetectedProblemsForColumn(String columnName,
            List<ValueQualityProblemOccurrence> detectedProblems) {
        List<QualityProblemOccurrence> problemsForThatColumn;

        if (problemsDetectedByColumn == null) {
            // The CASE_INSENSITIVE_ORDER comparator makes "Name" and "NAME" share one list.
            // Lookups in getProblemsDetectedForColumn and computeValueQualityScoreForColumn follow
            // the same rule.
            problemsDetectedByColumn = new TreeMap<String, List<QualityProblemOccurrence>>(
                    String.CASE_INSENSITIVE_ORDER);
            // Array of problem occurrences associated with certain columns: we
            // do not enforce the order in which they are added
        }

        // Repeated calls for one column append to the same list, and duplicates are kept.
        problemsForThatColumn = problemsDetectedByColumn.get(columnName);
        if (problemsForThatColumn == null) {
            problemsForThatColumn = new ArrayList<QualityProblemOccurrence>();
            problemsDetectedByColumn.put(columnName, problemsForThatColumn);
        }

        // detectedProblems must not be null.
        problemsForThatColumn.addAll(detectedProblems);
    }

    /**
     * Returns the problems detected for a specific column.
     * 
     * @param columnName
     * @return the <code>QualityProblemOccurrence</code> list at that column.
     */
    public List<QualityProblemOccurrence> getProblemsDetectedForColumn(
            String columnName) {
        // Returns null, not an empty list, when nothing has been recorded for any column.
        if (problemsDetectedByColumn == null)
            return null;

        return problemsDetectedByColumn.get(columnName);
    }

    /**
     * Gets an iterator over the problems detected on the columns behind the
     * values of the row.
     * 
     * @return the iterator over entrance sets (key: column, value:
     *         <code>QualityProblemOccurrence</code> list).
     */
    public Iterator<Map.Entry<String, List<QualityProblemOccurrence>>> getProblemsDetectedForColumns() {
        if (problemsDetectedByColumn == null)
            return null;

        // Iterates in case-insensitive column-name order over the live map. Removing through the
        // iterator changes this result.
        return problemsDetectedByColumn.entrySet().iterator();
    }

    /**
     * Adds a detected data quality problem to the set of problems recorded for
     * a row.
     * 
     * @param detectedProblem
     */
    public void addDetectedProblemForRow(
            RowQualityProblemOccurrence detectedProblem) {
        // Duplicates are decided by QualityProblemOccurrence.equals: same class, code, confidence
        // and description.
        if (problemsDetectedForRow == null)
            problemsDetectedForRow = new HashSet<RowQualityProblemOccurrence>();

        problemsDetectedForRow.add(detectedProblem);
    }

    /**
     * Gets the problems detected for a row.
     * 
     * @return the <code>RowQualityProblemOccurrence</code> set.
     */
    public Set<RowQualityProblemOccurrence> getProblemsDetectedForRow() {
        // May be null. The returned set is the internal one, not a copy.
        return problemsDetectedForRow;
    }

    /**
     * Starts at 1.0 and only multiplies, so null or empty inputs give 1.0. Value problems with
     * confidences 0.5 and 0.2 give 0.5 * 0.8 = 0.4. A column problem with confidence 0.9 and
     * prevalence 0.1 then multiplies by 0.9 * 0.9 = 0.81, giving 0.324.
     */
    static double computeValueQualityScore(
            List<QualityProblemOccurrence> valueQualityProblems,
            Set<ColumnQualityProblemOccurrence> columnQualityProblems) {
        double score = 1.0;
        if (valueQualityProblems != null) {
            for (QualityProblemOccurrence problem : valueQualityProblems) {
                // The score of this value with respect to this problem is
                // (1.0 - problem.getConfidence())
                score *= (1.0 - problem.getConfidence()); // Multiplying by the
                                                          // probability of
                                                          // quality for this
                                                          // value with respect
                                                          // to this problem
            }
        }
        // Column-level problems use confidence times (1.0 - prevalence), not (1.0 - confidence) as
        // value problems do.
        if (columnQualityProblems != null) {
            for (ColumnQualityProblemOccurrence problem : columnQualityProblems) {
                // We adjust for the prevalence of the problem
                score *= (problem.getConfidence()
                        * (1.0 - problem.getPrevalence()));
                // Multiplying by the probability of occurrence of the problem,
                // times the lack of prevalence of the problem
            }
        }
        return score;
    }

    /**
     * Computes a quality score for the value in a row for a certain column.
     * 
     * @param columnName
     *            the column name or header of the column analyzer.
     * @param columnQualityProblems
     *            the list of data quality problems observed at that column
     *            level.
     * @return the quality score (0.0 (no quality) to 1.0 (perfect quality)).
     */
    public double computeValueQualityScoreForColumn(String columnName,
            Set<ColumnQualityProblemOccurrence> columnQualityProblems) {
        List<QualityProblemOccurrence> valueQualityProblems = null;
        if (problemsDetectedByColumn != null) {
            valueQualityProblems = problemsDetectedByColumn.get(columnName);
        }

        return computeValueQualityScore(valueQualityProblems,
                columnQualityProblems);
    }

    /**
     * Assign a quality score to a row.
     * 
     * @param rowQualityResult
     *            The quality problems observed for the row under
     *            consideration.
     * @param columnsMetaData
     *            an array of <code>ColumnMetaData</code>, including the weight,
     *            for each component column associated to the row.
     * @return the quality score (0.0 (no quality) to 1.0 (perfect quality)), or
     *         <code>Double.NaN</code> when the sum of the column weights is
     *         zero. It is a weighted average of the scores for each cell in
     *         the row.
     */
    static double computeRowQualityScore(RowQualityResult rowQualityResult,
            ColumnMetaData[] columnsMetaData) {
        // Two columns weighted 2 and 1, scoring 0.5 and 1.0, give (1.0 + 1.0) / 3 = 0.667. One row
        // problem with confidence 0.25 then lowers this to 0.5.
        double score = 0.0;
        double rowScoreWeight = 0.0;
        double weight = 0.0;

        // An empty array passes this check but has zero total weight, so it yields NaN.
        if (columnsMetaData == null) {
            throw new IllegalArgumentException(
                    "The argument columnsMetaData cannot be null");
        }

        // The quality score for a row is a weighted average of the quality of
        // the values for each column
        for (int i = 0; i < columnsMetaData.length; i++) {
            ColumnMetaData columnMetaData = columnsMetaData[i];
            List<QualityProblemOccurrence> valueQualityProblems = null;
            // With no row result, each column is scored from its column-level problems alone.
            if (rowQualityResult != null) {
                valueQualityProblems = rowQualityResult
                        .getProblemsDetectedForColumn(columnsMetaData[i]
                                .getName());
            }
            double columnScore = computeValueQualityScore(valueQualityProblems,
                    columnMetaData.getColumnProblems());
            weight = columnMetaData.getColumnWeight();
            score += weight * columnScore;
            rowScoreWeight += weight;
        }

        // A zero total weight, including weights that cancel out, returns NaN instead of dividing.
        if (rowScoreWeight == 0.0)
            return Double.NaN;

        // Normalization
        score /= rowScoreWeight; // After the addition, score ranges from 0.0
                                 // (no quality) to 1.0 (perfect quality)

        // Adjusting for problems detected at the level of the row as a whole
        if (rowQualityResult != null
                && rowQualityResult.problemsDetectedForRow != null) {
            // Row-wide problems are applied after normalization, so they scale the whole row score
            // rather than being weighted per column.
            for (RowQualityProblemOccurrence problem : rowQualityResult.problemsDetectedForRow) {
                score *= (1.0 - problem.getConfidence());
            }
        }

        return score;
    }

    /**
     * Computes a quality score for this row.
     * 
     * @param columnsMetaData
     *            the metadata information, including column weights, for each
     *            component column associated to this row.
     * @return the quality score (0.0 (no quality) to 1.0 (perfect quality)), or
     *         <code>Double.NaN</code> when it is not possible to determine the
     *         quality.
     */

    public double computeRowQualityScore(ColumnMetaData[] columnsMetaData) {
        // Same rules as the static form: null metadata throws, and zero total weight gives NaN.
        return computeRowQualityScore(this, columnsMetaData);
    }

}
