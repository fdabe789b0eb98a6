/*
 * Models an inferred column type as a kind from DataTypeEnum plus length, precision and scale.
 * getCommonDataType widens two types into one able to hold values of both, and
 * isCompatibleWithValue checks a value's inferred type against this one. equals, hashCode,
 * compareTo and toString all key on the kind and, for DECIMAL and STRING, on the size fields.
 * toJSON and fromJSON round-trip the same four fields.
 */
package com.ibm.infosphere.columnanalysis;

import java.io.Serializable;

import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class represents an inferred data type for column values.
 * 
 * Data types in this class can infer from data type definitions includes size, precision, scale, etc, of the type.
 */
public class DataType implements Comparable<DataType>, Serializable, JSONSerializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The declaration order is load-bearing: getLargestIntType and compareTo use ordinal order, so
	 * INT8 < INT16 < INT32 < INT64, and reordering constants changes both widening and sorting.
	 */
	public enum DataTypeEnum {
		UNKNOWN, INT8, INT16, INT32, INT64, DECIMAL, DATE, STRING, TIME, TIMESTAMP
	}
	
	/**
	 * The data type name has the form of one of the followings:
	 *    tinyint
	 *    smallint
	 *    integer
	 *    bigint
	 *    decimal(precision,scale)
	 *    date
	 *    timestamp
	 *    time
	 *    varchar(length)
	 *  If the data type is not any of the ones above, then 'unknown' is the default
	 */
	private DataTypeEnum dataTypeEnum = DataTypeEnum.UNKNOWN;
	
	/**
	 * Precision and scale matter for DECIMAL, and length for STRING; integer widening also copies
	 * length into precision, which the decimal rules then read.
	 */
	private int precision = 0;
	private int scale = 0;
	private int length = 0;
	
	public DataType(){
		super();
	}
	
	/**
	 * Arguments come in the order length, precision, scale, unlike the field declarations, and
	 * none is range-checked.
	 */
	public DataType(DataTypeEnum dataTypeEnum, int length, int precision, int scale){
		this.dataTypeEnum = dataTypeEnum;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}
	
	/**
	 * @return the dataTypeEnum
	 */
	public DataTypeEnum getDataTypeEnum() {
		return dataTypeEnum;
	}

	/**
	 * @param dataTypeEnum the dataTypeEnum to set
	 */
	public void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
		this.dataTypeEnum = dataTypeEnum;
	}

	/**
	 * @return the precision
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * @param precision the precision to set
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * @return the scale
	 */
	public int getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}
	
	/**
	 * An enumeration of logical types.
	 */
	public enum LogicalTypeEnum {
		UNKNOWN, NUMERIC, STRING, DATE, TIME, TIMESTAMP
	};
	
	/**
	 * Get the logical type for this DataType
	 * 
	 * @return A LogicalTypeEnum specifying the logical type. 
	 */
	public LogicalTypeEnum getLogicalType(){
		// A null dataTypeEnum, which setDataTypeEnum allows, makes this switch throw
		// NullPointerException.
		switch (dataTypeEnum) {
		case INT8:
		case INT16:
		case INT32:
		case INT64:
		case DECIMAL:
			return LogicalTypeEnum.NUMERIC;
		case DATE:
			return LogicalTypeEnum.DATE;
		case STRING:
			return LogicalTypeEnum.STRING;
		case TIME:
			return LogicalTypeEnum.TIME;
		case TIMESTAMP:
			return LogicalTypeEnum.TIMESTAMP;
		default:
			return LogicalTypeEnum.UNKNOWN;
		}
	}

	/**
	 * Get the data type which can hold all values of both data type itself and  another data type.
	 */
	public DataType getCommonDataType(DataType dataType) {
		// The outer switch picks a branch by this kind and the inner one by the argument's kind.
		// When the argument is UNKNOWN, the inner default returns the argument instance itself,
		// not a copy.
		switch (this.dataTypeEnum) {
		case INT8:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				// Example: INT8 with length 3 and INT32 with length 7 give INT32 with length 7,
				// precision 7 and scale 0.
				int precision = Math.max(this.length, dataType.length);
				return new DataType(getLargestIntType(this.dataTypeEnum, dataType.dataTypeEnum), precision, precision, 0);
			case DECIMAL:
				// Integer digits are the larger of this integer's precision and the decimal's
				// precision minus scale, then the decimal's scale is added back. Example: INT16
				// with precision 5 and decimal(6,2) give max(5,4)+2 = decimal(7,2).
				return new DataType(DataTypeEnum.DECIMAL, Math.max(this.length, dataType.length), 
						Math.max(this.precision, dataType.precision-dataType.scale) + dataType.scale, dataType.scale);
			case DATE:
			case STRING:
			case TIME:
			case TIMESTAMP:
				// Mixing a number with a date, time or string falls back to STRING of the larger
				// length, and precision and scale are dropped.
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case INT16:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				int precision = Math.max(this.length, dataType.length);
				return new DataType(getLargestIntType(this.dataTypeEnum, dataType.dataTypeEnum), precision, precision, 0);
			case DECIMAL:
				return new DataType(DataTypeEnum.DECIMAL, Math.max(this.length, dataType.length), 
						Math.max(this.precision, dataType.precision-dataType.scale) + dataType.scale, dataType.scale);
			case DATE:
			case STRING:
			case TIME:
			case TIMESTAMP:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case INT32:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				int precision = Math.max(this.length, dataType.length);
				return new DataType(getLargestIntType(this.dataTypeEnum, dataType.dataTypeEnum), precision, precision, 0);
			case DECIMAL:
				return new DataType(DataTypeEnum.DECIMAL, Math.max(this.length, dataType.length), 
						Math.max(this.precision, dataType.precision-dataType.scale) + dataType.scale, dataType.scale);
			case DATE:
			case STRING:
			case TIME:
			case TIMESTAMP:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case INT64:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				int precision = Math.max(this.length, dataType.length);
				return new DataType(getLargestIntType(this.dataTypeEnum, dataType.dataTypeEnum), precision, precision, 0);
			case DECIMAL:
				return new DataType(DataTypeEnum.DECIMAL, Math.max(this.length, dataType.length), 
						Math.max(this.precision, dataType.precision-dataType.scale) + dataType.scale, dataType.scale);
			case DATE:
			case STRING:
			case TIME:
			case TIMESTAMP:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case DECIMAL:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				return new DataType(DataTypeEnum.DECIMAL, Math.max(this.length, dataType.length), 
						Math.max(this.precision-this.scale, dataType.precision) + this.scale, this.scale);
			case DECIMAL:
				// Example: decimal(5,2) and decimal(6,1) give scale 2, integer digits max(3,5) =
				// 5, and so decimal(7,2).
				int scale = Math.max(this.scale, dataType.scale);
				int precision =  scale + Math.max(this.precision-this.scale, dataType.precision-dataType.scale);
				return new DataType(DataTypeEnum.DECIMAL, Math.max(this.length, dataType.length), precision, scale);
			case DATE:
			case STRING:
			case TIME:
			case TIMESTAMP:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case DATE:
			switch(dataType.dataTypeEnum) {
			case DATE:
				// Returns this same instance, so the caller shares it rather than getting a copy.
				return this;
			case TIME:
			case TIMESTAMP:
				// DATE combined with TIME or TIMESTAMP widens to a TIMESTAMP with zero sizes.
				return new DataType(DataTypeEnum.TIMESTAMP, 0, 0, 0);
			case INT8:
			case INT16:
			case INT32:
			case INT64:
			case DECIMAL:
			case STRING:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case STRING:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
			case DECIMAL:
			case DATE:
			case STRING:
			case TIME:
			case TIMESTAMP:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		case TIME:
			switch(dataType.dataTypeEnum) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
			case DECIMAL:
			case STRING:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			case DATE:
				return new DataType(DataTypeEnum.TIMESTAMP, 0, 0, 0);
			case TIME:
				return this;
			case TIMESTAMP:
				// TIME with TIMESTAMP yields the argument instance itself.
				return dataType;
			default:
				return dataType;
			}
		case TIMESTAMP:
			switch(dataType.dataTypeEnum) {
			case DATE:
			case TIME:
			case TIMESTAMP:
				// TIMESTAMP absorbs DATE, TIME and TIMESTAMP and returns this unchanged.
				return this;
			case INT8:
			case INT16:
			case INT32:
			case INT64:
			case DECIMAL:
			case STRING:
				return new DataType(DataTypeEnum.STRING, Math.max(this.length, dataType.length), 0, 0);
			default:
				return dataType;
			}
		default:
			// An UNKNOWN receiver gives a fresh UNKNOWN whatever the argument is.
			return new DataType(DataTypeEnum.UNKNOWN, 0, 0, 0);
		}
	}
	
	/**
	 * Return the largest possible signed integer type for both dataType1 and dataType2.
	 */
	private DataTypeEnum getLargestIntType(DataTypeEnum dataTypeEnum1, DataTypeEnum dataTypeEnum2) {
		// Compares by enum ordinal; on a tie the second argument is returned, which is the same
		// kind.
		if (dataTypeEnum1.compareTo(dataTypeEnum2) > 0)
			return dataTypeEnum1;
		return dataTypeEnum2;
	}
	
	/**
	 * Check whether a value is consistent with this data type.
	 */
	public boolean isCompatibleWithValue(Object value, ValueProperties properties, InferredTypeEngine inferredTypeEngine) {
		// A null value, or a receiver with no kind, accepts anything.
		if (value == null || this.dataTypeEnum == null)
			return true;
		DataType inferredValueDataType;
		// Precomputed properties take priority, and the engine is only consulted when properties
		// is null, so it must be non-null in that case.
		if (properties != null) {
			inferredValueDataType = properties.getDataType();
		} else {
			inferredValueDataType = inferredTypeEngine.computeInferredType(value);
		}
		switch (this.dataTypeEnum) {
		case INT8:
			// Integer kinds accept only inferred integer kinds no wider than themselves, judged by
			// kind alone; lengths are ignored and a DECIMAL value is rejected even with scale 0.
			switch(inferredValueDataType.getDataTypeEnum()) {
			case INT8:
				return true;
			default:
				return false;
			}
		case INT16:
			switch(inferredValueDataType.getDataTypeEnum()) {
			case INT8:
			case INT16:
				return true;
			default:
				return false;
			}
		case INT32:
			switch(inferredValueDataType.getDataTypeEnum()) {
			case INT8:
			case INT16:
			case INT32:
				return true;
			default:
				return false;
			}
		case INT64:
			switch(inferredValueDataType.getDataTypeEnum()) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
				return true;
			default:
				return false;
			}
		case DECIMAL:
			switch(inferredValueDataType.getDataTypeEnum()) {
			case INT8:
			case INT16:
			case INT32:
			case INT64:
			case DECIMAL:
				// Both the fractional digits and the integer digits must fit. Example:
				// decimal(7,2) accepts decimal(4,1), since 1 <= 2 and 3 <= 5, but rejects
				// decimal(4,3).
				if (inferredValueDataType.scale <= this.scale && 
					(inferredValueDataType.precision - inferredValueDataType.scale) <= (this.precision - this.scale))
					return true;
				return false;
			default:
				return false;
			}
		case STRING:
			// Any inferred kind fits, as long as its length is within this length; for example,
			// varchar(10) accepts an inferred integer of length 4.
			if (inferredValueDataType.getLength() <= this.getLength())
				return true;
			return false;
		default:
			// DATE, TIME, TIMESTAMP and UNKNOWN need equals to hold, which for these kinds means
			// the same kind only.
			return this.equals(inferredValueDataType);
		}
	}
	
	/**
	 * Return true if this inferred type is an integer type
	 * @return boolean indicating if the type is integer
	 */
	public boolean isInteger() {
		switch (this.dataTypeEnum) {
		case INT8:
		case INT16:
		case INT32:
		case INT64:
			return true;
		case DECIMAL:
			// A DECIMAL with zero scale counts as an integer, even though getLogicalType and the
			// enum keep it apart.
			if (this.scale == 0)
				return true;
			return false;
		default:
			return false;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DataType) {
			DataType otherDataType = (DataType)obj;
			// For DECIMAL, length is compared as well, so two decimal(7,2) values with different
			// lengths are unequal even though toString prints them the same.
			if (!this.dataTypeEnum.equals(otherDataType.dataTypeEnum))
				return false;
			switch (this.dataTypeEnum) {
			case DECIMAL:
				if (this.precision == otherDataType.precision && 
					this.scale == otherDataType.scale && 
					this.length == otherDataType.length)
					return true;
				return false;
			case STRING:
				if (this.length == otherDataType.length)
					return true;
				return false;
			default:
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal objects render the same string, so the hash agrees with equals; decimals that
		// differ only in length merely share a hash.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
        switch (this.dataTypeEnum) {
		case INT8:
			return "tinyint"; //$NON-NLS-1$
		case INT16:
			return "smallint"; //$NON-NLS-1$
		case INT32:
			return "integer"; //$NON-NLS-1$
		case INT64:
			return "bigint"; //$NON-NLS-1$
		case DECIMAL:
			// Only precision and scale are rendered, not length.
			return new StringBuilder("decimal(").append(this.precision). //$NON-NLS-1$
					append(",").append(this.scale).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		case DATE:
			return "date"; //$NON-NLS-1$
		case STRING:
			return new StringBuilder("varchar(").append(this.length). //$NON-NLS-1$
					append(")").toString(); //$NON-NLS-1$
		case TIME:
			return "time"; //$NON-NLS-1$
		case TIMESTAMP:
			return "timestamp"; //$NON-NLS-1$
		default:
			return "unknown"; //$NON-NLS-1$
		}
	}

	/**
	 * Compare the current DataType to another DataType.
	 */
	@Override
	public int compareTo(DataType o) {
		// Enum order comes first. For STRING and DECIMAL a tie is broken by length, then
		// precision, then scale, and every other kind ties on kind alone, matching equals.
		int result = this.dataTypeEnum.compareTo(o.dataTypeEnum);
		if (result == 0 && (this.dataTypeEnum == DataTypeEnum.STRING || this.dataTypeEnum == DataTypeEnum.DECIMAL)) {
			result = this.length - o.length;
			if (result == 0) {
				result = this.precision - o.precision;
				if (result == 0) {
					result = this.scale - o.scale;
				}
			}
		}
		return result;
	}

	@Override
	public JSONArtifact toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// The kind is stored by constant name, which fromJSON reads back with valueOf, so renaming
		// a constant makes earlier JSON unreadable.
		json.put("type", this.dataTypeEnum.name());
		json.put("precision", this.precision);
		json.put("scale", this.scale);
		json.put("length", this.length);
		return json;
	}

	@Override
	public void fromJSON(JSONArtifact json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject)json;
			// Fields are overwritten in place on this object, and an unrecognised type name makes
			// valueOf throw IllegalArgumentException.
			this.dataTypeEnum = DataTypeEnum.valueOf(jsonObject.getString("type"));
			this.precision = jsonObject.getInt("precision");
			this.scale = jsonObject.getInt("scale");
			this.length = jsonObject.getInt("length");
		} else {
			// Any artifact that is not a JSONObject, such as an array, is rejected with its text
			// included in the message.
			throw new IllegalArgumentException(new StringBuilder("Cannot deserialize a DataType from the following JSON:").append(json).toString());
		}
	}
}
