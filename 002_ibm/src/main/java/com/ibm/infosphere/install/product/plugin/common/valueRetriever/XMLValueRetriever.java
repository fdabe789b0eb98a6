package com.ibm.infosphere.install.product.plugin.common.valueRetriever;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads one attribute of the first element matching //NODE_TO_SEARCH in an XML file into the
 * variable named by VALUE_RETRIEVED_VARIABLE_NAME, with PLUGIN_RC reporting the outcome.
 */
public class XMLValueRetriever extends CustomCodeAction{
	
	private InstallerProxy _ip = null;
	public String getInstallStatusMessage() {
		return null;
	}
	public String getUninstallStatusMessage() {
		return null;
	}
	public void install(InstallerProxy ip) throws InstallException {

		_ip = ip;
		
		//initialize the return code as empty before operation
		ip.setVariable("PLUGIN_RC", "");
		
		String node2Search = ip.substitute("$NODE_TO_SEARCH$");
		String name2Search = ip.substitute("$NAME_TO_SEARCH$");
		String xmlLocation = ip.substitute("$XML_FILE_LOCATION$");
		String varName     = ip.substitute("$VALUE_RETRIEVED_VARIABLE_NAME$");
		
		//resolve all IA variable in the desc file
		if(node2Search.startsWith("$"))node2Search = ip.substitute(node2Search);
		if(name2Search.startsWith("$"))name2Search = ip.substitute(name2Search);
		if(xmlLocation.startsWith("$"))xmlLocation = ip.substitute(xmlLocation);
		if(varName.startsWith("$"))varName = ip.substitute(varName);
		
		//initialize varName as empty
		ip.setVariable(varName, "");
		try {
			String retivaledValue = getValueFromNode(xmlLocation, node2Search, name2Search);
			
			// null means getValueFromNode has already put the failure reason in PLUGIN_RC. An
			// empty attribute value still counts as SUCCESSFUL.
			if( retivaledValue == null ){
				ip.setVariable(varName, "");
			}else
			{
				//set the retrieved value and return code
				ip.setVariable("PLUGIN_RC", "SUCCESSFUL");
				ip.setVariable(varName, retivaledValue);
			}
		} catch (Exception e) {
			//any unexpected error
			ip.setVariable("PLUGIN_RC", "UNKNOW_EXCEPTIONS");
		}
		
		
		
	}
	/**
	 * get value from a attribute of a node
	 * @param xmlFile a xml file in disk
	 * @param node the parent node which contains the attribute to be search for
	 * @param name the attribute to be search for
	 * @return retrieved value
	 */
	private String getValueFromNode(String xmlFile, String node, String name){
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document = null;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			//return code : INCORRECT_XML_FORMAT
			_ip.setVariable("PLUGIN_RC", "INCORRECT_XML_FORMAT");
			// A parser that rejects the features set above also ends here, under the same code as
			// malformed XML.
			return null;
		}
		
		try {
		    document = builder.parse(new File(xmlFile));
		}catch( SAXException e){
			//return code : INCORRECT_XML_FORMAT
			_ip.setVariable("PLUGIN_RC", "INCORRECT_XML_FORMAT");
			return null;
		}catch( IOException e){
			//return code : ERROR_TO_READ_FILE
			_ip.setVariable("PLUGIN_RC", "ERROR_TO_READ_FILE");
			return null;
		}

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
		// The node text is spliced into the XPath as is, so it may carry a path or predicate. An
		// empty value gives "//", which fails as XPATH_ERROR.
		String expression = "//" + node;
		Node _node = null;
		try {
			// NODE yields only the first match in document order, or null if nothing matches.
			_node = (Node) xpath.evaluate(expression, document, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			//return code : XPATH_ERROR. highly possible due to some syntax issue
			_ip.setVariable("PLUGIN_RC", "XPATH_ERROR");
			return null;
		}
		//the node is not found
		if(_node == null){
			//return code : NODE_NOT_FOUND.
			_ip.setVariable("PLUGIN_RC", "NODE_NOT_FOUND");
			return null;
			
		} else {
			// A match that is not an element (e.g. text()) has no attribute map; the resulting
			// exception reaches install's catch and becomes UNKNOW_EXCEPTIONS.
			Node aNode = _node.getAttributes().getNamedItem(name);
			if(aNode == null){
				//return code : ATTRIBUTE_NOT_FOUND
				_ip.setVariable("PLUGIN_RC", "ATTRIBUTE_NOT_FOUND");
				return null;
			}
			else{
				return aNode.getNodeValue();
			}
		}
	}
	public void uninstall(UninstallerProxy up) throws InstallException {
		String node2Search = up.substitute("$NODE_TO_SEARCH$");
		String name2Search = up.substitute("$NAME_TO_SEARCH$");
		String xmlLocation = up.substitute("$XML_FILE_LOCATION$");
		
		if(node2Search.startsWith("$"))node2Search = up.substitute(node2Search);
		if(name2Search.startsWith("$"))name2Search= up.substitute(name2Search);
		if(xmlLocation.startsWith("$"))xmlLocation = up.substitute(xmlLocation);
		
		try {
			String retivaledValue = getValueFromNode(xmlLocation, node2Search, name2Search);
			if( retivaledValue == null ){
				up.setVariable("PLUGIN_RC", "FAILURE");
				up.setVariable("VALUE_RETRIEVED", "");
			}else
			{
				//set the return code
				up.setVariable("PLUGIN_RC", "SUCCESSFUL");
				// VALUE_RETRIEVED is emptied on both outcomes, so uninstall only reports whether
				// the lookup worked.
				up.setVariable("VALUE_RETRIEVED", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			up.setVariable("PLUGIN_RC", "UNKNOW_EXCEPTIONS");
		}
	}

}
