package com.ibm.infosphere.relationships;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.JSONSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A candidate set of columns to be checked for inclusion dependency.
 * 
 * An inclusion dependency states that a set of columns in a given data set contains values, which all also exist in a
 * set of columns in the same or other data set.
 * 
 */
public class InclusionDependencyCandidate implements JSONSerializable {

	/**
	 * Counts for one dependent column measured against the reference column. The dependent column
	 * is "FK" and the reference column is "PK" in the parameter and toString naming.
	 */
	public static class InclusionDependencyStatistics implements Serializable {
		private static final long serialVersionUID = 94516192012019L;

		private long countDependentValuesInReferenceColumn;
		private long countReferenceValuesInDependentColumn;
		private long countDistinctDependentValuesInReferenceColumn;

		/**
		 * The argument order is total FK-in-PK, distinct FK-in-PK, then PK-in-FK, which differs
		 * from the field declaration order, so check positions when calling.
		 */
		public InclusionDependencyStatistics(long countFKinPK, long distinctCountFKinPK, long countPKinFK) {
			countDependentValuesInReferenceColumn = countFKinPK;
			countDistinctDependentValuesInReferenceColumn = distinctCountFKinPK;
			countReferenceValuesInDependentColumn = countPKinFK;
		}

		public long getCountDependentValuesInReferenceColumn() {
			return countDependentValuesInReferenceColumn;
		}

		public long getCountDistinctDependentValuesInReferenceColumn() {
			return countDistinctDependentValuesInReferenceColumn;
		}

		public long getCountReferenceValuesInDependentColumn() {
			return countReferenceValuesInDependentColumn;
		}

		public long getCountDistinctReferenceValuesInDependentColumn() {
			return countDistinctDependentValuesInReferenceColumn;
		}

		@Override
		public String toString() {
			// Example: distinct 3, total 5, PK-in-FK 4 gives "3<=5 FK in PK, 4 PK in FK".
			return countDistinctDependentValuesInReferenceColumn + "<=" + countDependentValuesInReferenceColumn
					+ " FK in PK, " + countReferenceValuesInDependentColumn + " PK in FK";
		}
	}// end class InclusionDependencyStatistics

	private static final long serialVersionUID = 1L;

	/**
	 * Reference column: this column is supposed to uniquely identify records in the potential master table
	 */
	private DataSetColumnTuple referenceColumn;
	/**
	 * Set of columns either in the same or a different data set that supposedly reference the same values of the
	 * reference columns and thus are called dependent columns.
	 */
	private Map<DataSetColumnTuple, InclusionDependencyStatistics> dependentColumns;

	/**
	 * Default constructor.
	 */
	public InclusionDependencyCandidate() {
		// The dependent column map stays null here until fromJSON runs, so the other methods need
		// fromJSON first.
		super();
	}

	/**
	 * Creates an inclusion dependency candidate for a reference column and a set of dependent columns.
	 * 
	 * @param referenceColumn
	 *            - reference column into which the other dependent columns reference.
	 * @param dependentColumns
	 *            - set of dependent columns referencing the reference column.
	 */
	public InclusionDependencyCandidate(DataSetColumnTuple referenceColumn, Set<DataSetColumnTuple> dependentColumns) {
		super();
		this.referenceColumn = referenceColumn;
		// Do not keep pointer to input;
		this.dependentColumns = new HashMap<DataSetColumnTuple, InclusionDependencyStatistics>();
		// Every dependent starts with null statistics until setStatistics is called. Duplicate
		// tuples in the input collapse into one map key.
		for (DataSetColumnTuple col : dependentColumns) {
			this.dependentColumns.put(col, null);
		}
	}

	public DataSetColumnTuple getReferenceColumn() {
		return referenceColumn;
	}

	public void addDependentColumn(DataSetColumnTuple depCol) {
		// An existing entry is left untouched so that statistics already set are not reset to
		// null.
		if (!dependentColumns.containsKey(depCol)) {
			dependentColumns.put(depCol, null);
		}
	}

	public void removeDependentColumn(DataSetColumnTuple depCol) {
		if (dependentColumns.containsKey(depCol)) {
			dependentColumns.remove(depCol);
		}
	}

	public Set<DataSetColumnTuple> getDependentColumns() {
		// This is the map's live key view: removing from it also drops that column's statistics.
		return dependentColumns.keySet();
	}

	public InclusionDependencyStatistics getStatistics(DataSetColumnTuple col) {
		// Returns null both for an unknown column and for a known column whose statistics are not
		// set yet.
		return dependentColumns.get(col);
	}

	public void setStatistics(DataSetColumnTuple depCol, long countFKinPK, long distinctCountFKinPK, long countPKinFK) {
		setStatistics(depCol, new InclusionDependencyStatistics(countFKinPK, distinctCountFKinPK, countPKinFK));
	}

	public void setStatistics(DataSetColumnTuple depCol, InclusionDependencyStatistics stats) {
		// Statistics for a column that is not already a dependent are dropped without notice, so
		// add the column first.
		if (dependentColumns.containsKey(depCol)) {
			dependentColumns.put(depCol, stats);
		}
	}

	@Override
	public String toString() {
		// Only a single dependent is printed in full; with zero or several, just the count is
		// shown.
		if (dependentColumns.size() == 1) {
			return new StringBuilder("INDCandidate {").append(referenceColumn).append(" <= ")
					.append(dependentColumns.keySet().iterator().next()).append("}").toString();
		} else {
			return new StringBuilder("INDCandidate {").append(referenceColumn).append(" <= [")
					.append(dependentColumns.size()).append(" dependent columns]}").toString();
		}
	}

	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject candidateJSON = new JSONObject();
		// The data set is written by name, not RID, and fromJSON looks it up by name. The JSON
		// keys here must stay in step with fromJSON.
		candidateJSON.put("referenceColumnDataSet", referenceColumn.getDataSet().getName());
		JSONArray referenceColumnNamesJSON = new JSONArray();
		for (DataSetColumn reference : referenceColumn.getColumns()) {
			referenceColumnNamesJSON.add(reference.getColumn().getName());
		}
		candidateJSON.put("referenceColumnNames", referenceColumnNamesJSON);

		JSONArray dependentColumnsJSON = new JSONArray();
		// Array order follows HashMap iteration, not insertion order.
		for (DataSetColumnTuple dependent : dependentColumns.keySet()) {
			JSONObject dependentColumnJSON = new JSONObject();
			dependentColumnJSON.put("dependentColumnDataSet", dependent.getDataSet().getName());
			JSONArray dependentColumnNamesJSON = new JSONArray();
			for (DataSetColumn dependentColumn : dependent.getColumns()) {
				dependentColumnNamesJSON.add(dependentColumn.getColumn().getName());
			}
			dependentColumnJSON.put("dependentColumnNames", dependentColumnNamesJSON);
			// The three statistic keys are written only when statistics exist. fromJSON reads them
			// only if "fkinpk" is present.
			if (dependentColumns.get(dependent) != null) {
				InclusionDependencyCandidate.InclusionDependencyStatistics stats = dependentColumns.get(dependent);
				dependentColumnJSON.put("fkinpk", Long.valueOf(stats.getCountDependentValuesInReferenceColumn()));
				dependentColumnJSON.put("distinctfkinpk",
						Long.valueOf(stats.getCountDistinctDependentValuesInReferenceColumn()));
				dependentColumnJSON.put("pkinfk", Long.valueOf(stats.getCountReferenceValuesInDependentColumn()));
			}
			dependentColumnsJSON.add(dependentColumnJSON);
		}
		candidateJSON.put("dependentColumns", dependentColumnsJSON);
		return candidateJSON;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		// Column lookup needs the list of data sets, so only the overload taking that list can
		// rebuild a candidate.
		throw new IllegalArgumentException("Cannot deserialize an InclusionDependencyCandidate without the data sets metadata");
	}

	public void fromJSON(JSONArtifact json, List<DataSetMetaData> dataSets, Set<DataSetColumnTuple> uniqueTuples,
			boolean ignoreUnknownDataSets) throws JSONException {
		// A null set gives a private set, so tuples are shared only within this call. Pass one set
		// across calls so that equal tuples become the same instance.
		if (uniqueTuples == null) {
			uniqueTuples = new HashSet<DataSetColumnTuple>();
		}

		// Reference column
		if (!(json instanceof JSONObject)) {
			throw new IllegalArgumentException(
					new StringBuilder("Cannot deserialize an InclusionDependencyCandidate from the following JSON:")
							.append(json).toString());
		}
		JSONObject allJSON = (JSONObject) json;
		String refDSName = allJSON.getString("referenceColumnDataSet");
		DataSetMetaData refDS = searchDataSet(dataSets, refDSName);
		// The names are read before the lookup because they are also needed for the placeholder
		// reference built at the end.
		Object[] refColNames = allJSON.getJSONArray("referenceColumnNames").toArray();
		if (refDS != null) {
			List<DataSetColumn> refCols = searchColumns(refDS, refColNames);
			if (refCols == null) {
				throw new IllegalArgumentException(
						new StringBuilder(
								"Cannot deserialize an InclusionDependencyCandidate because reference columns ").append(
								allJSON.getJSONArray("referenceColumnNames").toString()).append(
								" are not found in data set ").append(refDSName).toString());
			}
			referenceColumn = getUniqueTuple(uniqueTuples, refCols);
		} else {
			if (!ignoreUnknownDataSets) {
				throw new IllegalArgumentException(
						new StringBuilder(
								"Cannot deserialize an InclusionDependencyCandidate because reference data set ").append(
								refDSName).append(" is not found").toString());
			} else {
				// Left null for now; it is replaced by a placeholder below if at least one
				// dependent is kept.
				referenceColumn = null;
			}
		}

		// Dependent array
		dependentColumns = new HashMap<DataSetColumnTuple, InclusionDependencyStatistics>();
		// The map is replaced wholesale, so any earlier dependents are discarded.
		JSONArray depColsJSON = allJSON.getJSONArray("dependentColumns");
		for (Object depCol : depColsJSON.toArray()) {
			if (!(depCol instanceof JSONObject)) {
				throw new IllegalArgumentException(
						new StringBuilder("Cannot deserialize an InclusionDependencyCandidate from the following JSON:")
								.append(json).toString());
			}
			JSONObject depColJSON = (JSONObject) depCol;
			String depDSName = depColJSON.getString("dependentColumnDataSet");
			DataSetMetaData depDS = searchDataSet(dataSets, depDSName);
			if (depDS == null) {
				if (!ignoreUnknownDataSets) {
					throw new IllegalArgumentException(
							new StringBuilder(
									"Cannot deserialize an InclusionDependencyCandidate because dependent data set ")
									.append(depDSName).append(" is not found").toString());
				} else {
					// Only an unknown dependent data set is skipped. Unknown columns in a known
					// data set still throw below.
					continue;
				}
			}
			Object[] depColNames = depColJSON.getJSONArray("dependentColumnNames").toArray();
			List<DataSetColumn> depCols = searchColumns(depDS, depColNames);
			if (depCols == null) {
				throw new IllegalArgumentException(
						new StringBuilder(
								"Cannot deserialize an InclusionDependencyCandidate because dependent columns ")
								.append(depColJSON.getJSONArray("dependentColumnNames").toString()).append(
										" are not found in data set ").append(depDSName).toString());
			}
			DataSetColumnTuple dependentColumn = getUniqueTuple(uniqueTuples, depCols);

			InclusionDependencyStatistics stats = null;
			// Once "fkinpk" is present, "distinctfkinpk" and "pkinfk" must be present too, or
			// getLong throws JSONException.
			if (depColJSON.has("fkinpk")) {
				long fkinpk = depColJSON.getLong("fkinpk");
				long distinctfkinpk = depColJSON.getLong("distinctfkinpk");
				long pkinfk = depColJSON.getLong("pkinfk");
				stats = new InclusionDependencyStatistics(fkinpk, distinctfkinpk, pkinfk);
			}

			// Equal dependent tuples repeated in the JSON collapse into one entry; the last
			// statistics read win.
			dependentColumns.put(dependentColumn, stats);
		}

		// If the reference data set was not found but some dependent columns were found,
		// build a placeholder reference tuple out of the reference column names
		if (referenceColumn == null && !dependentColumns.isEmpty()) {
			// The placeholder columns carry only their names. If every dependent was skipped, the
			// reference stays null.
			List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
			for (Object colName : refColNames) {
				columns.add(new ColumnMetaData((String) colName));
			}
			DataSetMetaData dataSet = new DataSetMetaData(refDSName, columns);
			referenceColumn = getUniqueTuple(uniqueTuples, dataSet.getColumns());
		}
	}

	/**
	 * Search in a list of data sets the data set with the given name. The returned data set is the one in the list.
	 * 
	 * @param dataSets
	 *            - the list of data sets.
	 * @param dataSetName
	 *            - name of the data set to look for.
	 * @return the matching data set found in the list, or null if no matching data set was found.
	 */
	private DataSetMetaData searchDataSet(List<DataSetMetaData> dataSets, String dataSetName) {
		for (DataSetMetaData dataSet : dataSets) {
			// The first data set with a matching name wins.
			if (dataSet.getName().equals(dataSetName)) {
				return dataSet;
			}
		}
		return null;
	}

	/**
	 * Search in a given data set for a set of columns with the given names. The returned columns are the ones in the
	 * data set.
	 * 
	 * @param dataSet
	 *            - the data set to search the columns into.
	 * @param colNames
	 *            - array of column names.
	 * @return a list with the matching columns found in the data set, or null if the data set is null or at least one
	 *         column was not found in the data set.
	 */
	private List<DataSetColumn> searchColumns(DataSetMetaData dataSet, Object[] colNames) {
		// A missing data set is reported like a missing column, through a null result.
		if (dataSet == null) {
			return null;
		}

		List<DataSetColumn> cols = new ArrayList<DataSetColumn>(colNames.length);
		for (Object colName : colNames) {
			// A non-string entry in the names array counts as not found.
			if (!(colName instanceof String)) {
				return null;
			}
			boolean found = false;
			// Result order follows colNames, not the data set's column order. The first column
			// with a matching name is taken.
			for (DataSetColumn col : dataSet.getColumns()) {
				if (col.getColumn().getName().equals((String) colName)) {
					cols.add(col);
					found = true;
					break;
				}
			}
			if (!found) {
				return null;
			}
		}
		return cols;
	}

	/**
	 * Checks if a tuple built out of a list of columns was already built and returns the instance previously built if
	 * it was. Otherwise, the given list of column is used to build a new tuple, which is added to the unique tuple set.
	 * 
	 * @param cols
	 *            - the list of columns to build a tuple out of.
	 * @return the unique tuple out of the list of columns. This reference can be used to compare tuples simply by using
	 *         ==.
	 */
	private DataSetColumnTuple getUniqueTuple(Set<DataSetColumnTuple> uniqueTuples, List<DataSetColumn> cols) {
		// A Set cannot hand back its stored equal element, hence the linear scan; cost grows with
		// the set's size. A new tuple is built even when an equal one already exists.
		DataSetColumnTuple newTuple = new DataSetColumnTuple(cols);
		for (DataSetColumnTuple uniqueTuple : uniqueTuples) {
			if (uniqueTuple.equals(newTuple)) {
				return uniqueTuple;
			}
		}
		uniqueTuples.add(newTuple);
		return newTuple;
	}

}
