/*
 * Holds the metadata database settings entered in the wizard as string fields, and pairs itself
 * with a core panel that validates them and a Swing panel that shows them. Getters tagged RecordAs
 * give the response-file key each value is recorded under, and the password getter is also tagged
 * for encryption. toMap and fromMap convert the fields to and from the map the DB class is built
 * from. The current and last-seen DB status decide when the Swing panel resets its fields on
 * display.
 */
package com.ibm.infosphere.install.wizard.plugin.metaDataPanel;

import com.ibm.infosphere.install.util.DB;
import com.ibm.infosphere.install.util.annotation.Encrypt;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;

import java.awt.Cursor;
import java.util.HashMap;
import java.util.Map;

public class MetaDataPanel extends PanelSubject
{
    private String databaseName;
    private String port;
    private String host;
    private String user;
    private String password;
    private String databaseType;
    private String idsServer;
    /**
     * Kept as the text "false" rather than a boolean, matching how it is recorded.
     */
    private String createNewDB = "false";
    /**
     * Both start empty, so they stay equal until a status is set; panelIsDisplayed compares them.
     */
    private String _dbStatus = "";
    private String _lastDbStatus = "";

    private static final long serialVersionUID = 1L;



    @Override
    protected void initial()
    {
        // Both sub-panels receive this instance, so validation reads and writes the same fields
        // the Swing panel edits.
        setCorePanel( new MetaDataCorePanel( this ) );
        setSwingPanel( new MetaDataSwingPanel( this ) );
    }



    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.name"
    )
    public String getDatabaseName()
    {
        return this.databaseName;
    }



    public void setDatabaseName( String databaseName )
    {
        this.databaseName = databaseName;
    }



    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.port"
    )
    public String getPort()
    {
        return this.port;
    }



    public void setPort( String port )
    {
        this.port = port;
    }



    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.host"
    )
    public String getHost()
    {
        return this.host;
    }

    @RecordAs(
            title = "Meta Data Panel",
            key   = "MetaData.database.dbStatus"
    )
    public String getDBStatus()
    {
        return this._dbStatus;
    }

    public void setDBStatus(String s){
        this._dbStatus = s;
    }

    public String getLastDbStatus(){
        return this._lastDbStatus;
    }

    public void setLastDBStatus(String s){
        this._lastDbStatus = s;
    }

    public void setHost( String host )
    {
        this.host = host;
    }



    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.user"
    )
    public String getUser()
    {
        return this.user;
    }

    public void setUser( String name )
    {
        this.user = name;
    }



    // Encrypt/RecordAs ensure that when the installer records the encrypted password to the response file,
    // it also records the encrypted flag.

    @Encrypt(
        encryptedFlag = "MetaData.database.encrypted",
        plainVariable = ""
    )
    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.password"
    )
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }



    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.type"
    )
    public String getDatabaseType()
    {
        return this.databaseType;
    }



    public void setDatabaseType( String databaseType )
    {
        this.databaseType = databaseType;
    }



    @RecordAs(
        title = "Meta Data Panel",
        key   = "MetaData.database.idsServer"
    )
    public String getIdsServer()
    {
        return this.idsServer;
    }


    @RecordAs(
            title = "Meta Data Panel",
            key   = "MetaData.database.createNewDB"
    )
    public String getCreateNewDB()
    {
        return this.createNewDB;
    }


    public void setCreateNewDB(String cn){
        this.createNewDB = cn;
    }

    public void setIdsServer( String idsServer )
    {
        this.idsServer = idsServer;
    }



    /**
     * databaseType must already hold a DBTYPE constant name, since it is converted with valueOf
     * here; idsServer is stored under both "idsServer" and "location".
     */
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "dbType", DB.DBTYPE.valueOf(databaseType) );
        map.put( "dbName", this.databaseName );
        map.put( "port", this.port );
        map.put( "host", this.host );
        map.put( "user", this.user );
        map.put( "password", this.password );
        map.put( "idsServer", this.idsServer );
        map.put( "location", this.idsServer );
        return map;
    }



    /**
     * Every key except idsServer must be present and non-null because toString is called on it; a
     * missing idsServer becomes "".
     */
    public void fromMap( Map<String, Object> m )
    {
        setDatabaseType( m.get( "dbType" ).toString() );
        setDatabaseName( m.get( "dbName" ).toString() );
        setPort( m.get( "port" ).toString() );
        setHost( m.get( "host" ).toString() );
        setUser( m.get( "user" ).toString() );
        setPassword( m.get( "password" ).toString() );
        setIdsServer(   (m.get( "idsServer" ) == null) ? "" : m.get( "idsServer" ).toString());
    } // end method fromMap



    /**
     * Shows the wait cursor over the panel while the core panel checks the database.
     */
    public void setWaitStatus()
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }

    /**
     * Puts the normal cursor back.
     */
    public void setDefaultStatus()
    {
        setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * changeFields runs on every display, but setDefault runs only when the status changed since
     * the last display. For example, last "" and current "CREATE_NEW_FOR_NEW_DB" resets once, and
     * later displays with the same status keep the user's entries.
     */
    @Override
    public void panelIsDisplayed()
    {
        ((MetaDataSwingPanel)this.panel).changeFields();

        if(!_lastDbStatus.equals(_dbStatus)){
            ((MetaDataSwingPanel)this.panel).setDefault();
            _lastDbStatus = _dbStatus;
        }
    }

} // end class MetaDataPanel
