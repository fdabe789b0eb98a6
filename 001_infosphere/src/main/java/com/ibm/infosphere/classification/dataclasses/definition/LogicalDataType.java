package com.ibm.infosphere.classification.dataclasses.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Logical data types a {@link DataTypeFilter} can name. The constants carry the names of
 * com.ibm.infosphere.columnanalysis.DataType.LogicalTypeEnum, and the XML values are the constant
 * names (for example <code>&lt;LogicalDataType&gt;STRING&lt;/LogicalDataType&gt;</code>).
 */
@XmlType(name = "LogicalDataType")
@XmlEnum
public enum LogicalDataType {

    UNKNOWN,
    NUMERIC,
    STRING,
    DATE,
    TIME,
    TIMESTAMP;

}
