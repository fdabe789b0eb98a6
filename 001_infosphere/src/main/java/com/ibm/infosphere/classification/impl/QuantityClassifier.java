package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;

/**
 * Classifier to test columns with numeric Quantity ranges (but of course it can 
 * be other Numeric ranges). It is based on the metadata's ColumnAnalysisResults
 */
public class QuantityClassifier extends AbstractMetaDataBasedClassifier {

	private static final long serialVersionUID = 1L;
	
	/*
	 * Minimum number of distinct values; exactly this many is only accepted when there are no null values
	 */
    private static final long MAX_NB_OF_QUANTITY_DISTINCT_VALUES = 3;

	/**
	 * Scores 1.0 only for non-integer numeric columns with at least 3 distinct values and more
	 * than half of all values distinct.
	 */
	@Override
    public double matchColumn(ColumnMetaData metaData) {
        if (metaData == null || metaData.getColumnAnalysisResults() == null) {
            return 0.0;
        }
        
        ColumnAnalysisResults caResults = metaData.getColumnAnalysisResults();
        
        // This also returns when the total is 0, so the ratio below never divides by zero.
        if (caResults.getNumberOfEmptyValues()+caResults.getNumberOfNullValues() == caResults.getTotalNumberOfValues()) {
        	return 0.0;
        }

        DataType inferredType = caResults.getInferredDataType();
        
        if (inferredType == null) {
            return 0.;
        }

        if (!DataType.LogicalTypeEnum.NUMERIC.equals(inferredType.getLogicalType())
                || inferredType.isInteger()) {
			// it is either not numeric or integer
			return 0.0;
		}
        
        // Condition with 3 distinct values and Null values
		if (caResults.getNumberOfDistinctValues() == MAX_NB_OF_QUANTITY_DISTINCT_VALUES && caResults.getNumberOfNullValues() != 0) {
			return 0.0;
		}
		else if (caResults.getNumberOfDistinctValues() < MAX_NB_OF_QUANTITY_DISTINCT_VALUES) {
			return 0.0;
		}
		else if (((double)caResults.getNumberOfDistinctValues() / caResults.getTotalNumberOfValues()) <= 0.5) {
			// With 10 values, 5 distinct gives 0.5 and is rejected, while 6 distinct passes.
			return 0.0;
		}

        return 1.0;
    }
}
