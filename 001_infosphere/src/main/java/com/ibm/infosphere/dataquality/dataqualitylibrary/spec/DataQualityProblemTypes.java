package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Data quality problem type definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataQualityProblemTypes", propOrder = { "dataQualityProblemType"
})
public class DataQualityProblemTypes
	implements Serializable
{

	private static final long serialVersionUID = 1L;
	// Bound to the repeated DataQualityProblemType elements; null until the getter or the
	// unmarshaller fills it.
	@XmlElement(name = "DataQualityProblemType")
	protected List<DataQualityProblemType> dataQualityProblemType;

	/**
	 * Gets the value of the dataQualityProblemType property.
	 * 
	 * (Returns a live object, to do this a property getter is returned to provide access to the
	 * internal list object directly. This is why there not a method for setting the property in the
	 * class. </p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDataQualityProblemType().add(newItem);
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DataQualityProblemType }
	 * 
	 * 
	 */
	public List<DataQualityProblemType> getDataQualityProblemType() {
		// Creating the list lazily means the getter never returns null. There is no setter, so
		// callers add to the returned list directly.
		if (dataQualityProblemType == null) {
			dataQualityProblemType = new ArrayList<DataQualityProblemType>();
		}
		return this.dataQualityProblemType;
	}

}
