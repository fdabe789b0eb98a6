/*
 * Holds the values shown on the DB2 Unix instance user panel as plain strings, and builds the
 * panel's core logic and Swing view around itself. Each getter carries a RecordAs key under one
 * panel title. The core panel writes its defaults in through the setters and reads the user's
 * entries back through the getters before validating them. The GUIAccess loaded here is how the
 * core panel reaches the installer frame that owns its dialogs.
 */
package com.ibm.infosphere.install.wizard.plugin.db2UnixInstancePanel;

import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.GUIAccess;

/**
 * 
 * Instance ID Profile Panel for DB2 instance installation.
 *
 */
public class DB2UnixInstancePanel extends PanelSubject {

  // variable information
  private String newUser = "true";

  /**
   * Kept as text rather than booleans: the core panel converts them with Boolean.valueOf, so only
   * a case-insensitive "true" counts as set, and any other value such as "yes" or null reads as
   * false.
   */
  private String existingUser = "false";

  private String userName = "";

  private String groupName = "";

  private String password = "";

  /**
   * Starts as the same empty string as password, so an untouched panel has matching password
   * fields.
   */
  private String confPassword = password;

  private String homeDir = "";
  
  private GUIAccess guiAccess;
  
  private String encrypted = "true";
 
  /**
   * initial(): loads the GUI access and creates the core and swing panels.
   */
  @Override
  protected void initial() {
      
    // Must run before the core panel is created, because the core panel's initial() calls
    // getGuiAccess().getFrame(). With guiAccess still null, that call would throw a
    // NullPointerException.
    loadGUIAccess();

      setCorePanel(new DB2UnixInstanceCorePanel(this));

      setSwingPanel(new DB2UnixInstanceSwingImpl(this));
  }

    public void loadGUIAccess() {
        
        // The returned service is cast directly, so a service that is not a GUIAccess fails here
        // with a ClassCastException.
        guiAccess = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
        
    }
  
  /**
   * @return encrypted
   */
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.encrypted")
  public String getEncrypted() {
    return encrypted;
  }
  /**
   * @param encrypted
   */
  public void setEncrypted(String encrypted) {
    this.encrypted = encrypted;
  }

  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.isNewUser")
  public String getNewUser() {
    return newUser;
  }

  public void setNewUser(String newUser) {
    this.newUser = newUser;
  }
  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.isExistingUser")
  public String getExistingUser() {
    return existingUser;
  }

  public void setExistingUser(String existingUser) {
    this.existingUser = existingUser;
  }
  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.userName")
  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.groupName")
  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.password")
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.confPassword")
  public String getConfPassword() {
    return confPassword;
  }

  public void setConfPassword(String confPassword) {
    this.confPassword = confPassword;
  }
  
  @RecordAs(title = "DB2 Unix Instance Panel", key = "DB2UnixInstancePanel.homeDir")
  public String getHomeDir() {
    return homeDir;
  }

  public void setHomeDir(String homeDir) {
    this.homeDir = homeDir;
  }
  
  /**
   * The user this panel asks for: INST (instance owner), FENCE (fenced user) or DAS
   * (administration server user), as the installer sets $DB2UnixInstancePanel.panelType$ before
   * showing the panel; INST when that variable is empty.
   */
  public String getPanelType() {
    String panelType = VariableManagerProxy.getInstance().getVar("$DB2UnixInstancePanel.panelType$");
    // A null value falls back to "INST" in the same way as an empty one, while "FENCE" is returned
    // unchanged.
    return panelType == null || panelType.length() == 0 ? "INST" : panelType;
  }

  public GUIAccess getGuiAccess() {
    return guiAccess;
  }

  /**
   * Protected, unlike loadGUIAccess, so subclasses in this package can supply the access object
   * without going through customCodePanelProxy.
   */
  protected void setGuiAccess(GUIAccess guiAccess) {
    this.guiAccess = guiAccess;
  }
}
