/*
 * Writes a banner line to the installer log marking where a component's installation begins or
 * ends, built from installer variables, and returns that same line.
 */
package com.ibm.infosphere.install.product.plugin.common.logAction;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;

/**
 * 
 * The log action.
 * 
 */
public class LogAction extends AbstractPluginAction
{
    @Override
    public String getInstallStatusMessage()
    {
        return null;
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return null;
    }

    @Install
    public String logDuringInstallation()
    {
        String productName = Messages.getFormatted(getVariableManager().getVar("$COMPONENT_NAME$"));
        // Only a $IS_BEGIN$ value of "true", in any letter case, selects INSTALLING; any other
        // value, unset included, selects EXIT.
        String type = ("true".equalsIgnoreCase(getVariableManager().getVar("$IS_BEGIN$"))) ? "INSTALLING" : "EXIT";
        // For example, a formatted name Foo at the beginning gives "#### INSTALLING:Foo ####".
        String logInfo = "#### " + type + ":" + productName + " ####";
        CommonLogger.log(CommonLogger.LogLevel.INFO, logInfo);
        return logInfo;
    }
}
