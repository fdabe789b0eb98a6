/*
 * Serializable record of one precomputation request: its kind and the name of the column it
 * targets, both settable after construction. VALUE_FREQUENCY is the only kind defined.
 */
package com.ibm.infosphere.dataquality;

import java.io.Serializable;

/**
 * Represents a precomputation of a given type on a column.
 * 
 */
public class Precomputation implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public enum PrecomputationType {
		VALUE_FREQUENCY
	}
	
	private PrecomputationType type;
	private String columnName;
	
	/**
	 * Neither argument is checked, so a null type or column name is stored as given.
	 */
	public Precomputation(PrecomputationType type, String columnName) {
		this.type = type;
		this.columnName = columnName;
	}

	public PrecomputationType getType() {
		return type;
	}

	public void setType(PrecomputationType type) {
		this.type = type;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
