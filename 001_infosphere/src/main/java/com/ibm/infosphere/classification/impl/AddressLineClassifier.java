package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.AbstractMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnAnalysisResults;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.DataType;
import com.ibm.infosphere.columnanalysis.DiscreteDistribution;

/**
 * A metadata based classifier which attempts to classify columns consisting of address line information.
 * The implemented algorithm essentially requires the column to consist of mostly strings, with strings of medium length
 * (at least 5 and at most 100 characters), with the majority of values being distinct (to provide a sufficiently high entropy).
 * Furthermore, the column will need to either
 *  * have fewer than 5 records, or
 *  * have many different formats in comparison to the number of distinct values (at least 30%).
 *
 */

public class AddressLineClassifier extends AbstractMetaDataBasedClassifier {

    private static final long serialVersionUID = 1L;

    public AddressLineClassifier() {
    }

    @Override
    public double matchColumn(ColumnMetaData metaData) {
        // A column without a name scores 0, although the name is not otherwise used.
        if (metaData != null && metaData.getColumnAnalysisResults() != null && metaData.getName() != null) {
            ColumnAnalysisResults caResults = metaData.getColumnAnalysisResults();
            //Check that the column is usually a string containing between 5 and 100 characters
            DataType inferredDataType = caResults.getInferredDataType();
            if (inferredDataType != null && DataType.DataTypeEnum.STRING.equals(inferredDataType.getDataTypeEnum())
                    && (inferredDataType.getLength() >= 5) && (inferredDataType.getLength() <= 100)) {
                //Check the expected high cardinality (or entropy) of the data - the more distinct values, the better
                double entropy = ((double) caResults.getNumberOfDistinctValues()) / caResults.getTotalNumberOfValues();
                // Ratio of distinct to total values; 80 distinct of 100 gives 0.8 and passes. With
                // no values at all, 0.0/0 is NaN, which fails this test.
                if (entropy >= 0.75d) {
                    // With fewer than 5 values the format check is skipped and the column scores
                    // 1.
                    if (caResults.getTotalNumberOfValues() < 5) {//too little data to make informed decision - expect that the identifier is chosen properly
                        return 1.0d;
                    } else { //check that many formats are used throughout the column (at least 30% of the distinct values)
                        DiscreteDistribution<String> formatDistribution = caResults.getFormatDistribution();
                        // There must be at least 3 formats per 10 distinct values, so 12 formats
                        // for 40 distinct values gives exactly 0.3 and passes. A null distribution
                        // scores 0.
                        if (formatDistribution != null && ((double) formatDistribution.size() / caResults.getNumberOfDistinctValues()) >= 0.3d) {//there is many unique formats in comparison to the number of values
                            return 1.0d;
                        }
                    }
                }
            }
        }
        // The score is only ever 0 or 1.
        return 0.0d;
    }

}
