/*
 * Binds the scanner scope attribute to one of three constants; value() returns the XML string and
 * fromValue() maps a string back by exact match.
 */
package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/*
 * Data Quality Scanner scope definition.
 *
 */
@XmlType(name = "DataQualityScannerScope")
@XmlEnum
public enum DataQualityScannerScope {

    @XmlEnumValue("column")
    COLUMN("column"),
    @XmlEnumValue("row")
    ROW("row"),
    @XmlEnumValue("dataset")
    DATASET("dataset");
    private final String value;

    DataQualityScannerScope(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DataQualityScannerScope fromValue(String v) {
        for (DataQualityScannerScope c: DataQualityScannerScope.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is case-sensitive, so "Column" or null ends here, with the input as the
        // message.
        throw new IllegalArgumentException(v);
    }

}
