package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

/**
 * Checks if the value is of type Date, Timestamp or Time by looking at the data type only.
 */
public class DateTimeClassifier implements ValueAndMetaDataBasedClassifier {
	private static final long serialVersionUID = 1L;

	/**
	 * Matches the value if it Date,Timestamp,Time
	 */
	@Override
	public boolean matchValue(Object value,ValueProperties valueProperties,ColumnMetaData columnMetaData) {
        // Only the declared data type decides; the value itself is never inspected beyond being
        // non-null.
        if((value==null) || valueProperties==null || valueProperties.getDataType()==null){
            return false;
        }
        
        switch(valueProperties.getDataType().getDataTypeEnum()){
        case DATE:
        case TIME:
        case TIMESTAMP:
            return true;
        }
        // Any type other than DATE, TIME or TIMESTAMP falls through the switch to here.
        return false;
	}

}
