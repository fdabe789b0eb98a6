package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;

public class TextClassifier  extends AbstractMetaDataBasedClassifier {

	private static final long serialVersionUID = 1L;

	/**
	 * Lengths over 19 score 1.0 at once and below 15 score 0.0. Only 15 to 19 go on to the value
	 * checks.
	 */
	@Override
	public double matchColumn(ColumnMetaData metaData) {
		
		/*
		 * The classification of a column as text when we do not have a way to describe it as a finer definition. 
		 * The definition is based on the metadata and the fact that this is a freetext string attribute.
		 */
		
		if (metaData == null || metaData.getColumnAnalysisResults() == null) {
			return  0.0; //no chance to estimate based on empty metadata
		}
		
		ColumnAnalysisResults caResults = metaData.getColumnAnalysisResults();
		

		
		DataType inferredDataType = caResults.getInferredDataType();
		
		if (inferredDataType == null || !DataType.DataTypeEnum.STRING.equals(inferredDataType.getDataTypeEnum())) {
			  return  0.0; //no chance to estimate as Text if we did not resolve the attribute type as string
		}
		
		else {
			if (inferredDataType.getLength()<15) return 0.0; //probably less than 15 chars long - most probably its not free text
			
			if (inferredDataType.getLength()>19) return 1.0; //longer strings are treated as text
			
			// 100 values with 40 distinct passes. 100 distinct out of 100 fails because there is
			// no duplicate.
			if (((double) caResults.getNumberOfDistinctValues()
					/ caResults.getTotalNumberOfValues()) < 0.3 || caResults.getNumberOfDistinctValues() > caResults.getTotalNumberOfValues() - 1) {
					// unless it has at least 30% distinct values and at least one duplicate we rule it out as text
					return 0.0;
			}
            DiscreteDistribution<String> formatDistribution = caResults.getFormatDistribution();
            // Needs more than 5 formats, with getSumOfFrequencies(5) reaching at least 90% of all
            // format frequencies.
            if (formatDistribution != null && formatDistribution.size() > 5 && (double) formatDistribution.getSumOfFrequencies(5)/formatDistribution.getSumOfFrequencies() >= 0.9) {
            	//its a text field 
            	return 1.0;
            }
		}
				
		return  0.0; // we cannot make the classification
		}

	}
