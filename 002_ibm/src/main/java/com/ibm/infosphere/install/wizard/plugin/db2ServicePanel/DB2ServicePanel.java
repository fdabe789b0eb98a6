/*
 * Holds the service-account values (user name, domain, password, confirmation password) for one
 * installer panel and wires up its two halves. initial() fetches the GUI access service, then
 * creates the core panel and the Swing view, each given this object. Both halves then read and
 * write the same fields through these getters and setters. The password getters carry Encrypt and
 * RecordAs annotations; the domain and user name getters carry RecordAs only.
 */
package com.ibm.infosphere.install.wizard.plugin.db2ServicePanel;

import com.ibm.infosphere.install.util.annotation.Encrypt;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.zerog.ia.api.pub.GUIAccess;

public class DB2ServicePanel extends PanelSubject {
    private String username = "db2admin";
    private String domain = "";
    private String password = "";
    /**
     * Copies the password's starting value when the object is built, so both start empty; a later
     * setPassword call leaves this field unchanged.
     */
    private String confPassword = password;
    private GUIAccess guiAccess;
    
    @Override
    protected void initial() {
        // Done before the two halves are created, so guiAccess is already set when they get this
        // object.
        loadGUIAccess();
        setCorePanel(new DB2ServiceCorePanel(this));
        setSwingPanel(new DB2ServiceSwingImpl(this));
    }
    
    public void loadGUIAccess() {
        // Replaces the stored reference on each call; the cast throws ClassCastException if the
        // service returned is of another type.
        guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
    }

    @Encrypt(encryptedFlag = "DB2ServicePanel.password.encrypted", plainVariable = "DB2SERVICE_PASSWORD_TEMP")
    @RecordAs(title="DB2 Service Panel", key="DB2SERVICE_PASSWORD")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Encrypt(encryptedFlag = "DB2ServicePanel.password.encrypted", plainVariable = "DB2SERVICE_CONFPASSWORD_TEMP")
    @RecordAs(title="DB2 Service Panel", key="DB2SERVICE_CONFPASSWORD")
	public String getConfPassword() {
		return confPassword;
	}

	public void setConfPassword(String confPassword) {
		this.confPassword = confPassword;
	}
	
	public GUIAccess getGuiAccess() {
		return guiAccess;
	}

	protected void setGuiAccess(GUIAccess guiAccess) {
		this.guiAccess = guiAccess;
	}
	
	@RecordAs(title="DB2 Service Panel", key="DB2SERVICE_DOMAIN")
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	@RecordAs(title="DB2 Service Panel", key="DB2SERVICE_USERNAME")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
