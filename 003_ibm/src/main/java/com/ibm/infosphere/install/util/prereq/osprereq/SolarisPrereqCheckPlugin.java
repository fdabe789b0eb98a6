/*
 * Tests whether the machine satisfies the SOLARIS section of a prereq XML file and reports why
 * not. getFlag and getPrereqFailureMessage share only prPlugin; each finds the <prereqs> element
 * with id "osprereqs", picks its <platform> child with id "SOLARIS", and delegates to
 * OSPrereqCheckCommonLogic.
 */
package com.ibm.infosphere.install.util.prereq.osprereq;

import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SolarisPrereqCheckPlugin extends OSPrereqPlugin {

	/**
     * Constructor
     * @param prereqXMLName
     * @throws Throwable
     */
    public SolarisPrereqCheckPlugin(String prereqXMLName) throws Throwable {
        prPlugin = new PrereqPlugin(prereqXMLName);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getFlag() throws Throwable {
        boolean checkResult = false;
        // Gets <prereqs> node
        Node osNode = getOSPrereqPluginNode(new XMLUtils(this.prPlugin.getRootNode()));
        
        // Gets <platform> node
        Node solarisNode = getSolarisOSPrereqPluginNode(new XMLUtils(osNode));
        
        try {
            checkResult = OSPrereqCheckCommonLogic.parsePrereqXML(solarisNode);
        }
        catch (Exception e) {
            e.printStackTrace();
            checkResult = false;
        }
        return checkResult;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrereqFailureMessage() throws Throwable {
        String failureMessage = "";
        // Gets <prereqs> node
        Node osNode = getOSPrereqPluginNode(new XMLUtils(this.prPlugin.getRootNode()));
        
        // Gets <platform> node
        Node solarisNode = getSolarisOSPrereqPluginNode(new XMLUtils(osNode));
        
        // With a null node the common logic returns a platform-missing message naming the current
        // OS; otherwise it filters the <prereq> elements by OS, then arch, version and patch,
        // reports the first stage that leaves none, and returns an empty string when no stage
        // fails.
        failureMessage = OSPrereqCheckCommonLogic.getFailureMessage(solarisNode);
        return failureMessage;
    }

    /**
     * Get the prereq checking node for solaris platform.
     * @param OSprereqNode
     * @return
     */
    protected Node getSolarisOSPrereqPluginNode(XMLUtils OSprereqNode) throws Throwable{
        Node solarisNode = null;
        List<Node> nodeList = OSprereqNode.getAllMatchingNodes("platform");
        for (int i = 0; i < nodeList.size(); i++){
            Node curNode = nodeList.get(i);
            NamedNodeMap attrs = curNode.getAttributes();
            // The first <platform> whose id is exactly "SOLARIS" is used; any later ones are
            // ignored.
            if (attrs.getNamedItem("id").getNodeValue().equals("SOLARIS")){
                solarisNode = curNode;
                break;
            }
        }
        return solarisNode;
    }

}
