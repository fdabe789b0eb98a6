package com.ibm.infosphere.classification.dataclasses.definition;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ibm.infosphere.classification.dataclasses.definition package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _DataClasses_QNAME = new QName("http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition", "DataClasses");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ibm.infosphere.classification.dataclasses.definition
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DataClasses }
     * 
     */
    public DataClasses createDataClasses() {
        // Plain factory. JAXB finds the classes of this package through this @XmlRegistry class,
        // so every bound type needs a create method here.
        return new DataClasses();
    }

    /**
     * Create an instance of {@link DataClass }
     * 
     */
    public DataClass createDataClass() {
        return new DataClass();
    }

    /**
     * Create an instance of {@link RegexClassifier }
     * 
     */
    public RegexClassifier createRegexClassifier() {
        return new RegexClassifier();
    }

    /**
     * Create an instance of {@link JavaClassifier }
     * 
     */
    public JavaClassifier createJavaClassifier() {
        return new JavaClassifier();
    }

    /**
     * Create an instance of {@link ValueListClassifier }
     * 
     */
    public ValueListClassifier createValueListClassifier() {
        return new ValueListClassifier();
    }

    /**
     * Create an instance of {@link DataTypeFilter }
     * 
     */
    public DataTypeFilter createDataTypeFilter() {
        return new DataTypeFilter();
    }

    /**
     * Create an instance of {@link DataLengthFilter }
     * 
     */
    public DataLengthFilter createDataLengthFilter() {
        return new DataLengthFilter();
    }

    /**
     * Create an instance of {@link ColumnNameFilter }
     * 
     */
    public ColumnNameFilter createColumnNameFilter() {
        return new ColumnNameFilter();
    }

    /**
     * Create an instance of {@link ColumnSimilarityClassifier }
     * 
     */
    public ColumnSimilarityClassifier createColumnSimilarityClassifier() {
        return new ColumnSimilarityClassifier();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataClasses }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition", name = "DataClasses")
    public JAXBElement<DataClasses> createDataClasses(DataClasses value) {
        // DataClasses is the only global element declared, so it is the only type wrapped with an
        // element name for marshalling as a document root.
        return new JAXBElement<DataClasses>(_DataClasses_QNAME, DataClasses.class, null, value);
    }

}
