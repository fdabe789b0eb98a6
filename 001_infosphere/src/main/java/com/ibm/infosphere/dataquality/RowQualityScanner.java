package com.ibm.infosphere.dataquality;

import com.ibm.infosphere.columnanalysis.ColumnMetaData;

/*
 * Abstract class to be used to hold the parameters and functionalities required to implement data quality scanners
 * at the row level.
 * 
 */
public abstract class RowQualityScanner extends QualityScanner {

    private static final long serialVersionUID = 1L;
    
    /**
     * Stored and returned as the caller's array itself, so later changes to its elements are seen
     * here.
     */
    private ColumnMetaData[] columnsMetaData;

    /**
     * Get the meta-data of columns behind the row to be analyzed.
     * 
     * @return the meta-data list.
     */
    public ColumnMetaData[] getColumnsMetaData() {
        // Null until setColumnsMetaData is called.
        return columnsMetaData;
    }

    /**
     * Set the meta-data of columns behind the row to be analyzed.
     * 
     * @param columnsMetaData
     *            the meta-data list.
     */
    public void setColumnsMetaData(ColumnMetaData[] columnsMetaData) {
        // No copy or null check is made.
        this.columnsMetaData = columnsMetaData;
    }

    /**
     * Method to analyze the quality of values on a row. The row is represented
     * by an array of objects.
     * 
     * @param row
     *            the row of values to be analyzed.
     * @param rowQualityResult
     *            the existing quality results for the row.
     * @param pass
     *            the data scanning pass number (starting from zero).
     * @return the data quality results found for the row.
     */

    public abstract RowQualityResult analyzeRow(Object[] row,
            RowQualityResult rowQualityResult, int pass);
}
