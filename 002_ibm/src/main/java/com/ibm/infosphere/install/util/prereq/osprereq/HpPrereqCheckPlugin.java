package com.ibm.infosphere.install.util.prereq.osprereq;

import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HpPrereqCheckPlugin extends OSPrereqPlugin {
    
    /**
     * Constructor
     * @param prereqXMLName
     * @throws Throwable
     */
    public HpPrereqCheckPlugin(String prereqXMLName) throws Throwable {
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
        Node hpNode = getHpOSPrereqPluginNode(new XMLUtils(osNode));
        
        // Only Exception is caught here; Errors still propagate. A null HP-UX node gives false
        // rather than an exception.
        try {
            checkResult = OSPrereqCheckCommonLogic.parsePrereqXML(hpNode);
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
        Node hpNode = getHpOSPrereqPluginNode(new XMLUtils(osNode));
        
        // A missing HPUX platform node yields the "platform missing" message, not an exception.
        failureMessage = OSPrereqCheckCommonLogic.getFailureMessage(hpNode);
        return failureMessage;
    }

    /**
     * Get the prereq checking node for HP-UX platform.
     * @param OSprereqNode
     * @return
     */
    protected Node getHpOSPrereqPluginNode(XMLUtils OSprereqNode) throws Throwable{
        Node hpNode = null;
        List<Node> nodeList = OSprereqNode.getAllMatchingNodes("platform");
        for (int i = 0; i < nodeList.size(); i++){
            Node curNode = nodeList.get(i);
            NamedNodeMap attrs = curNode.getAttributes();
            // Every platform element needs an id attribute or this lookup throws. The match is
            // case-sensitive and the first match wins.
            if (attrs.getNamedItem("id").getNodeValue().equals("HPUX")){
                hpNode = curNode;
                break;
            }
        }
        return hpNode;
    }

}
