/**
 * Places this package's JAXB-mapped types in one XML namespace, with their element names
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.ibm.com/infosphere/ia/classification/DataclassesDefinition", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.infosphere.classification.dataclasses.definition;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
