package com.ibm.infosphere.install.util.prereq;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class XMLUtils {
    
    /**
     * This is the root node of XML file
     */
    private Node rootNode;
    
    /**
     * Constructor
     * @param rootNode
     */
    public XMLUtils(Node rootNode){
        this.rootNode = rootNode;
    }
    
    /**
     * Get the first matching node under the root
     * @param searchString
     *            the name of the node
     * @return the first matching node under the root, null if not found
     */
    public Node getFirstMatchingNode(String searchString) {
        // Only direct children of the root are scanned, not deeper descendants. Text and comment
        // nodes are skipped, and the name must match exactly, case included.
        for (Node cursor = this.rootNode.getFirstChild(); cursor != null; cursor = cursor.getNextSibling()) {
            if ((cursor.getNodeType() == Node.ELEMENT_NODE) && cursor.getNodeName().equals(searchString)) {
                return cursor;
            }
        }
        return null;
    }

    /**
     * Get all of the matching nodes under the root
     * @param searchString
     *            the name of the node
     * @return <code>list</code> the list of nodes that match the search string,
     *         return an empty list if there are no items found
     */
    public List<Node> getAllMatchingNodes(String searchString) {

        // Always returns a list, never null, holding matches in document order; it is empty when
        // nothing matches.
        List<Node> matchingNodes = new ArrayList<Node>();
        for (Node cursor = this.rootNode.getFirstChild(); cursor != null; cursor = cursor.getNextSibling()) {
            if ((cursor.getNodeType() == Node.ELEMENT_NODE) && cursor.getNodeName().equals(searchString)) {
                matchingNodes.add(cursor);
            }
        }
        return matchingNodes;
    }
    
    /**
     * For tests
     * @param args
     */
    public static void main(String[] args) {
    }

}
