package com.ibm.infosphere.dataquality.dataqualitylibrary.spec;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/*
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.ibm.infosphere.dataquality.dataqualitylibrary.spec package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _DataQualityLibrary_QNAME = new QName(
		"http://www.ibm.com/infosphere/dataquality/dataqualitylibrary", "DataQualityLibrary");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived
	 * classes for package: com.ibm.infosphere.dataquality.dataqualitylibrary.spec
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link DataQualityLibrary }
	 * 
	 */
	public DataQualityLibrary createDataQualityLibrary() {
		// A new library has null sections; the nested lists are created only on first access.
		return new DataQualityLibrary();
	}

	/**
	 * Create an instance of {@link DataQualityScanner }
	 * 
	 */
	public DataQualityScanner createDataQualityScanner() {
		return new DataQualityScanner();
	}

	/**
	 * Create an instance of {@link DataQualityScanners }
	 * 
	 */
	public DataQualityScanners createDataQualityScanners() {
		return new DataQualityScanners();
	}

	/**
	 * Create an instance of {@link DataQualityProblemType }
	 * 
	 */
	public DataQualityProblemType createDataQualityProblemType() {
		return new DataQualityProblemType();
	}

	/**
	 * Create an instance of {@link DataQualityProblemTypes }
	 * 
	 */
	public DataQualityProblemTypes createDataQualityProblemTypes() {
		return new DataQualityProblemTypes();
	}

	/**
	 * Create an instance of {@link SearchedProblemTypes }
	 * 
	 */
	public SearchedProblemTypes createSearchedProblemTypes() {
		return new SearchedProblemTypes();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DataQualityLibrary }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ibm.com/infosphere/dataquality/dataqualitylibrary",
		name = "DataQualityLibrary")
	public JAXBElement<DataQualityLibrary> createDataQualityLibrary(DataQualityLibrary value) {
		// DataQualityLibrary carries no @XmlRootElement, so marshalling it as a document root
		// needs this wrapper. The null scope declares the element globally.
		return new JAXBElement<DataQualityLibrary>(_DataQualityLibrary_QNAME,
			DataQualityLibrary.class, null, value);
	}

}
