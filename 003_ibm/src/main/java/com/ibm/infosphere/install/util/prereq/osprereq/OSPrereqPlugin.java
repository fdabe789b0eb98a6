package com.ibm.infosphere.install.util.prereq.osprereq;

import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * the root class of the bunch checking
 */
public abstract class OSPrereqPlugin extends PrereqPlugin{

    protected static final String osprereqTag = "osprereqs";
    protected static final String prereqsTag = "prereqs";
    protected static final String privilegeTag = "privilegeprereqs";
    
    /**
     * Get the prereq file from the input
     * Save the prereq plugin
     */
    protected PrereqPlugin prPlugin;
    
    /**
     * {@inheritDoc}
     * @throws Throwable 
     */
    public abstract boolean getFlag() throws Throwable;
    
    /**
     * Get the prereq failure messages of all prereq items
     * @return
     * @throws Throwable 
     */
    public abstract String getPrereqFailureMessage() throws Throwable;
    
    /**
     * Get the prereq failure messages of all prereq items for a server image (true) or a client
     * image (false). Each image has its own prereq file, so the messages of the file this plugin
     * was built from are those of the image.
     * @param isServerImage
     * @return
     * @throws Throwable 
     */
    public String getPrereqFailureMessage(boolean isServerImage) throws Throwable {
        return getPrereqFailureMessage();
    }
    
    /**
     * Get prereq checking node for bunch installation.
     * @param prereqsNode
     * @return
     */
    protected Node getOSPrereqPluginNode(XMLUtils prereqsNode) throws Throwable{
        // With no break, the last prereqs element whose id is "osprereqs" wins. This is null when
        // none exists, and the platform lookups that follow then throw.
        Node osNode = null;
        // Only direct children of the root are searched, and each one needs an id attribute.
        List<Node> nodeList = prereqsNode.getAllMatchingNodes("prereqs");
        for (int i = 0; i < nodeList.size(); i++){
            Node curNode = nodeList.get(i);
            NamedNodeMap attrs = curNode.getAttributes();
            if (attrs.getNamedItem("id").getNodeValue().equals("osprereqs")){
                osNode = curNode;
            }
        }
        return osNode;
    }
    
}
