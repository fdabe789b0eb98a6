/*
 * Creates a local database during install, but only when the installer variable $DB_RESULT$ holds
 * CREATE_NEW_FOR_LOCAL_DB. The copy location, database name, user and password come from installer
 * variables and go to LocalDatabase; any failure is logged and rethrown as a nonfatal install
 * exception.
 */
package com.ibm.infosphere.install.product.plugin.common.dbCreation;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.LocalDatabase;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;

/**
 * it will create the database by using provided information in the target database system. 
 *
 */
public class DBCreationAction extends AbstractPluginAction {

    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }
    
    @Install
    public void createDB() throws NonfatalInstallException {
        // The constant is on the left, so an unset variable compares false instead of throwing,
        // and any value other than CREATE_NEW_FOR_LOCAL_DB skips creation with no error.
        if (!"CREATE_NEW_FOR_LOCAL_DB".equals(VariableManagerProxy
                .getInstance().getVar("$DB_RESULT$"))) {
            return;
        }
        String dbLocation = VariableManagerProxy.getInstance().getVar("$DB2_COPY_LOCATION$");
        String pass = VariableManagerProxy.getInstance().getVar("$MetaData.database.password$");
        String dbName = VariableManagerProxy.getInstance().getVar("$metaDataPanel.jdbc.dbname$");
        String user = VariableManagerProxy.getInstance().getVar("$metaDataPanel.jdbc.user$");
        LocalDatabase localDB = new LocalDatabase(dbLocation, dbName, user, pass);
        try {
            localDB.createDatabase();
        } catch (Exception e) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, "Faile to create database in the target database system",e);
            // Only the message text travels in the rethrown exception; the full stack trace is
            // kept by the log call above it.
            throw new NonfatalInstallException(e.getMessage());
        }
    }
}
