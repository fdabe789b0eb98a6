/*
 * Holds optional lower and upper bounds for a column's values and checks values against them. Each
 * bound passes through normalizeValue when set, so it is stored as a BigDecimal, a java.sql date
 * or time type, or a String. isValueInRange picks numeric, date or text comparison from the stored
 * bound's type, and reads the numeric or date form from ValueProperties rather than from the raw
 * value. toJSON and fromJSON store each bound as a small typed object through valueToJSON and
 * valueFromJSON. equals and hashCode add both bounds to the superclass's result.
 */
package com.ibm.infosphere.dataquality.constraints;

import com.ibm.infosphere.columnanalysis.DataType.LogicalTypeEnum;
import com.ibm.infosphere.columnanalysis.ValueProperties;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class represent the constraint the the value of a column has to have (no
 * inner details of type are considered here).
 */
public class ColumnValueRangeConstraint extends ColumnConstraint {

    /**
     * serial version ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * minimum value
     */
    private Object minimumValue;

    /**
     * maximum value
     */
    private Object maximumValue;

    /**
     * constructor
     */
    public ColumnValueRangeConstraint() {
    }

    /**
     * constructor
     * 
     * @param minimumValue
     *            minimum value
     * @param maximumValue
     *            maximum value
     */
    public ColumnValueRangeConstraint(Object minimumValue, Object maximumValue) {
        setMinimumValue(minimumValue);
        setMaximumValue(maximumValue);
    }

    /**
     * @param minimumValue
     *            the minimumValue to set
     */
    public void setMinimumValue(Object minimumValue) {
        this.minimumValue = normalizeValue(minimumValue);
    }

    /**
     * @param maximumValue
     *            the maximumValue to set
     */
    public void setMaximumValue(Object maximumValue) {
        this.maximumValue = normalizeValue(maximumValue);
    }

    /**
     * Maps any input to one of three kinds that isValueInRange can branch on; null stays null so
     * that side of the range is open.
     */
    protected Object normalizeValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // if any kind of number, convert to BigDecimal
            if (!(value instanceof BigDecimal)) {
                // Building the BigDecimal from toString keeps the decimal text, so Double 1.5
                // becomes 1.5 and Integer 5 becomes 5, without the long binary expansion the
                // double constructor would give.
                BigDecimal bd = new BigDecimal(value.toString());
                value = bd;
            }
        } else if (value instanceof java.sql.Date
                || value instanceof java.sql.Time
                || value instanceof java.sql.Timestamp) {
            // do nothing
        } else if (value instanceof java.util.Date) {
            // A plain java.util.Date becomes a Timestamp with the same epoch milliseconds, so
            // every date-like bound ends up as a java.sql type that valueToJSON can tag.
            value = new java.sql.Timestamp(((java.util.Date) value).getTime());
        } else {
            // by default string
            value = value.toString();
        }
        return value;
    }

    /**
     * @return the minimumValue
     */
    public Object getMinimumValue() {
        return minimumValue;
    }

    /**
     * @return the maximumValue
     */
    public Object getMaximumValue() {
        return maximumValue;
    }

    /**
     * Returns true if the given value is within therange.
     * 
     * @param value
     *            the value to check
     * @param valueProperties
     *            contains the numeric or date interpretation of the provided value
     * @return true if the value falls within the set range, false otherwise
     */
    public boolean isValueInRange(Object value, ValueProperties valueProperties) {
        // A null value counts as in range, so nulls never fail this constraint.
        if (value == null) {
            return true;   // null values ignored
        }
        // Both bounds are inclusive, since only a strictly smaller or larger comparison fails;
        // with min 1 and max 10, the values 1 and 10 both pass.
        if (minimumValue != null) {
            if (minimumValue instanceof BigDecimal) {
                BigDecimal numericValue = valueProperties.getNumericValue();
                // If the value has no numeric form, it fails against a numeric bound instead of
                // falling back to text comparison.
                if (numericValue == null ||
                        numericValue.compareTo((BigDecimal) minimumValue) < 0) {
                    return false;
                }
            } else if (minimumValue instanceof java.util.Date) {
                java.util.Date dateValue = valueProperties.getDateValue();
                if (dateValue == null || dateValue.compareTo((java.util.Date) minimumValue) < 0) {
                    return false;
                }
            } else if (value.toString().compareTo(minimumValue.toString()) < 0) {
                return false;
            }
        }
        if (maximumValue != null) {
            if (maximumValue instanceof BigDecimal) {
                BigDecimal numericValue = valueProperties.getNumericValue();
                if (numericValue == null ||
                        numericValue.compareTo((BigDecimal) maximumValue) > 0) {
                    return false;
                }
            } else if (maximumValue instanceof java.util.Date) {
                java.util.Date dateValue = valueProperties.getDateValue();
                if (dateValue == null || dateValue.compareTo((java.util.Date)maximumValue) > 0) {
                    return false;
                }
            } else if (value.toString().compareTo(maximumValue.toString()) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing bound prints as "null"; for example, min 1 and no max gives "expected: value
     * between 1 and null".
     */
    public String outlierExplanation() {
        return new StringBuilder().append("expected: value between ").append(minimumValue).append(" and ").append(maximumValue).toString();
    }

    /**
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#toJSON()
     */
    @Override
    public JSONArtifact toJSON() throws JSONException {
        JSONObject json = (JSONObject) super.toJSON();
        if (minimumValue != null) {
            json.put("min", valueToJSON(minimumValue));
        }
        if (maximumValue != null) {
            json.put("max", valueToJSON(maximumValue));
        }
        return json;
    }

    /**
     * Dates and times are written as epoch milliseconds and numbers as text, so BigDecimal
     * precision survives the round trip; anything else is tagged STRING.
     */
    static JSONObject valueToJSON(Object value) throws JSONException {
        JSONObject json = new JSONObject();
        if (value instanceof Time) {
            json.put("type",
                    LogicalTypeEnum.TIME.name());
            json.put("value", ((Time) value).getTime());
        } else if (value instanceof Timestamp) {
            json.put("type",
                    LogicalTypeEnum.TIMESTAMP.name());
            json.put("value", ((Timestamp) value).getTime());
        } else if (value instanceof java.sql.Date) {
            json.put("type",
                    LogicalTypeEnum.DATE.name());
            json.put("value", ((java.sql.Date) value).getTime());
        } else if (value instanceof Number) {
            json.put("type",
                    LogicalTypeEnum.NUMERIC.name());
            json.put("value", value.toString());
        } else {
            json.put("type",
                    LogicalTypeEnum.STRING.name());
            json.put("value", value.toString());
        }
        return json;
    }

    /**
     * An unknown type name makes valueOf throw IllegalArgumentException, and any LogicalTypeEnum
     * constant not listed here is read as a string.
     */
    static Object valueFromJSON(JSONObject json) throws JSONException {
        LogicalTypeEnum type = LogicalTypeEnum.valueOf(json.getString("type"));
        switch (type) {
        case NUMERIC: {
            return new BigDecimal(json.getString("value"));
        }
        case DATE:
            return new java.sql.Date(json.getLong("value"));
        case TIME:
            return new java.sql.Time(json.getLong("value"));
        case TIMESTAMP:
            return new java.sql.Timestamp(json.getLong("value"));
        case STRING:
        default:
            return json.getString("value");
        }
    }

    /**
     * @see com.ibm.infosphere.dataquality.constraints.ColumnConstraint#fromJSON(org.apache.wink.json4j.JSONArtifact)
     */
    @Override
    public void fromJSON(JSONArtifact json) throws JSONException {
        super.fromJSON(json);
        JSONObject jsonObject = (JSONObject) json;
        // Keys missing from the input leave the current bound unchanged, so an absent "min" does
        // not clear an existing minimum.
        if (jsonObject.has("min")) {
            // This assigns the field directly without normalizeValue, which is enough because
            // valueFromJSON already returns only normalized kinds.
            minimumValue = valueFromJSON((JSONObject) jsonObject.get("min"));
        }
        if (jsonObject.has("max")) {
            maximumValue = valueFromJSON((JSONObject) jsonObject.get("max"));
        }
    }

    /**
     * Compares this object with the specified object for equality.
     * 
     * @param obj
     *            reference object with which to compare.
     */
    @Override
    public boolean equals(Object obj) {
        // BigDecimal.equals compares scale, so bounds of 1.0 and 1.00 make two constraints
        // unequal.
        if (super.equals(obj)
                && (this.minimumValue == null ? ((ColumnValueRangeConstraint) obj).minimumValue == null
                        : this.minimumValue
                                .equals(((ColumnValueRangeConstraint) obj).minimumValue))
                && (this.maximumValue == null ? ((ColumnValueRangeConstraint) obj).maximumValue == null
                        : this.maximumValue
                                .equals(((ColumnValueRangeConstraint) obj).maximumValue))

        ) {
            return true;
        }
        return false;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // The hash is built from the class name and the bounds' toString text, and a null bound
        // adds the text "null".
        return (new StringBuilder().append(getClass().getName())
                .append(this.minimumValue).append(this.maximumValue).toString())
                .hashCode();
    }
}
