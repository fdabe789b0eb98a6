package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;

/**
 * Checks the column to see if it is a date in the past.
 */
public class DOBClassifier implements ValueAndMetaDataBasedClassifier {
	private static final long serialVersionUID = 1L;
	
	public DOBClassifier() {
	}
	/**
	 * Matches the value if it is in past and of type Date/Timestamp
	 */
	@Override
	public boolean matchValue(Object value,ValueProperties valueProperties,ColumnMetaData columnMetaData) {
        // A missing date value rejects even DATE and TIMESTAMP columns.
        if((value==null) || valueProperties==null || valueProperties.getDataType()==null || valueProperties.getDateValue()==null ){
            return false;
        }
        
        switch(valueProperties.getDataType().getDataTypeEnum()){
        case DATE:
        case TIMESTAMP:
	        // Strictly earlier than the clock at call time, so a future date starts matching once
	        // it passes. TIME and other types fall through to false.
	        if(valueProperties.getDateValue().getTime() < System.currentTimeMillis()){
	            return true;
	        }
	        
        }
        return false;
	}

}
