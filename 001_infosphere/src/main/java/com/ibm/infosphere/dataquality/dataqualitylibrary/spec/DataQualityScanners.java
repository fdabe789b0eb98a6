package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Data Quality Scanners section.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataQualityScanners", propOrder = {
	"dataQualityScanner"
})
public class DataQualityScanners
	implements Serializable
{

	private static final long serialVersionUID = 1L;
	// Bound to the repeated DataQualityScanner elements, kept in document order.
	@XmlElement(name = "DataQualityScanner")
	protected List<DataQualityScanner> dataQualityScanner;

	/**
	 * Gets the value of the dataQualityScanner property.
	 * 
	 * (Returns a live object, to do this a property getter is returned to provide access to the
	 * internal list object directly. This is why there not a method for setting the property in the
	 * class. </p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDataQualityScanner().add(newItem);
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DataQualityScanner }
	 * 
	 * 
	 */
	public List<DataQualityScanner> getDataQualityScanner() {
		// The getter never returns null, and callers add through the returned live list.
		if (dataQualityScanner == null) {
			dataQualityScanner = new ArrayList<DataQualityScanner>();
		}
		return this.dataQualityScanner;
	}

}
