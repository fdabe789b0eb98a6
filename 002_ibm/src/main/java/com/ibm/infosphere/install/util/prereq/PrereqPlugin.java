package com.ibm.infosphere.install.util.prereq;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * A prerequisite plugin works on a prerequisite definition file. The root node is the document
 * element of that file, whose children are the &lt;prereqs&gt; groups, e.g.
 * 
 * <pre>
 * &lt;prereq_root&gt;
 *   &lt;prereqs id="privilegeprereqs"&gt; &lt;prereq id=".." class=".."/&gt; &lt;/prereqs&gt;
 *   &lt;prereqs id="osprereqs"&gt; &lt;platform id="LINUX"&gt; &lt;prereq ..&gt; &lt;param ../&gt; .. &lt;/platform&gt; .. &lt;/prereqs&gt;
 * &lt;/prereq_root&gt;
 * </pre>
 */
public class PrereqPlugin {

    /**
     * The document element of the prerequisite file; null for a plugin made without a file.
     */
    private Node rootNode;

    /**
     * Constructor of a plugin that reads no file itself (the OS plugins keep theirs in
     * OSPrereqPlugin.prPlugin).
     */
    public PrereqPlugin() {
    }

    /**
     * Constructor
     * @param prereqXMLName the path of the prerequisite definition file
     * @throws Exception when the file cannot be read or parsed
     */
    public PrereqPlugin(String prereqXMLName) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // external entities are not resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        rootNode = factory.newDocumentBuilder().parse(new File(prereqXMLName)).getDocumentElement();
    }

    /**
     * Get the root node of the prerequisite file
     * @return the document element
     */
    public Node getRootNode() {
        return rootNode;
    }
}
