package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.Messages;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Fills the installer variables that hold display names for the self-contained packages. Each one
 * is looked up in the message bundle, with a fixed English name as a fallback.
 */
public class setNLVVariablesAction extends CustomCodeAction  {

    public setNLVVariablesAction() {
        super();
    }

    /**
     * Sets the translated feature name variables, falling back to the
     * English names when no translation is available.
     *
     * @param proxy
     * @throws InstallException
     */
    public void install(InstallerProxy proxy) throws InstallException {

        // setting name variables for the self-contained packages
        String wasFeatureName = Messages.getFormatted("InstallBundle.3a520f49b327.bundleName");
        // The order of checks matters. The null check guards equals(), and the empty check guards
        // charAt(0) against an index exception. A result that starts with '!' is treated as an
        // untranslated lookup and replaced by the English name. The same three checks repeat for
        // every package below.
        if(wasFeatureName == null || wasFeatureName.equals("") || wasFeatureName.charAt(0)  == '!') {
            wasFeatureName = "WebSphere Application Server";
        }
        proxy.setVariable("WAS_FEATURE_NAME",wasFeatureName);
        
        // setting name variables for the self-contained packages
        String conpeFeatureName = Messages.getFormatted("InstallBundle.ab6e104982d6.bundleName");
        if(conpeFeatureName == null || conpeFeatureName.equals("") || conpeFeatureName.charAt(0)  == '!') {
            conpeFeatureName = "IBM DB2 Connect Personal Edition";
        }
        proxy.setVariable("CONPE_FEATURE_NAME",conpeFeatureName);
        
        // setting name variables for the self-contained packages
        String cubingFeatureName = Messages.getFormatted("InstallBundle.b8e111d7b655.bundleName");
        if(cubingFeatureName == null || cubingFeatureName.equals("") || cubingFeatureName.charAt(0)  == '!') {
            cubingFeatureName = "Cubing Services";
        }
        proxy.setVariable("CUBING_FEATURE_NAME",cubingFeatureName);        
        
        // setting name variables for the self-contained packages
        String adminFeatureName = Messages.getFormatted("InstallBundle.ab6e82f882d6.bundleName");
        if(adminFeatureName == null || adminFeatureName.equals("") || adminFeatureName.charAt(0)  == '!') {
            adminFeatureName = "Administration Console";
        }
        proxy.setVariable("ADMIN_FEATURE_NAME",adminFeatureName);
        
        // setting name variables for the self-contained packages
        String qpFeatureName = Messages.getFormatted("InstallBundle.9e6bc782b298.bundleName");
        if(qpFeatureName == null || qpFeatureName.equals("") || qpFeatureName.charAt(0)  == '!') {
            // QPS and QPC use different message keys but share the same English fallback.
            qpFeatureName = "IBM DB2 QUERY PATROLLER";
        }
        proxy.setVariable("QPS_FEATURE_NAME",qpFeatureName);
        
        // setting name variables for the self-contained packages
        String qpcFeatureName = Messages.getFormatted("InstallBundle.9e6cd596b298.bundleName");
        if(qpcFeatureName == null || qpcFeatureName.equals("") || qpcFeatureName.charAt(0)  == '!') {
            // This is the same fallback text as QPS_FEATURE_NAME. A missing translation for either
            // shows an identical name.
            qpcFeatureName = "IBM DB2 QUERY PATROLLER";
        }
        proxy.setVariable("QPC_FEATURE_NAME",qpcFeatureName);
        
        // setting name variables for the self-contained packages
        String eseFeatureName = Messages.getFormatted("InstallBundle.e107232b9f5e.bundleName");
        if(eseFeatureName == null || eseFeatureName.equals("") || eseFeatureName.charAt(0)  == '!') {
            eseFeatureName = "IBM DB2 Enterprise Server Edition";
        }
        proxy.setVariable("ESE_FEATURE_NAME",eseFeatureName);
        
        // setting name variables for the self-contained packages
        String clientFeatureName = Messages.getFormatted("InstallBundle.ab71217182d9.bundleName");
        if(clientFeatureName == null || clientFeatureName.equals("") || clientFeatureName.charAt(0)  == '!') {
            clientFeatureName = "IBM Data Server Client";
        }
        // Note the variable name is CLIENTD_FEATURE_NAME, not CLIENT_FEATURE_NAME. Anything
        // reading it must use this spelling.
        proxy.setVariable("CLIENTD_FEATURE_NAME",clientFeatureName);
        
        // setting name variables for the self-contained packages
        String rconFeatureName = Messages.getFormatted("InstallBundle.e6c5ad57b118.bundleName");
        if(rconFeatureName == null || rconFeatureName.equals("") || rconFeatureName.charAt(0)  == '!') {
            rconFeatureName = "InfoSphere Federation Server Relational Wrappers";
        }
        proxy.setVariable("RCON_FEATURE_NAME",rconFeatureName);
        
        // setting name variables for the self-contained packages
        String dstdioFeatureName = Messages.getFormatted("InstallBundle.ab71498b82d9.bundleName");
        if(dstdioFeatureName == null || dstdioFeatureName.equals("") || dstdioFeatureName.charAt(0)  == '!') {
            dstdioFeatureName = "Design Studio";
        }
        proxy.setVariable("DSTDIO_FEATURE_NAME",dstdioFeatureName);

        // setting name variables for the self-contained packages
        String mbxFeatureName = Messages.getFormatted("InstallBundle.1ab086518f46.bundleName");
        if(mbxFeatureName == null || mbxFeatureName.equals("") || mbxFeatureName.charAt(0)  == '!') {
            mbxFeatureName = "Miningblox";
        }
        proxy.setVariable("MBX_FEATURE_NAME",mbxFeatureName);

    } // end install method

    /**
     * Nothing is undone on uninstall. The variables set here exist only for the install session.
     */
    public void uninstall(UninstallerProxy up) throws InstallException { }

    /*
     * The status message returned for this action during the install
     * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage() { return null; }

    /*
     * The status message returned for this action during the uninstall
     * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
     */
    public String getUninstallStatusMessage() { return null; }

} // end public class setNLVVariablesAction
