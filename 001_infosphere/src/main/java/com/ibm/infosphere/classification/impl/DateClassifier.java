/*
 * Scores a column 1 when its column analysis inferred a DATE, TIME or TIMESTAMP data type, and 0.0
 * otherwise, including when the metadata or its analysis results are null.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;

public class DateClassifier extends AbstractMetaDataBasedClassifier {

	private static final long serialVersionUID = 1L;

	@Override
	public double matchColumn(ColumnMetaData metaData) {
		if(metaData == null || metaData.getColumnAnalysisResults() == null) {
			return 0.0;
		}
		
		ColumnAnalysisResults caResults = metaData.getColumnAnalysisResults();
		DataType inferredType = caResults.getInferredDataType();
		// A null inferred type skips the switch, and any other enum value leaves it unmatched, so
		// both reach the final 0.0.
		if(inferredType != null) {
			// Check for Date-like DB types
			switch(inferredType.getDataTypeEnum()) {
			case DATE:
			case TIME:
			case TIMESTAMP:
				return 1;
			}
		}

		return 0.0;
	}

}
