package com.ibm.infosphere.install.util.prereq.osprereq;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.prereq.XMLUtils;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingArch;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSName;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSPatch;
import com.ibm.infosphere.install.util.prereq.osprereq.tools.CheckingOSVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * The common prereq checking logic
 */
public class OSPrereqCheckCommonLogic {
    
    /**
     * Parse <param> node and judge whether OS is matching
     * 
     * @param platformNode One of the platform nodes
     * @return
     * @throws Throwable
     */
    public static boolean parsePrereqXML(Node platformNode) throws Throwable {
        // A platform with no entry for this OS simply fails the check.
        if (platformNode == null){
            return false;
        }
        XMLUtils nodeUtil = new XMLUtils(platformNode);

        
        // Get all the prereq nodes
        List<Node> prereqNodes = nodeUtil.getAllMatchingNodes("prereq");
        /*
         * Doing math: [Operating System] + Architecture + version + patch
         * prereq level.(every prereq node)
         */
        for (Node prereqNode : prereqNodes) {
            // Get the name of param, take this node as a prereq node    
            boolean checkOSName = checkPrereqNode(prereqNode);
            // A prereq whose class rejects its id is not considered further.
            if (!checkOSName) {
                continue;
            }
            
            // Take this node as prereq node
            XMLUtils paramUtil = new XMLUtils(prereqNode);
            // Get param node
            List<Node> paramNodes = paramUtil.getAllMatchingNodes("param");
            // This stays true for a prereq with no param children, so such a prereq passes on its
            // OS check alone.
            boolean allNodesMatched = true;
            // param level.(every param node)
            for (Node paramNode : paramNodes) {
                // Check param node - executing class under param node
                boolean checkResult = checkParamNode(paramNode);
                if (!checkResult) {
                    allNodesMatched = false;
                    break;
                }
            }
            // Only the operating system, architecture, version and patch are all validated,
            // the current OS is valid
            if (allNodesMatched) {
                return true;
            }
        }
        // System doesn't match all prereq nodes, return false
        return false;
    }

    /**
     * Get failure message + supported XXX 
     * @param platformNode
     * @return
     */
    public static String getFailureMessage(Node platformNode) {
        // Candidates are narrowed in a fixed order: OS, then arch, then version, then patch. The
        // message describes the first stage that leaves no candidate.
        StringBuilder failureMessage = new StringBuilder("");
        if (platformNode == null){
            failureMessage.append("<html><li>");
            failureMessage.append(Messages.getFormatted("osPrereqCheck.platformNodeMissing", new String[]{CheckingOSName.getOSName()}));
            failureMessage.append("</li></html>");
            return failureMessage.toString();
        }
        XMLUtils nodeUtil = new XMLUtils(platformNode);
        // Get all the prereq nodes
        List<Node> prereqNodes = nodeUtil.getAllMatchingNodes("prereq");
        List<Node> currentOSNodes = new ArrayList<Node>();
        List<Node> tempList = new ArrayList<Node>();
        Collections.synchronizedList(currentOSNodes);
        // get all the os names appeared in the prereq nodes list
        Set<String> allOSNames = new LinkedHashSet<String>();
        
        /*
         * Doing math: Operating System + [Architecture] + [version] + [patch]
         * prereq level.(every prereq node)
         */
        // Get all the operating systems included in the prereq file
        for (Node prereqNode : prereqNodes) {
            // Every prereq node needs an id attribute; without one this line throws.
            String currentNodeOSName = prereqNode.getAttributes().getNamedItem("id").getNodeValue();
            // Add all of the name of os into the set
            if (!isNameExisted(currentNodeOSName, allOSNames)) {
                allOSNames.add(currentNodeOSName);
            }
            // Get the name of param, take this node as a prereq node    
            boolean checkOSName = checkPrereqNode(prereqNode);
            if (checkOSName) {
                // Store the nodes which fit the current OS into a list 
                currentOSNodes.add(prereqNode);
            }
        }
        if (currentOSNodes.size() == 0) {
            String currentOSName = CheckingOSName.getOSName();
            failureMessage.append("<html><li>");
            failureMessage.append(Messages.getFormatted("osPrereqCheck.failureOSMessage", new String[]{currentOSName}));
            failureMessage.append("<br>");
            // This assumes at least one prereq node exists; with none, next() throws
            // NoSuchElementException.
            Iterator iterator = allOSNames.iterator();
            String supportedOSName = (String)iterator.next();
            failureMessage.append(supportedOSName);
            while (iterator.hasNext()) {
                failureMessage.append(", ");
                failureMessage.append(iterator.next());
            }
            failureMessage.append("</br></html>");
            return failureMessage.toString();
        }
        
        /*
         * Doing math: Operating System + [Architecture] + [version] + [patch]
         * prereq level.(every prereq node)
         */
        // Record all of the architectures
        Set<String> allSupportedArchitecture = new LinkedHashSet<String>();
        // Traverse the list of all of the prereq name, record these prereq nodes which fit operating system
        for (Node currentOSNode: currentOSNodes) {
            // Take this node as prereq node
            XMLUtils paramUtil = new XMLUtils(currentOSNode);
            // Get param node
            List<Node> paramNodes = paramUtil.getAllMatchingNodes("param");
            // param level.(every param node)
            for (Node paramNode : paramNodes) {
                // Get the name of current param, try to find out arch
                String checkName = paramNode.getAttributes().getNamedItem("name").getNodeValue();
                if (!checkName.equals("arch")) {
                    continue;
                }
                // Get the supported archs separated by ";"
                String[] supportedArchitectures = paramNode.getAttributes().getNamedItem("value").getNodeValue().split(";");
                // Add supported archs into the set
                for (String architecture : supportedArchitectures) {
                    allSupportedArchitecture.add(architecture);
                }
                // Check param node - executing class under param node
                boolean isArchSupported = checkParamNode(paramNode);
                if (!isArchSupported) {
                    // A prereq without an arch param is never removed here. So if this stage
                    // empties the list, at least one arch was recorded and next() below is safe.
                    tempList.add(currentOSNode);
                }
            }
        }
        // Remove these unmatched prereq nodes
        currentOSNodes.removeAll(tempList);
        tempList.clear();
        if (currentOSNodes.size() == 0) {
            String currentOSName = CheckingOSName.getOSName();
            String currentArchitecture = CheckingArch.getArchitecture();
            failureMessage.append("<html><li>");
            failureMessage.append(Messages.getFormatted("osPrereqCheck.failureArchitectureMessage", new String[]{currentOSName, currentArchitecture}));
            failureMessage.append("<br>");
            Iterator iterator = allSupportedArchitecture.iterator();
            String supportedArchitecture = (String)iterator.next();
            failureMessage.append(supportedArchitecture);
            while (iterator.hasNext()) {
                failureMessage.append(", ");
                failureMessage.append(iterator.next());
            }
            failureMessage.append("</br></html>");
            return failureMessage.toString();
        }
        
        
        // Used for saving all supported version
        Set<String> supportedOSVersions = new LinkedHashSet<String>();
        for (Node currentOSNode: currentOSNodes) {
            // Take this node as prereq node
            XMLUtils paramUtil = new XMLUtils(currentOSNode);
            // Get param node
            List<Node> paramNodes = paramUtil.getAllMatchingNodes("param");
            for (Node paramNode : paramNodes) {
                // Get the name of param node
                String checkName = paramNode.getAttributes().getNamedItem("name").getNodeValue();
                if (!checkName.equals("version")) {
                    continue;
                }
                // Get the input version in the prereq XML file
                String inputVersion = paramNode.getAttributes().getNamedItem("value").getNodeValue();
                // Add the supported version to the list
                String supportedVersion = CheckingOSVersion.getSupportedVersionNumber(inputVersion);
                // This falls back to the extended parser when the primary one yields null or an
                // empty string.
                if (supportedVersion == null || supportedVersion.equals("")) {
                    supportedVersion = CheckingOSVersion.getSupportedVersionNumberExtend(inputVersion);
                }
                supportedOSVersions.add(supportedVersion);
                // Check param node - executing class under param node
                boolean isVersionSupported = checkParamNode(paramNode);
                if (!isVersionSupported) {
                    tempList.add(currentOSNode);
                }
            }
        }
        // Remove these unmatched prereq nodes
        currentOSNodes.removeAll(tempList);
        tempList.clear();
        if (currentOSNodes.size() == 0) {
            String currentOSName = CheckingOSName.getOSName();
            String currentOSVersion = CheckingOSVersion.getOSVersion();
            failureMessage.append("<html><li>");
            failureMessage.append(Messages.getFormatted("osPrereqCheck.failureOSVersionMessage", new String[]{currentOSName, currentOSVersion}));
            failureMessage.append("<br>");
            Iterator iterator = supportedOSVersions.iterator();
            String supportedOSVersion = (String) iterator.next();
            failureMessage.append(Messages.getFormatted("osPrereqCheck.supportedOSVersion", new String[]{supportedOSVersion}));
            while (iterator.hasNext()) {
                failureMessage.append(", ");
                failureMessage.append(Messages.getFormatted("osPrereqCheck.supportedOSVersion", new String[]{(String)iterator.next()}));
            }
            failureMessage.append("</br></html>");
            return failureMessage.toString();
        }
        
        
        // Used for saving all supported OSPatches
        List<String[]> supportedOSPatches = new ArrayList<String[]>();
        // flag counts the prereq nodes visited. Supported patches are collected only from the
        // first surviving prereq, so the message lists that prereq's failing patches alone.
        int flag = 0;
        for (Node currentOSNode: currentOSNodes) {
            // Take this node as prereq node
            XMLUtils paramUtil = new XMLUtils(currentOSNode);
            // Get param node
            List<Node> paramNodes = paramUtil.getAllMatchingNodes("param");
            for (Node paramNode : paramNodes) {
                // Get the name of param node
                String checkName = paramNode.getAttributes().getNamedItem("name").getNodeValue();
                if (!checkName.equals("patch")) {
                    continue;
                }
                // Check param node - executing class under param node
                boolean isPatchSupported = checkParamNode(paramNode);
                if (!isPatchSupported) {
                    tempList.add(currentOSNode);
                }
                if (flag == 0 && !isPatchSupported) {
                    // Get the input OS patch in the prereq XML file
                    String inputOSPatch = paramNode.getAttributes().getNamedItem("value").getNodeValue();
                    // Add the supported OS patch to the list
                    String[] supportedOSPatch = CheckingOSPatch.getSupportedOSPatch(inputOSPatch);
                    supportedOSPatches.add(supportedOSPatch);
                }
            }
            flag++;
        }
        // Remove these unmatched prereq nodes
        currentOSNodes.removeAll(tempList);
        tempList.clear();
        // If every candidate failed, the first one failed at least one patch, so the list is not
        // empty. Each entry must hold at least two elements.
        if (currentOSNodes.size() == 0) {
            String currentOSPatch = CheckingOSPatch.getCurrentOSPatch();
            failureMessage.append("<html><li>");
            failureMessage.append(Messages.getFormatted("osPrereqCheck.failureOSPatchMessage", new String[]{currentOSPatch}));
            failureMessage.append("<br>");
            for (String[] supportedOSPatchItem : supportedOSPatches) {
                failureMessage.append(Messages.getFormatted("osPrereqCheck.supportedOSPatch", new String[]{supportedOSPatchItem[0], supportedOSPatchItem[1]}));
                failureMessage.append("</br>");
            }
            failureMessage.append("</html>");
        }
        // This is an empty string when some prereq survives every stage.
        return failureMessage.toString();
    }
    
    /**
     * Check the prereq node(the name of it)
     * @param prereqNode
     * @return
     */
    public static boolean checkPrereqNode(Node prereqNode) {
        // Get the name of class
        String className = prereqNode.getAttributes().getNamedItem("class").getNodeValue();
        // The prereq's id attribute is passed to its class's check method as the OS name to test.
        String currentNodeOSName = prereqNode.getAttributes().getNamedItem("id").getNodeValue();
        return checkNode(className, currentNodeOSName);
    }
    
    /**
     * Check the param node(against with its value)
     * @param paramNode
     * @return
     */
    public static boolean checkParamNode(Node paramNode) {
        // Get the name of class
        String className = paramNode.getAttributes().getNamedItem("class").getNodeValue();
        // Get param node's value
        String currentValue = paramNode.getAttributes().getNamedItem("value").getNodeValue();
        // The param's value attribute is the single argument handed to its class's check method.
        return checkNode(className, currentValue);
    }
    
    /**
     * Check the name if it is already contained in the set
     * @param name
     * @param nameSet
     * @return
     */
    private static boolean isNameExisted(String name, Set<String> nameSet) {
        boolean existed = false;
        for (String item : nameSet) {
            // The loop does not stop at the first match; the result is the same either way.
            if (item.toLowerCase().equals(name.toLowerCase())) {
                existed = true;
            }
        }
        return existed;
    }

    /**
     * Executing class
     * @param className
     * @param params
     * @return boolean value
     */
    private static boolean checkNode(String className, Object... params) {
        // This loads className and calls the first declared method named "check", in the order
        // reflection returns them, on a new instance made with the no-arg constructor. A missing
        // class, a wrong argument type or a null return is printed and reported as false.
        boolean result = false;

        try {
            Class clz = Class.forName(className);
            Method[] methods = clz.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("check")) {
                    result = (Boolean) method.invoke(clz.newInstance(), params);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
