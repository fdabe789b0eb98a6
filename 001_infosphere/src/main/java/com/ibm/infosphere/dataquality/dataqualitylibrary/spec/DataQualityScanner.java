package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Data Quality scanner definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataQualityScanner", propOrder = {
	"options",
	"searchedProblemTypes"
})
public class DataQualityScanner
	implements Serializable
{

	private static final long serialVersionUID = 1L;
	// A plain text element, written before SearchedProblemTypes as propOrder requires.
	protected String options;
	@XmlElement(name = "SearchedProblemTypes")
	protected SearchedProblemTypes searchedProblemTypes;
	// required=true shapes the schema only; unmarshalling without schema validation can still
	// leave scope or className null.
	@XmlAttribute(name = "scope", required = true)
	protected DataQualityScannerScope scope;
	@XmlAttribute(name = "className", required = true)
	protected String className;
	// A Boolean wrapper keeps a missing attribute distinct from an explicit false.
	@XmlAttribute(name = "active")
	protected Boolean active;

	/**
	 * Gets the value of the options property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOptions() {
		return options;
	}

	/**
	 * Sets the value of the options property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setOptions(String value) {
		this.options = value;
	}

	/**
	 * Gets the value of the searchedProblemTypes property.
	 * 
	 * @return possible object is {@link SearchedProblemTypes }
	 * 
	 */
	public SearchedProblemTypes getSearchedProblemTypes() {
		return searchedProblemTypes;
	}

	/**
	 * Sets the value of the searchedProblemTypes property.
	 * 
	 * @param value allowed object is {@link SearchedProblemTypes }
	 * 
	 */
	public void setSearchedProblemTypes(SearchedProblemTypes value) {
		this.searchedProblemTypes = value;
	}

	/**
	 * Gets the value of the scope property.
	 * 
	 * @return possible object is {@link DataQualityScannerScope }
	 * 
	 */
	public DataQualityScannerScope getScope() {
		return scope;
	}

	/**
	 * Sets the value of the scope property.
	 * 
	 * @param value allowed object is {@link DataQualityScannerScope }
	 * 
	 */
	public void setScope(DataQualityScannerScope value) {
		this.scope = value;
	}

	/**
	 * Gets the value of the className property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Sets the value of the className property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setClassName(String value) {
		this.className = value;
	}

	/**
	 * Gets the value of the active property; defaults to true when unset.
	 * 
	 * @return the active flag
	 * 
	 */
	public boolean isActive() {
		// A missing attribute counts as active; only an explicit false disables the scanner.
		if (active == null) {
			return true;
		} else {
			return active;
		}
	}

	/**
	 * Sets the value of the active property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setActive(Boolean value) {
		// Passing null restores the default, so isActive() returns true again.
		this.active = value;
	}

}
