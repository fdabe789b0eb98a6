package com.ibm.activationTool.engine;

import com.ibm.activationTool.command.Command;
import com.ibm.infosphere.install.util.CommonLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the engine XML, which lists the priced features:
 *
 * <pre>
 * &lt;activationEngine&gt;
 *   &lt;pricedFeature id="..." name="..."&gt;
 *     &lt;keyFile name="..." location="..." identifier="size=360"/&gt;
 *     &lt;file name="..." location="..."/&gt;
 *     &lt;activation&gt;&lt;command type="copy" source="..." target="..."/&gt;&lt;/activation&gt;
 *     &lt;deactivation&gt;&lt;command type="delete" target="..."/&gt;&lt;/deactivation&gt;
 *     &lt;validator&gt;&lt;command type="exists" target="..."/&gt;&lt;/validator&gt;
 *   &lt;/pricedFeature&gt;
 * &lt;/activationEngine&gt;
 * </pre>
 *
 * In every attribute ${INSTALLATION_DIR}, ${ACTIVATION_TOOL} and ${ACTIVATION_KIT} stand for the
 * values set here; one not set stays as written.
 */
public class ActivationEngineXMLPasrer implements CommonLogger.ILogLevel {
	public static final String INSTALLATION_DIR = "${INSTALLATION_DIR}";
	public static final String ACTIVATION_TOOL = "${ACTIVATION_TOOL}";
	public static final String ACTIVATION_KIT = "${ACTIVATION_KIT}";

	private String INSTALLATION_DIR_VALUE;
	private String ACTIVATION_TOOL_VALUE;
	private String ACTVIATION_KIT_VALUE;
	private Document document;

	/**
	 * The stream is read here; a stream that cannot be parsed is logged and gives no features.
	 */
	public ActivationEngineXMLPasrer(InputStream is) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			CommonLogger.log(ERR, "The activation engine XML could not be read", e);
		}
	}

	public void setINSTALLATION_DIR_VALUE(String value) {
		INSTALLATION_DIR_VALUE = value;
	}

	public void setACTIVATION_TOOL_VALUE(String value) {
		ACTIVATION_TOOL_VALUE = value;
	}

	public void setACTVIATION_KIT_VALUE(String value) {
		ACTVIATION_KIT_VALUE = value;
	}

	/**
	 * The priced features in document order, built anew with the values as they stand now.
	 */
	public List<PricedFeature> getPricedFeatures() {
		List<PricedFeature> features = new ArrayList<PricedFeature>();
		if (document == null) {
			return features;
		}
		NodeList nodes = document.getElementsByTagName("pricedFeature");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			PricedFeature feature = new PricedFeature();
			feature.setId(value(element, "id"));
			feature.setName(value(element, "name"));
			for (Element child : children(element, "keyFile")) {
				NamedNodeMap attributes = child.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					feature.getKeyFile().put(attributes.item(j).getNodeName(), value(child, attributes.item(j).getNodeName()));
				}
			}
			for (Element child : children(element, "file")) {
				PricedFeature.FeatureFile file = new PricedFeature.FeatureFile();
				file.setName(value(child, "name"));
				file.setLocation(value(child, "location"));
				feature.addFile(file);
			}
			feature.getActivationCommands().addAll(commands(element, "activation"));
			feature.getDeactivationCommands().addAll(commands(element, "deactivation"));
			feature.getValidatorCommands().addAll(commands(element, "validator"));
			features.add(feature);
		}
		return features;
	}

	private List<Command> commands(Element feature, String list) {
		List<Command> commands = new ArrayList<Command>();
		for (Element listElement : children(feature, list)) {
			for (Element command : children(listElement, "command")) {
				commands.add(new Command(value(command, "type"), value(command, "source"), value(command, "target")));
			}
		}
		return commands;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * The attribute with the values put in; null when the element has no such attribute.
	 */
	private String value(Element element, String attribute) {
		if (!element.hasAttribute(attribute)) {
			return null;
		}
		String value = element.getAttribute(attribute);
		if (INSTALLATION_DIR_VALUE != null) {
			value = value.replace(INSTALLATION_DIR, INSTALLATION_DIR_VALUE);
		}
		if (ACTIVATION_TOOL_VALUE != null) {
			value = value.replace(ACTIVATION_TOOL, ACTIVATION_TOOL_VALUE);
		}
		if (ACTVIATION_KIT_VALUE != null) {
			value = value.replace(ACTIVATION_KIT, ACTVIATION_KIT_VALUE);
		}
		return value;
	}
}
