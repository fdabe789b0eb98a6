package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * This interface defines the specification of the possible operand constraint types. They are associated with a value of the proper data type according to their definition. MinValue : Expressed the minimum required value for this parameter. Depending on the type of operand, this value should be interpreted on string length, number magnitude, or date. MustMatchRegex : if the value is not empty, define the regular expression that the operand must match
 */
@XmlType(name = "operandConstraintType")
@XmlEnum
public enum OperandConstraintType {

    /**
     * The XML carries these strings. A constraint's value, where one is needed, sits in the
     * stringValue or numericValue of TestOperandConstraint.
     */
    @XmlEnumValue("isOptional")
    IS_OPTIONAL("isOptional"),
    @XmlEnumValue("mustBeEmpty")
    MUST_BE_EMPTY("mustBeEmpty"),
    @XmlEnumValue("mustBeColumn")
    MUST_BE_COLUMN("mustBeColumn"),
    @XmlEnumValue("isReferenceColumn")
    IS_REFERENCE_COLUMN("isReferenceColumn"),
    @XmlEnumValue("mustMatchRegex")
    MUST_MATCH_REGEX("mustMatchRegex"),
    @XmlEnumValue("minValue")
    MIN_VALUE("minValue"),
    @XmlEnumValue("sameDataTypeAsOtherOperand")
    SAME_DATA_TYPE_AS_OTHER_OPERAND("sameDataTypeAsOtherOperand");
    private final String value;

    OperandConstraintType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. An unknown string, or null, throws
     * IllegalArgumentException carrying that value as its message.
     */
    public static OperandConstraintType fromValue(String v) {
        for (OperandConstraintType c: OperandConstraintType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
