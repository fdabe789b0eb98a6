package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;

/**
 * <p>
 * Classifier for a string or integer column that has up to three  
 * distinct values, including a possible null.  
 * In this case we classify its column results as "Indicator". 
 * </p>
 */
public class IndicatorClassifier extends AbstractMetaDataBasedClassifier {
	private static final long serialVersionUID = 1L; 

	@Override
	public double matchColumn(ColumnMetaData metaData) {
		if (metaData != null && metaData.getColumnAnalysisResults() != null) {
			ColumnAnalysisResults caResults = metaData.getColumnAnalysisResults();
			DataType inferredType = caResults.getInferredDataType();
			
			// Only string or integer columns with a declared length from 1 to 15 qualify.
			if (inferredType != null &&
					(DataType.DataTypeEnum.STRING.equals(inferredType.getDataTypeEnum()) || 
				    inferredType.isInteger()) &&
					inferredType.getLength() >= 1 && inferredType.getLength() <= 15) {
				
				// "Y", "N" and null give three distinct values with nulls present and score 1.0.
				// "Y", "N" and "U" without nulls score 0.
				if (caResults.getNumberOfDistinctValues() < 3 ||
						// third distinct value may be null
						caResults.getNumberOfDistinctValues() == 3 && caResults.getNumberOfNullValues() > 0 ) {
					return 1.0;
				}
			}
		}
		// The score is only ever 0 or 1.0.
		return 0;
	}
}
