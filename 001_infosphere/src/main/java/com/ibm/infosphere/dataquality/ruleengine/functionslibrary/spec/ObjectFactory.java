package com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * A JAXBContext built on this package finds its classes through this registry.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace must stay equal to the one in package-info. Otherwise the root element and its
     * type would land in different namespaces.
     */
    private final static QName _DataRuleFunctionsLibrary_QNAME = new QName("http://www.ibm.com/infosphere/dataquality/datarulefunctionslibrary", "DataRuleFunctionsLibrary");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ibm.infosphere.dataquality.ruleengine.functionslibrary.spec
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DataRuleFunctionsLibrary }
     * 
     */
    public DataRuleFunctionsLibrary createDataRuleFunctionsLibrary() {
        // These factories only call the constructor. No field gets a default, and lists stay null
        // until their getter is first called.
        return new DataRuleFunctionsLibrary();
    }

    /**
     * Create an instance of {@link Parameter }
     * 
     */
    public Parameter createParameter() {
        return new Parameter();
    }

    /**
     * Create an instance of {@link Category }
     * 
     */
    public Category createCategory() {
        return new Category();
    }

    /**
     * Create an instance of {@link Categories }
     * 
     */
    public Categories createCategories() {
        return new Categories();
    }

    /**
     * Create an instance of {@link DataRuleFunctions }
     * 
     */
    public DataRuleFunctions createDataRuleFunctions() {
        return new DataRuleFunctions();
    }

    /**
     * Create an instance of {@link DataRuleFunction }
     * 
     */
    public DataRuleFunction createDataRuleFunction() {
        return new DataRuleFunction();
    }

    /**
     * Create an instance of {@link RequiredAggregation }
     * 
     */
    public RequiredAggregation createRequiredAggregation() {
        return new RequiredAggregation();
    }

    /**
     * Create an instance of {@link DataRuleTest }
     * 
     */
    public DataRuleTest createDataRuleTest() {
        return new DataRuleTest();
    }

    /**
     * Create an instance of {@link TestOperand }
     * 
     */
    public TestOperand createTestOperand() {
        return new TestOperand();
    }

    /**
     * Create an instance of {@link TestOperandConstraint }
     * 
     */
    public TestOperandConstraint createTestOperandConstraint() {
        return new TestOperandConstraint();
    }

    /**
     * Create an instance of {@link DataRuleTests }
     * 
     */
    public DataRuleTests createDataRuleTests() {
        return new DataRuleTests();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataRuleFunctionsLibrary }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/infosphere/dataquality/datarulefunctionslibrary", name = "DataRuleFunctionsLibrary")
    public JAXBElement<DataRuleFunctionsLibrary> createDataRuleFunctionsLibrary(DataRuleFunctionsLibrary value) {
        // The null scope declares a global element. Unmarshalling a document root returns this
        // JAXBElement wrapper, so call getValue() to reach the DataRuleFunctionsLibrary.
        return new JAXBElement<DataRuleFunctionsLibrary>(_DataRuleFunctionsLibrary_QNAME, DataRuleFunctionsLibrary.class, null, value);
    }

}
