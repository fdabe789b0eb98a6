/*
 * Checks the metadata database settings held by a MetaDataPanel before the wizard moves on, then
 * publishes the resulting connection details as installer variables. okToContinue may first
 * replace the panel's database name with $DATABASE_NAME$, then builds one DB from the panel's map.
 * Unless $PASS_DBCHECKING$ is "true", it runs doSyntaxCheck and then a connection test whose
 * expected outcome depends on the panel's DB status. Each return after setWaitStatus puts the
 * default cursor back. The other lifecycle methods accept unconditionally or do nothing.
 */
package com.ibm.infosphere.install.wizard.plugin.metaDataPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.Observable;
import java.util.Observer;

public class MetaDataCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel
{
    private MetaDataPanel helper;

    public MetaDataCorePanel( MetaDataPanel helper )
    {
        this.helper = helper;
    }

    public boolean initial()
    {
        return true;
    }

    /**
     * Do the real works
     */
    @RunInSilent
    public boolean okToContinue()
    {
        String dbName = VariableManagerProxy.getInstance().getVar("$DATABASE_NAME$");
        if(!"".equals(dbName)){
            if(!dbName.equals(helper.getDatabaseName())){
                CommonLogger.log(CommonLogger.LogLevel.INFO, "reset DB name from '" + helper.getDatabaseName() +"' to '" + dbName + "'");
                helper.setDatabaseName(dbName);
            }else{
                CommonLogger.log(CommonLogger.LogLevel.INFO, "the same DB name between specified in installer and db2 rsp file");
            }
        }

        // Built after the name override so the DB sees the final name; the same object serves both
        // the connection test and the variables published below.
        DB db = new DB(helper.toMap());
        String status = helper.getDBStatus();
        // The status is published as DB_RESULT whether or not the checks below run.
        VariableManagerProxy.getInstance().setVar("DB_RESULT", status);

        // Only a case-insensitive "true" skips checking; any other value, including an empty one,
        // runs the full validation.
        if(!"true".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$PASS_DBCHECKING$"))){
            helper.setWaitStatus();
            //do validation

            if(!doSyntaxCheck()){
                helper.setDefaultStatus();
                return false;
            }else{
                // Three outcomes by status: CREATE_NEW_FOR_NEW_DB passes without connecting,
                // CREATE_NEW_FOR_LOCAL_DB needs the connection to fail because the database must
                // not exist yet, and any other status, including the initial empty one, needs the
                // connection to succeed.
                if("CREATE_NEW_FOR_NEW_DB".equals(status)){
                    CommonLogger.log(CommonLogger.LogLevel.INFO, "CREATE_NEW_FOR_NEW_DB");
                }else if("CREATE_NEW_FOR_LOCAL_DB".equals(status)){
                    //have db already, can not continue
                    if(db.testConnection()){
                        // A warning rather than an error, with the DB's own name filled into the
                        // message.
                        helper.displayMessage(WARN,
                                VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                                "MetaDataPanel.dbExists",
                                new String[]{db.getDBName()});
                        helper.setDefaultStatus();
                        return false;
                    }else{
                        //this is HAPPY path (MetaData db is not found in local machine), can start to create new one for it
                        CommonLogger.log(CommonLogger.LogLevel.INFO, "CREATE_NEW_FOR_LOCAL_DB");
                    }
                }else{
                    //The last option is "Use existing database" - check it
                    if(!db.testConnection()){
                        helper.displayMessage(ERR,
                                VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                                "MetaDataPanel.create.database",
                                null);
                        helper.setDefaultStatus();
                        return false;
                    }
                }
            }
        }

        // Reached only when validation passed or was skipped; the user is stored as a string, but
        // the password travels only inside the DB object stored under "DB".
        VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.driver", db.getDriverName());
        VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.dburl", db.getConnectionURL());
        VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.dbvendor", db.getDBType());
        VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.dbname", db.getDBName());
        VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.user", db.getUser());
        VariableManagerProxy.getInstance().setObjVar("DB", db);
        // Set on every successful continue, whatever the database type or status.
        VariableManagerProxy.getInstance().setVar("MetaData.EncryptionFlag", "true");

        helper.setDefaultStatus();
        return true;
    }

    public boolean okToGoPrevious()
    {
        return true;
    }

    public void update( Observable o, Object arg )
    {
    }

    public void recordResponseFile()
    {
    }

    /**
     * Stops at the first failing field after showing its message, in a fixed order: host, port,
     * name presence, name length, user, password. An EMBEDDED type skips every check, including
     * the password.
     */
    public boolean doSyntaxCheck()
    {
        if( DB.DBTYPE.EMBEDDED.equals( DB.DBTYPE.valueOf(helper.getDatabaseType() ) ) )
        {
            return true;
        } // end if
        // Names longer than 12 characters are rejected, e.g. a 13-character name fails while a
        // 12-character one passes.
        int maxNumOfChars_db = 12;

        if( (helper.getHost() ==  null) || (helper.getHost().length() == 0))
        {
            helper.displayMessage(ERR,
                    VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                    "hostname.not.valid",
                    null);
            return false;
        } // end if

        // The port is not needed when a brand-new database is being created, so it is neither
        // required nor parsed for that status.
        if("CREATE_NEW_FOR_NEW_DB".equals(helper.getDBStatus())){
            //skip
        }else{
            if( (helper.getPort() == null )  || (helper.getPort().length() == 0 ) )
            {
                helper.displayMessage(ERR,
                        VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                        "port.not_number",
                        null);
                return false;
            }
            try {
                // Only checks that the text parses as an int: "50000" passes, while "50k" or "
                // 50000" with a leading space throws and is reported.
                Integer.parseInt(helper.getPort());
            }catch(NumberFormatException formatEx){
                helper.displayMessage(ERR,
                        VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                        "port.not_number",
                        null);
                return false;
            }
        } // end if

        if( (helper.getDatabaseName() == null) || (helper.getDatabaseName().length() == 0 )  )
        {
            helper.displayMessage(ERR,
                    VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                    "dbname.not.valid",
                    null);
            return false;
        } // end if

        if( helper.getDatabaseName().length() > maxNumOfChars_db )
        {
            // The limit goes in as the message's formatting argument so the text can state the
            // maximum.
            Integer[] messageArguments = { maxNumOfChars_db };
            helper.displayMessage(ERR,
                    VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                    "dbname.too.long",
                    messageArguments );
            return false;
        } // end if

        if( (helper.getUser() == null) || (helper.getUser().length() == 0) )
        {
            helper.displayMessage(ERR,
                    VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                    "user.empty",
                    null);
            return false;
        } // end if

        if (!this.validatePassword()){
            return false;
        }

        return true;
    }



    /**
     * Requires a non-empty password containing no space character, e.g. "pass word" is rejected;
     * only the plain space is tested, so other whitespace passes.
     */
    public boolean validatePassword(){
        if( (helper.getPassword() == null) || (helper.getPassword().length() == 0) )
        {
            helper.displayMessage(ERR,
                    VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                    "password.not.valid",
                    null);
            return false;
        } // end if

        if( helper.getPassword().indexOf( " " ) > -1 )
        {
            helper.displayMessage(ERR,
                    VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE")),
                    "password.has.space",
                    null);
            return false;
        } // end if
        return true;
    }

}
