/*
 * Checks the running machine against the WINDOWS section of a prereq XML file and produces an HTML
 * failure message if it falls short. Lookup runs from the root to the <prereqs> element with id
 * "osprereqs", then to the <platform> with id "WINDOWS", and the result goes to
 * OSPrereqCheckCommonLogic; a main method runs the check once from a fixed file and times it.
 */
package com.ibm.infosphere.install.util.prereq.osprereq;

import com.ibm.infosphere.install.util.prereq.PrereqPlugin;
import com.ibm.infosphere.install.util.prereq.XMLUtils;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WindowsPrereqCheckPlugin extends OSPrereqPlugin {

	/**
     * Constructor
     * @param prereqXMLName
     * @throws Throwable
     */
    public WindowsPrereqCheckPlugin(String prereqXMLName) throws Throwable {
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
        Node windowsNode = getWindowsOSPrereqPluginNode(new XMLUtils(osNode));
        
        try {
            checkResult = OSPrereqCheckCommonLogic.parsePrereqXML(windowsNode);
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
        Node winNode = getWindowsOSPrereqPluginNode(new XMLUtils(osNode));
        
        // Unlike getFlag, nothing here is caught, so any exception from the lookup or from
        // building the message reaches the caller.
        failureMessage = OSPrereqCheckCommonLogic.getFailureMessage(winNode);
        return failureMessage;
    }

    /**
     * Get the prereq checking node for windows platform.
     * @param OSprereqNode
     * @return
     */
    protected Node getWindowsOSPrereqPluginNode(XMLUtils OSprereqNode) throws Throwable{
        Node winNode = null;
        List<Node> nodeList = OSprereqNode.getAllMatchingNodes("platform");
        for (int i = 0; i < nodeList.size(); i++){
            Node curNode = nodeList.get(i);
            NamedNodeMap attrs = curNode.getAttributes();
            // Every <platform> child needs an id attribute; only the first exact, case-sensitive
            // "WINDOWS" match is returned.
            if (attrs.getNamedItem("id").getNodeValue().equals("WINDOWS")){
                winNode = curNode;
                break;
            }
        }
        return winNode;
    }

    /**
     * This is just used for testing
     * @param args
     * @throws Throwable
     */
    public static void main(String[] args) throws Throwable{
        String prereqXML = "D:/db2w_prereq.xml";
        long start = System.currentTimeMillis();
        WindowsPrereqCheckPlugin plugin = new WindowsPrereqCheckPlugin(prereqXML);
        // The failure message is built only when the check fails, which is how getFlag and
        // getPrereqFailureMessage are meant to pair up.
        boolean flag = plugin.getFlag();
        if (!flag) {
            System.out.println(plugin.getPrereqFailureMessage());
        }
        else {
            System.out.println(flag);
        }
        long end = System.currentTimeMillis();
        // Elapsed wall-clock time in milliseconds, covering construction, the check and any
        // message building.
        System.out.println("Escaped: " + (end - start) + "ms");
    }
}
