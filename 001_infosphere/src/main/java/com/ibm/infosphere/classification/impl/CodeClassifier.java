package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;

/**
 * A classifier based on analysis results metaData that checks for columns which
 * contain string codes.
 * 
 * 
 */
public class CodeClassifier extends AbstractMetaDataBasedClassifier {

		private static final long serialVersionUID = 1L;

        //Minimum number of codes
        private static final int MINIMUM_NUMBER_OF_CODES = 3;

        //Minimum length of codes in characters
        private static final int MINIMUM_CODE_LENGTH = 1;

        //Maximum length of codes in characters
        private static final int MAXIMUM_CODE_LENGTH = 15;

        /**
         * Maximum entropy in column is defined as range [0,1]. where 1 if each
         * value is distinct and 0 if each value is the same
         */
        private static final double MAXIMUM_ENTROPY = 0.30;



        @Override
        public double matchColumn(ColumnMetaData columnMetaData) {
               

                if (null != columnMetaData && columnMetaData.getColumnAnalysisResults() != null) {
                        ColumnAnalysisResults caResults = columnMetaData.getColumnAnalysisResults();
                        DataType inferredType = caResults.getInferredDataType();
                    
                        // Only string or integer columns whose inferred length is 1 to 15
                        // characters qualify.
                        if (inferredType != null && (DataType.DataTypeEnum.STRING.equals(inferredType.getDataTypeEnum()) || inferredType.isInteger()) && 
							//codes should be short
			 				inferredType.getLength() >= MINIMUM_CODE_LENGTH && inferredType.getLength() <= MAXIMUM_CODE_LENGTH) {
							
							//at least three distinct values
							if (caResults.getNumberOfDistinctValues() >= MINIMUM_NUMBER_OF_CODES) {

								// 5 distinct values among 100 gives 0.05 and passes; 40 among 100
								// gives 0.4 and fails. A zero total gives Infinity, which fails.
								double entropy = ((double) caResults.getNumberOfDistinctValues()) / caResults.getTotalNumberOfValues();
								// codes should repeat
								if (entropy <= MAXIMUM_ENTROPY) {
									return 1.0;
								}
							}

						}
                }

                // The score is only ever 0 or 1.
                return 0;
        }

}
