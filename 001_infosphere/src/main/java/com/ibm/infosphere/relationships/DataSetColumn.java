package com.ibm.infosphere.relationships;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;

import java.io.Serializable;

/**
 * Defines a column of a data set
 * <p>
 * Each column has a reference to a {@link DataSetMetaData} and another to a {@link ColumnMetaData} being
 * part in this data set. The column is also identified by its index within the data set.
 * </p>
 */
public class DataSetColumn  implements Comparable<DataSetColumn>,Serializable {
  /**
   * Default serial ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Equality and ordering use the data set name, column name and index. hashCode uses the column
   * name and the data set's own hashCode.
   */
  private DataSetMetaData dataSet;
  private int index;
  private ColumnMetaData column;

  /**
   * Default constructor
   * Initialize each field with null or -1 for int
   */
  protected DataSetColumn() {
    this.dataSet = null;
    // An index of -1 marks the index as not set.
    this.index = -1;
    this.column = null;
  }

  /**
   * Construct and initialize a column of a data set
   * @param dataSet The data set
   * @param idx The index of the column within the data set.
   * @param column The column meta data
   */
  public DataSetColumn(DataSetMetaData dataSet, int idx, ColumnMetaData column) {
    this.dataSet = dataSet;
    this.index = idx;
    this.column = column;
  }

  /**
   * Gets the owning data set
   * @return {@link DataSetMetaData}
   */
  public DataSetMetaData getDataSet() {
    return dataSet;
  }

  /**
   * Gets the index of this column inside the data set
   * @return The index
   */
  public int getIndex() {
    return index;
  }

  /**
   * Gets the column meta data
   * @return The column meta data
   */
  public ColumnMetaData getColumn() {
    return column;
  }

  /** 
   * Equality for data set columns is its identity. Therefore it performs a equality
   * check on the owning data set name, on the column name and on the index.
   */
  @Override
  public boolean equals(Object o) {
    // A column whose metadata, data set, or either name is null equals only itself.
    if(this == o) {
      return true;
    }
    else if(
        (o instanceof DataSetColumn)
        &&  column != null && column.getName() != null
        && dataSet != null && dataSet.getName() != null)
    {
      DataSetColumn otherDataSetColumn = (DataSetColumn)o;
      if(otherDataSetColumn.column != null && otherDataSetColumn.dataSet != null
          && column.getName().equals(otherDataSetColumn.column.getName()) && (index == otherDataSetColumn.index) && dataSet.getName().equals(otherDataSetColumn.dataSet.getName())){
        return true;
      }else{
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Hash code generation for a column is its identity.
   * Therefore this hash code only uses the owning data set
   * and column name.
   */
  @Override
  public int hashCode() {
    // The index is left out of the hash, so columns that differ only by index share a hash code.
    // Equality still tells them apart.
    String colName = null;
    if ( column!=null && column.getName()!=null ) {
      colName = column.getName();
    }
    final int prime = 31;
    int result = 1;
    result = prime * result + (colName == null ? 0 : colName.hashCode());
    result = prime * result + (dataSet == null ? 0 : dataSet.hashCode());
    return result;
  }

  @Override
  public String toString() {

    // Gives "dataSet.column". A null data set omits the prefix, and a null column name prints as
    // "null".
    StringBuffer string = new StringBuffer();

    if(dataSet != null){
      string.append(dataSet.getName()).append('.');
    }

    if(column != null){
      string.append(column.getName());
    }

    return string.toString();
  }

  @Override
  public int compareTo(DataSetColumn otherColumn) {
    // Both sides need a non-null data set with a name. Ordering is by data set name, then index;
    // column names are not compared.
    if (!this.getDataSet().getName().equals(otherColumn.getDataSet().getName())) {
      return this.getDataSet().getName().compareTo(otherColumn.getDataSet().getName());
    } else if (this.getIndex() != otherColumn.getIndex()) {
      return this.getIndex() - otherColumn.getIndex();
    } else {
      return 0;
    }
  }
}
