package com.ibm.infosphere.relationships;

import com.ibm.infosphere.columnanalysis.ColumnAnalysisConfiguration;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data set column tuple is an unique identifier of a data set extracted from a list of columns of a dataset.
 * This class provides utility methods to test the tuple uniqueness and find references with other tuples.
 */
public class DataSetColumnTuple implements Comparable<DataSetColumnTuple>, Serializable{
  /**
   * Default serial ID
   */
  private static final long serialVersionUID = 4193151231144L;

  /**
   * Taken from the first column. All columns are expected to share it; this is checked by
   * reference, and only when assertions are enabled.
   */
  private DataSetMetaData dataSet;

  /**
   * The columns composing this tuple
   */
  private List<DataSetColumn> columns;

  /**
   * The column analyzer used to collect statistics on this tuple
   */
  private ColumnAnalyzer analyzer;

  /**
   * A flag marking the statistics completeness
   */
  private boolean isComplete = false;

  /**
   * Construct a tuple from a given list of column of the same data set.
   * <p>If no statistics are associated to each column, an empty column analyzer is instantiated to collect values and column frequencies of this tuple.
   * @param columns The list of columns compounding the tuple
   */
  public DataSetColumnTuple(List<DataSetColumn> columns) {
    // An empty list leaves dataSet null and, because its size is not 1, gets the multi-column
    // analyzer.
    this.dataSet = null; 
    this.columns = columns;

    for ( DataSetColumn column : columns ) {
      if ( this.dataSet==null) {
        this.dataSet = column.getDataSet();
      } else {
        assert this.dataSet == column.getDataSet();
      }
    }

    // If the statistics for this single tuple are already available,
    // no need to reset them. Otherwise, initialize an explicit column
    // analyzer.
    if ( columns!=null && columns.size()==1 && columns.iterator().next().getColumn().getColumnAnalysisResults()!=null ) {
      // No analyzer is created here, so getStatistics falls back to the column's own results.
      // addValue and completeStatistics need resetStatistics or setStatistics to be called first.
      this.isComplete = true;
    } else {
      this.resetStatistics();
    }
  }

  /**
   * Gets the owning data set
   * @return {@link DataSetMetaData}
   */
  public DataSetMetaData getDataSet() {
    return this.dataSet;
  }

  /**
   * Gets the list of columns compounding this tuple
   * @return a column instances list.
   */
  public List<DataSetColumn> getColumns() {
    return columns;
  }

  /**
   * Gets the results of the analysis on the tuple values
   * @return The analyzer of this tuple if any, otherwise the results stored in its first column
   */
  public ColumnAnalysisResults getStatistics() {
    // The analyzer is returned whenever one exists, even before the statistics are complete.
    return this.analyzer!=null ? this.analyzer : this.columns.iterator().next().getColumn().getColumnAnalysisResults();
  }

  /**
   * Set the results from a value analysis
   * @param res The results of an analysis
   */
  public void setStatistics(ColumnAnalyzer res) {
    this.isComplete = true;

    this.analyzer = res;
    // If the tuple is a single column, then store the new
    // statistics in the column
    if ( this.columns.size()==1) {
      // Storing the results on the column lets a later tuple built over the same column start
      // complete without another pass.
      this.columns.get(0).getColumn().setColumnAnalysisResults(this.analyzer);
    }
  }

  /**
   * Reset the internal column analyzer so that new data can be processed again to collect values and column frequencies of this tuple.
   */
  public void resetStatistics() {
    // Reset the column analyzer
    this.isComplete = false;
    // A single-column tuple analyzes that column's metadata. A column without results gets a data
    // type distribution at 0.95 plus a MinHash signature; a column with results has them passed to
    // enableAs.
    if ( this.columns.size()==1) {
      if ( (this.columns.get(0)).getColumn().getColumnAnalysisResults()==null ) {
        this.analyzer = new ColumnAnalyzer((this.columns.get(0)).getColumn(),
            new ColumnAnalysisConfiguration(ColumnAnalysisConfiguration.AnalysisMode.BATCH_MODE, false).enableDataTypeDistribution(null, 0.95).enableMinHashSignature());
      } else {
        this.analyzer = new ColumnAnalyzer((this.columns.get(0)).getColumn(),
            new ColumnAnalysisConfiguration(ColumnAnalysisConfiguration.AnalysisMode.BATCH_MODE, false).enableAs((this.columns.get(0)).getColumn().getColumnAnalysisResults()));
      }
    } else {
      // Multi-column values have no single column metadata, so the analyzer gets null and only
      // collects a MinHash signature.
      this.analyzer = new ColumnAnalyzer(null,
          new ColumnAnalysisConfiguration(ColumnAnalysisConfiguration.AnalysisMode.BATCH_MODE, false).enableMinHashSignature());
    }
  }

  /**
   * Test the tuple statistics was completed, and does not need values anymore.
   * @return <code>true</code> if the statistics were completed
   */
  public boolean statisticsAreComplete() {
    return this.isComplete;
  }

  /**
   * Adds a value for analysis.
   * @param value The tuple value
   * @param frequency The tuple frequency
   */
  public void addValue(Object value, long frequency) {
    this.analyzer.analyzeValue(value, frequency);
  }

  /**
   * Mark this tuple statistics as complete. Calculating the summary statistics from the analyzer and storing it in the associated column.
   */
  public void completeStatistics() {
    this.isComplete = true;
    // The summary is computed after all values are in. A single-column result is also stored on
    // the column, as in setStatistics.
    this.analyzer.computeSummary();

    if ( this.columns.size()==1) {
      (this.columns.get(0)).getColumn().setColumnAnalysisResults(this.analyzer);
    }
  }

  /**
   * Test whether or not this tuple can be a primary key, testing if the total number of values
   * in the tuple is very close to its number of unique values.
   * @return <code>true</code> if the tuple can be a primary key candidate.
   */
  public boolean isPKCandidate(double pkUniquenessThreshold) {
    // Incomplete statistics cannot rule a tuple out, so it stays a candidate. With 1000 values,
    // 990 unique and a threshold of 0.99, the ratio 0.99 passes; a tuple with zero values never
    // passes.
    if (this.statisticsAreComplete()) {
      ColumnAnalysisResults stats = this.getStatistics();
      long N = stats.getTotalNumberOfValues();
      long u = stats.getNumberOfUniqueValues();
      if (N>0 && ((double)u)/N>=pkUniquenessThreshold) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Test wether or not the given {@link DataSetColumnTuple} can be referenced by this tuple and returning
   * a new {@link DataSetColumnTuple} with an additional column when so.
   * @param otherTuple The other candidate reference tuple
   * @return A new {@link DataSetColumnTuple} with the same columns as the current tuple plus an additional column if
   *                          <ul>
   *                          <li>all additional leading columns are the same in both tuples,
   *                          <li>the last columns of the tuple to compare are different, i.e. one tells index(col1)>index(col2)
   *                              and the other index(col1)<index(col2) if both are set, or one is null
   *                          <li>the tuple to compare has a higher cardinality than the current tuple if both statistics are set
   *                  </ul><code>null</code> otherwise
   */
  public DataSetColumnTuple combineAsReference(DataSetColumnTuple otherTuple, int numberOfColumns) {

    // Joins two tuples of numberOfColumns-1 columns into one of numberOfColumns columns. The size
    // and data set checks run only when assertions are enabled.
    assert this.getDataSet()==otherTuple.getDataSet();
    assert this.getColumns().size() == numberOfColumns - 1;
    assert otherTuple.getColumns().size() == numberOfColumns - 1;

    if ( this.statisticsAreComplete() && otherTuple.statisticsAreComplete() ) {
      // Terminate if the reference cardinality is lower than the dependent tuple
      // Be ware, compare directly the number of distinct values is not optimum
      // because number of unique values might be greater, and number of null values are unknown
      long maxDistinct = Math.max(this.getStatistics().getNumberOfDistinctValues() , otherTuple.getStatistics().getNumberOfDistinctValues()) ;
      // The combined tuple can have no more distinct values than the smaller non-null, non-empty
      // count, and no fewer than the larger distinct count. When max >= min the pair is dropped;
      // for example, distinct 50 and 80 with counts 100 and 80 are dropped.
      long maxCombinedDistinct = Math.min(this.getStatistics().getTotalNumberOfValues()-this.getStatistics().getNumberOfEmptyValues()-this.getStatistics().getNumberOfNullValues(),
          otherTuple.getStatistics().getTotalNumberOfValues()-otherTuple.getStatistics().getNumberOfEmptyValues()-otherTuple.getStatistics().getNumberOfNullValues());
      if (maxDistinct>=maxCombinedDistinct) {
        return null;
      }
    }

    // Requiring the other tuple's last index to be strictly greater builds each combination once,
    // in ascending index order. So (1,3) and (1,5) give (1,3,5) and never (1,5,3).
    if((otherTuple.getColumns().get(numberOfColumns - 2)).getIndex() <= (this.getColumns().get(numberOfColumns - 2)).getIndex()){
      return null;
    }

    // Every column but the last must match by index. For two-column results this loop is empty, so
    // any two single columns combine.
    for(int col=0; col<numberOfColumns-2; col++){
      if ( (this.getColumns().get(col)).getIndex() != (otherTuple.getColumns().get(col)).getIndex() ) {
        return null;
      }
    }
    //If we get here, combine tuples
    List<DataSetColumn> combTuple = new ArrayList<DataSetColumn>(this.columns);
    // this.columns is copied, so neither input tuple changes. The new tuple has more than one
    // column and so gets a fresh analyzer.
    combTuple.add((otherTuple.getColumns().get(numberOfColumns - 2)));

    return new DataSetColumnTuple(combTuple);
  }

  /**
   * Test wether or not the given {@link DataSetColumnTuple} is dependent on this tuple and returning
   * a new {@link DataSetColumnTuple} with an additional column when so.
   * @param otherTuple The other candidate dependent tuple
   * @return A new {@link DataSetColumnTuple} with the same columns as the current tuple plus an additional column if
   *                          <ul>
   *                          <li>all additional leading columns are the same in both tuples,
   *                          <li>the last columns of the tuple to compare are different, i.e. one tells index(col1)>index(col2)
   *                              and the other index(col1)<index(col2) if both are set, or one is null
   *                  </ul><code>null</code> otherwise
   */
  public DataSetColumnTuple combineAsDependent(DataSetColumnTuple otherTuple, int numberOfColumns) {

    assert this.getDataSet()==otherTuple.getDataSet();
    assert this.getColumns().size() == numberOfColumns - 1;
    assert otherTuple.getColumns().size() == numberOfColumns - 1;

    // Unlike combineAsReference, either order of the last indices combines, and no cardinality
    // check is made. So (1,3) and (1,5) give (1,3,5), and (1,5) and (1,3) give (1,5,3).
    if((otherTuple.getColumns().get(numberOfColumns - 2)).getIndex() == (this.getColumns().get(numberOfColumns - 2)).getIndex()){
      //Both last columns are the same, then don't combine
      return null;
    }

    for(int col=0; col<numberOfColumns-2; col++){
      if ( (this.getColumns().get(col)).getIndex() != (otherTuple.getColumns().get(col)).getIndex() ) {
        return null;
      }
    }
    //If we get here, combine tuples
    List<DataSetColumn> combTuple = new ArrayList<DataSetColumn>(this.columns);
    combTuple.add((otherTuple.getColumns().get(numberOfColumns - 2)));

    return new DataSetColumnTuple(combTuple);
  }

  /**
   * Utility method to calculate the tuple value if it is completely specified.
   * @param dataSetValue A set of values to concatenate to form the tuple value. In practice,
   *              the array of values is more likely a row from a very large array of values.
   *              Here we only calculate the value of that row at the specified set of columns.
   * @param dataSetIndices A mapping between columns and their indices in the data set array.
   * @return The tuple value or <code>null</code> if some values in the array are missing or some columns not found in the mapping.
   */
  public Object calculateValue(Object[] dataSetValue, int[] dataSetIndices) {
    if(dataSetValue == null) {
      return null;
    }

    Object combinedValue = null;
    int i = 0;
    int idx = -1;
    for(DataSetColumn col : this.getColumns()) {
      // Retrieve the value of the column, if all values and columns are complete
      idx = dataSetIndices == null ? col.getIndex() : dataSetIndices[i++];
      // A row too short for a needed index, a null value, or a blank string makes the whole tuple
      // value null.
      if(idx>=dataSetValue.length) {
        return null;
      } else if ( dataSetValue[idx]==null ) {
        return null;
      }
      Object value = dataSetValue[idx];

      // Test strings for emptyness
      if(value instanceof String) {
        // Strings are trimmed before use, so " a " and "a" give the same tuple value.
        value = ((String)value).trim();
        if(((String)value).length()==0) {
          return null;
        }
      }

      // Concatenate values based on previously obtained value
      if ( combinedValue == null ) {
        // A single column yields its value unchanged apart from trimming; only multi-column tuples
        // become strings.
        combinedValue = value;
      } else {
        // Values are joined with '&'; for example 12 and "abc" give "12&abc".
        combinedValue = combinedValue.toString() + "&" + value.toString();
      }
    }

    return combinedValue;
  }

  /** 
   * Equality for columns tuple is its identity. Therefore, when comparing lists, it is assumed that the
   * columns are sorted. When comparing two tuples, it performs a equality
   * check on the owning data set, on the column names and on the indices.
   */
  @Override
  public boolean equals(Object o){
    if(this == o){
      return true;
    }
    else if( o instanceof List<?> ){
      // A list is compared element by element in order, so it must be sorted the same way as this
      // tuple's columns.
      List<?> otherColumns = (List<?>)o;
      if(otherColumns.size() != this.columns.size()){
        return false;
      }
      for(int i=0; i<this.columns.size(); i++){
        if(!(otherColumns.get(i) instanceof DataSetColumn) || !this.columns.get(i).equals(otherColumns.get(i))){
          return false;
        }
      }
      return true;
    }
    else if( (o instanceof DataSetColumnTuple) 
               && columns != null && dataSet != null && dataSet.getName() != null)
    {
      DataSetColumnTuple otherDataSetColumns = (DataSetColumnTuple)o; 
      // Two tuples are equal only with an equal data set, the same column count, and equal columns
      // at each position.
      if(!dataSet.equals(otherDataSetColumns.dataSet) || (columns.size() != otherDataSetColumns.columns.size())){
        return false;
      }
      for(int i=0; i<columns.size(); i++){
        if(!columns.get(i).equals(otherDataSetColumns.columns.get(i))){
          return false;
        }
      }
      return true;
    }else{
      return false;
    }
  }

  /** 
   * Test this list of columns is a sub list of the given list of columns.
   * @param otherColumns A list of columns to compare
   * @return <code>true</code> if this tuple is a sub case of the other tuple
   *          <ul>
   *          <li>the number of columns is lower in this tuple than the given list of columns
   *          <li>both lists are sorted
   *          <li>all the columns in the given list of columns
   *              are in the same relative order as in the tuple
   *  </ul>
   */
  public boolean subTupleOf(List<DataSetColumn> otherColumns) {
    // This tuple needs strictly fewer columns, and each of its columns must appear in otherColumns
    // at or after the previous match. For example, [A,C] is a sub-tuple of [A,B,C] but [C,A] is
    // not.
    if ( this.columns.size()>=otherColumns.size() ) {
      return false;
    }
    int j=0;
    for (int i = 0; i < this.columns.size(); i++) {
      while ( j<otherColumns.size() && !otherColumns.get(j).equals(this.columns.get(i)) ) {
        ++j;
      }
      if(j>=otherColumns.size()) { //Didn't find this.columns.get(i) in otherColumns?
        return false; //Terminate
      }
    }
    return true;
  }

  /**
   * Hash code generation for a tuple is its identity.
   * Therefore this hash code only uses the owning data set
   * and column names.
   */
  @Override
  public int hashCode(){
    final int prime = 31;

    int result = 1;

    // Column indices are not hashed, only the column names in order and the data set's hashCode.
    for(DataSetColumn column : columns){
      String colName = null;
      if(column.getColumn().getName() != null){
        colName = column.getColumn().getName();
      }
      result = prime * result + ((colName == null) ? 0 : colName.hashCode());
    }

    result = prime * result + ((dataSet == null) ? 0 : dataSet.hashCode());

    return result;
  }

  public String getName() {
    String name="";
    String separator="";
    for ( DataSetColumn column : columns ) {
      // Uses DataSetColumn.toString, giving for example "ds.a+ds.b". An empty tuple gives "".
      name += separator + column;
      separator="+";
    }
    return name;
  }

  @Override
  public String toString() {
    StringBuffer string = new StringBuffer();
    string.append("[");

    string.append(getName());

    // Prints unique <= distinct <= non-null non-empty count, for example "[ds.a, 5<=8<=10]".
    if ( this.isComplete ) {
      ColumnAnalysisResults stats = this.getStatistics();
      string.append(", ").append(stats.getNumberOfUniqueValues())
                                      .append("<=").append(stats.getNumberOfDistinctValues())
                                      .append("<=").append(stats.getTotalNumberOfValues()-stats.getNumberOfNullValues()-stats.getNumberOfEmptyValues());
    }
    string.append("]");

    return string.toString();
  }

  @Override
  public int compareTo(DataSetColumnTuple other) {
    // A null argument sorts after this tuple. Null data sets and null column lists sort first.
    if (other == null) {
      return -1;
    }

    if (this.dataSet == null && other.dataSet != null) {
      return -1;
    } else if (this.dataSet != null && other.dataSet == null) {
      return 1;
    } else if (this.dataSet != null && !this.dataSet.equals(other.dataSet)) {
      return this.dataSet.compareTo(other.dataSet);
    }

    if (this.columns == null && other.columns != null) {
      return -1;
    } else if (this.columns != null && other.columns == null) {
      return 1;
    } else if (this.columns == null && other.columns == null) {
      return 0;
    }

    // Compares column indices position by position, then puts the shorter tuple first: (1,3) comes
    // before (2), and (1) comes before (1,3).
    for (int i = 0; i < this.columns.size() && i < other.columns.size(); i++) {
      DataSetColumn myColumn = this.columns.get(i);
      DataSetColumn hisColumn = other.columns.get(i);

      if (myColumn.getIndex() != hisColumn.getIndex()) {
        return myColumn.getIndex() - hisColumn.getIndex();
      }
    }

    return this.columns.size() - other.columns.size();
  }
}
