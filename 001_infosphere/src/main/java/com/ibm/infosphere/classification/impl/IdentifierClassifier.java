package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;

/**
 * <p>
 * Classifier for a column whose values are almost all distinct, whose type is 
 * a string or a numeric of at most 19 characters, and whose values mostly share 
 * a few formats. In this case, the column is classified as "Identifier".  
 * </p>
 */
public class IdentifierClassifier extends AbstractMetaDataBasedClassifier {
	private static final long serialVersionUID = 1L; 
	
	@Override
	public double matchColumn(ColumnMetaData metaData) {
		if (metaData != null && metaData.getColumnAnalysisResults() != null) {
			ColumnAnalysisResults caResults = metaData.getColumnAnalysisResults();
			DataType inferredType = caResults.getInferredDataType();

			// Only string or numeric columns qualify. They are rejected when under 98 percent of
			// values are distinct, for example 970 of 1000, or when the declared length exceeds
			// 19.
			if (inferredType != null && 
					(DataType.DataTypeEnum.STRING.equals(inferredType.getDataTypeEnum()) || 
					DataType.LogicalTypeEnum.NUMERIC.equals(inferredType.getLogicalType()))) {
				// test for distinct ratio and large numbers
				if ((double) caResults.getNumberOfDistinctValues() / caResults.getTotalNumberOfValues() < 0.98
						|| inferredType.getLength() > 19) {
					return 0;
				}
				//test for format
				if("NA".equals(caResults.getInferredFormat())) {
					// A column whose inferred format is "NA" never scores.
					return 0;
				}
				
				DiscreteDistribution<String> formatDistribution = caResults.getFormatDistribution();
				// At least 90 percent of the frequency must fall in getSumOfFrequencies(5), for
				// example 950 of 1000. A missing distribution scores 0.
				if(formatDistribution != null && 
						((double) formatDistribution.getSumOfFrequencies(5) / formatDistribution.getSumOfFrequencies() >= 0.9)) {
					return 1.0;
				}
			}
		}
		// Every other path scores 0, so the result is only ever 0 or 1.0.
		return 0;
	}
}
