package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the possible execution types. Execution types are defined as follow: Normal : Default type - Represent a normal data rule function that can be executed one row at a time. PrecomputedAggregation : Defer the execution of the function until pre-defined aggregation are computed. ComputedFromMultipleAggregations : Defer the execution of the function until required aggregations are computed.
 */
@XmlType(name = "executiontype")
@XmlEnum
public enum Executiontype {
    /**
     * The XML uses these strings, not the constant names. Renaming a constant keeps documents
     * compatible, but changing a string breaks existing files.
     */
    @XmlEnumValue("normal")
    NORMAL("normal"),
    @XmlEnumValue("precomputedAggregation")
    PRECOMPUTED_AGGREGATION("precomputedAggregation"),
    @XmlEnumValue("computedFromMultipleAggregations")
    COMPUTED_FROM_MULTIPLE_AGGREGATIONS("computedFromMultipleAggregations");

    private final String value;

    Executiontype(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. An unknown string, or null, throws
     * IllegalArgumentException carrying that value as its message.
     */
    public static Executiontype fromValue(String v) {
        for (Executiontype c: Executiontype.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
