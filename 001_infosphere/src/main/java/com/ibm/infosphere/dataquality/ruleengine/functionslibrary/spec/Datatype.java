package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the data types of the functions' return values, of their parameters and of the tests' operands.
 * LIST is a list of values, ANY accepts every type and UNKNOWN is a type that could not be resolved.
 */
@XmlType(name = "datatype")
@XmlEnum
public enum Datatype {
    @XmlEnumValue("numeric")
    NUMERIC,
    @XmlEnumValue("string")
    STRING,
    @XmlEnumValue("date")
    DATE,
    @XmlEnumValue("time")
    TIME,
    @XmlEnumValue("timestamp")
    TIMESTAMP,
    @XmlEnumValue("list")
    LIST,
    @XmlEnumValue("any")
    ANY,
    @XmlEnumValue("unknown")
    UNKNOWN,
    @XmlEnumValue("int")
    INT,
    @XmlEnumValue("float")
    FLOAT,
    @XmlEnumValue("double")
    DOUBLE

}
