/*
 * Base for response-file readers: it holds the file and an install location and offers two ways to
 * read the file. parseRsp reads text lines of the form name=value and passes each pair to the
 * subclass's addressTag. parseXML reads the file as XML and picks attribute values by XPath.
 * setRspFile must be called before either parser runs.
 */
package com.ibm.infosphere.install.wizard.action.commandLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Simple class to work with the product response file.
 * 
 *
 */
public abstract class RspFile {
	private String _installLocation;
	private File _rspFile;

	public File getRspFile() {
		return _rspFile;
	}

	public void setRspFile(File file) {
		_rspFile = file;
	}

	public String getInstallLocation() {
		return _installLocation;
	}

	public void setInstallLocation(String location) {
		_installLocation = location;
	}
	
	/**
	 * Called once for each name=value line, in file order.
	 */
	protected abstract void addressTag(String name, String value);
	public void parseRsp() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(_rspFile));
		try {
			String line = br.readLine();
			String name = null, value = null;
			while (line != null) {
				// Lines without '=' are skipped, such as blank lines and headers.
				if (line.indexOf("=") == -1) {
					line = br.readLine();
					continue;
				}
				// The split is at the first '=', so the value may contain '='. For example, "A =
				// b=c" gives name "A" and value "b=c", both trimmed.
				name = line.substring(0, line.indexOf("=")).trim();
				value = line.substring(line.indexOf("=") + 1, line.length()).trim();
				addressTag(name, value);			
				line = br.readLine();
			}
		} finally {
			// The reader is closed even if addressTag throws.
			br.close();
		}
	}
	/**
	 * Parse DOM of XML format rsp file <br> 
	 * The INPUT map is key, value, value[xpath, attrname]<br>
	 * @param works
	 */

	public Map<String, String> parseXML(Map<String, String[]> works) throws Exception {
		// Each entry of works maps a result key to {xpath, attribute name}; only keys whose node
		// and attribute both exist appear in the result.
		Map<String, String> retValue=new HashMap<String,String>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
			document = builder.parse(this._rspFile);
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression=""; // xpath expression
			for(Map.Entry<String, String[]> entry : works.entrySet())
			{
				expression=entry.getValue()[0];
				// With XPathConstants.NODE, only the first matching node in document order is
				// used.
				Node _node =(Node) xpath.evaluate(expression, document, XPathConstants.NODE);
				if(_node==null) continue;
				Node aNode = _node.getAttributes().getNamedItem(entry.getValue()[1]);
				// A missing attribute skips the key instead of storing null.
				if(aNode==null) continue;
				retValue.put(entry.getKey(), aNode.getNodeValue());
			}
			
		return retValue;
	}

}
