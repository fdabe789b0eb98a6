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
    NUMERIC("numeric"),
    @XmlEnumValue("string")
    STRING("string"),
    @XmlEnumValue("date")
    DATE("date"),
    @XmlEnumValue("time")
    TIME("time"),
    @XmlEnumValue("timestamp")
    TIMESTAMP("timestamp"),
    @XmlEnumValue("list")
    LIST("list"),
    @XmlEnumValue("any")
    ANY("any"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown"),
    @XmlEnumValue("int")
    INT("int"),
    @XmlEnumValue("float")
    FLOAT("float"),
    @XmlEnumValue("double")
    DOUBLE("double");

    private final String value;

    Datatype(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static Datatype fromValue(String v) {
        for (Datatype c: Datatype.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
