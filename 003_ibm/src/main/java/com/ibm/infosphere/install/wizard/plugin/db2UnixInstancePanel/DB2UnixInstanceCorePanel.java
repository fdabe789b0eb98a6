package com.ibm.infosphere.install.wizard.plugin.db2UnixInstancePanel;

import com.ibm.infosphere.install.util.AsynchronousLineReader;
import com.ibm.infosphere.install.util.CheckRunningProcesses;
import com.ibm.infosphere.install.util.Chmod;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixDb2lsHeaderParser;
import com.ibm.infosphere.install.util.UnixDb2lsParser;
import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserException;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Core logic for the DB2 Unix instance owner panel. It fills in default values on the panel and
 * validates them when Next is pressed. On success it publishes the values to the variable manager.
 */
public class DB2UnixInstanceCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {

  DB2UnixInstancePanel db2UnixInstancePanel;

  /**
   * The path to the system services file that maps service names to TCP/IP ports.
   */
  public static final String serviceFile = "/etc/services";

  // values that user input
  private String username = "db2inst1";
  private String groupName = "";
  private String password = "";
  private String confPassword = password;
  private String homeDir = "/home/db2inst1";

  private int runMode; 
 
  public static int GUI_MODE = 0;
  public static int SILENT_MODE = 1;
  public static int CONSOLE_MODE = 2;
  
  private static final CheckRunningProcesses checkNIS =  new CheckRunningProcesses();
  
  //user state
  private boolean isNewUser = true;
  private boolean isExistingUser = false;
  
  private Frame uiFrame;


  // validation title
  public static final String TITLE = VariableManagerProxy.getInstance().getVar(
      Messages.getFormatted("VALIDATION_TITLE"));

  /**
   * Creates the core logic for the given DB2 Unix instance panel.
   * 
   * @param db2UnixInstancePanel
   */
  public DB2UnixInstanceCorePanel(DB2UnixInstancePanel db2UnixInstancePanel) {
    this.db2UnixInstancePanel = db2UnixInstancePanel;
  }

  /**
   * initial(): Sets the default instance user name, group, password and home
   * directory on the panel.
   * 
   * @return true
   */
  public boolean initial() {
    String os = System.getProperty("os.name"); 
    runMode = getRunMode();
    boolean isNISRunning = isNISRunning();
    uiFrame = getUiFrame();
    // Numbered defaults are only generated outside silent mode and only when ypbind is not
    // running. Otherwise the current field values are kept, which start as db2inst1 and
    // /home/db2inst1.
    if (runMode != SILENT_MODE && !isNISRunning) {
      String instanceNum = getInstanceNum();
      // Matches Solaris or SunOS in any letter case anywhere in os.name, so the home goes under
      // /export/home. For example, SunOS with db2inst1 taken gives /export/home/db2inst2.
      if (os.matches(".*([Ss][Oo][Ll][Aa][Rr][Ii][Ss]|[Ss][Uu][Nn][Oo][Ss]).*")) {
        username = "db2inst" + instanceNum;
        homeDir = "/export/home/db2inst" + instanceNum;
      }
      else {
        username = "db2inst" + instanceNum;
        homeDir = "/home/db2inst"+ instanceNum;
      }
    }
    

    db2UnixInstancePanel.setUserName(username);
    db2UnixInstancePanel.setGroupName("db2grp1");
    db2UnixInstancePanel.setPassword("");
    db2UnixInstancePanel.setConfPassword("");
    db2UnixInstancePanel.setHomeDir(homeDir);
    
    return true;
  }

  /**
   * okToContinue(): The method determine what action would be take if the user
   * push the next key on the WIP panel..
   * 
   * @return true if ok to the next panel, false remained in previous panel
   */
  @RunInSilent
  public boolean okToContinue() {

    // validate() reads only the local fields, so the panel values must be copied in first. runMode
    // is refreshed because displayMessage uses it to choose between a dialog and the log.
    resolveProperties();
    
    runMode = getRunMode();

    boolean validate = validate();

    // Variables are only written after every check passes. A failed validation leaves any earlier
    // values untouched.
    if (validate) {
      VariableManagerProxy.getInstance().setVar("DB2INSTNCE_NAME", db2UnixInstancePanel.getUserName());
      VariableManagerProxy.getInstance().setVar("DB2INSTNCE_GROUPNAME",
          db2UnixInstancePanel.getGroupName());
      VariableManagerProxy.getInstance().setVar("DB2INSTNCE_HOMEDIR", db2UnixInstancePanel.getHomeDir());
      VariableManagerProxy.getInstance().setVar("DB2INSTNCE_PASSWORD", db2UnixInstancePanel.getPassword());
      VariableManagerProxy.getInstance().setVar("DB2UnixInstancePanel.EncryptionFlag", "true");
    }

    return validate;
  }

  /**
   * okToGoPrevious(): The method determine what action would be take if the
   * user push the previous key on the WIP panel.
   * 
   * @return true if ok to display the previous panel, false otherwise
   */
  public boolean okToGoPrevious() {
    return true;
  }

  /**
   * recordResponseFile
   * 
   * Records nothing.
   */
  public void recordResponseFile() {
  }

  /**
   * Performs updates when the value of the observable object has been changed.
   * 
   * @param o
   *          the observable object
   * @param arg
   *          some object to be used.
   */
  public void update(Observable o, Object arg) {
  }

  /**
   * Copies the values held by the panel into the local properties.
   */
  protected void resolveProperties(){
    
    // Boolean.valueOf(String) is true only for "true" in any case. A null or any other text counts
    // as false.
    isNewUser = Boolean.valueOf(db2UnixInstancePanel.getNewUser());
    isExistingUser = Boolean.valueOf(db2UnixInstancePanel.getExistingUser());
    username = db2UnixInstancePanel.getUserName();
    groupName = db2UnixInstancePanel.getGroupName();
    password = db2UnixInstancePanel.getPassword();
    confPassword = db2UnixInstancePanel.getConfPassword();
    homeDir = db2UnixInstancePanel.getHomeDir();
  
  }
  
  
  /**
   * Validation method for pages
   * 
   * @return true if user input info are valid
   */
  public boolean validate() {

    // For a new user, the existence lookup runs before the format checks. A name that is already
    // taken therefore reports user.exist even if it would also break a later rule.
    if (isNewUser) {
      // Check user name
      if (username.length() <= 0) {
        displayMessage(Messages.getFormatted("user.empty")); 
        return false;
      }
      else {
        User user = null;
        
        user = getUser();
        
        if ( user != null ) {
          Object[] messageArguments = {username};
          displayMessage(Messages.getFormatted("user.exist", messageArguments));     
          return false;
        }
        // At most 8 characters. For example, db2inst12 (9 characters) is rejected.
        if (username.length() > 8) {
          Object[] messageArguments = {new Integer(8)};
          displayMessage(Messages.getFormatted("user.too.long", messageArguments));
          return false;
        }
        // \w+ allows letters, digits and underscore only. Uppercase letters pass here and are
        // rejected by the next check.
        if (!isAlphaNumeric(username)) {
          displayMessage(Messages.getFormatted("user.invalid.char")); 
          return false;
        }
        if (isUpperCasw(username)) {
          displayMessage(Messages.getFormatted("user.invalid.uppercase"));
          return false;
        }
        // Only all-upper or all-lower SQL/IBM/SYS prefixes are matched. For user names, mixed case
        // has already failed the uppercase check. A leading digit is also rejected.
        if (isStartsWithSqlIbmSysNum(username)) {
          displayMessage(Messages.getFormatted("user.start.reserved.word.unix"));
          return false;
        }
        if (isMatchAdminsGuestsUsersPublicLocalRoot(username)) {
          displayMessage(Messages.getFormatted("user.reserved.word.unix"));
          return false;
        }
      }
      // Check group name
      if (groupName.length() <= 0) {
        displayMessage(Messages.getFormatted("groupname.no.group"));
        return false;
      }
      // Group names allow up to 30 characters, and unlike user names they may contain uppercase.
      if (groupName.length() > 30) {
        Object[] messageArguments = {new Integer(30)};
        displayMessage(Messages.getFormatted("groupname.too.long", messageArguments));
        return false;
      }
      if (!isAlphaNumeric(groupName)) {
        displayMessage(Messages.getFormatted("groupname.invalid"));
        return false;
      }
      if (isStartsWithSqlIbmSys(groupName)) {
        displayMessage(Messages.getFormatted("group.start.reserved.word.unix"));
        return false;
      }
      if (isMatchAdminsGuestsUsersPublicLocal(groupName)) {
        displayMessage(Messages.getFormatted("group.reserved.word.unix"));
        return false;
      }
      // Check password
      if (password.length() <= 0) {
        displayMessage(Messages.getFormatted("password.not.valid"));
        return false;
      } else if (password.length() > 8) {
        Object[] messageArguments = {new Integer(8)};
        displayMessage(Messages.getFormatted("password.too.long", messageArguments));
        return false;
      }
      if (!confPassword.equals(password)) {
        displayMessage(Messages.getFormatted("password.not.match"));
        return false;
      }
      // Check homeDir
      if (homeDir.length() <= 0) {
        Object[] messageArguments = {username};
        displayMessage(Messages.getFormatted("homedir.empty", messageArguments));
        return false;
      } else {
        File homeDirectory = new File(homeDir);
        // A path that does not exist yet passes. Only an existing non-directory is rejected.
        if (!homeDirectory.isDirectory() && homeDirectory.exists()) {
          displayMessage(Messages.getFormatted("homedir.not.dir"));
          return false;
        }
        // Accepts an absolute path of one or more segments made of letters, digits, dot,
        // underscore or hyphen, with an optional trailing slash. For example, /home/db2inst1/
        // passes, while home/x and /a b fail.
        if (!homeDir.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$")) {
          displayMessage(Messages.getFormatted("homedir.not.dir"));
          return false;
        }
        // An existing sqllib or das under the home directory is rejected, and both cases report
        // the same message.
        File sqllib = new File(homeDir + "/sqllib");
        if (sqllib.exists()) {
          displayMessage(Messages.getFormatted("homedir.has.sqllib")); 
          return false;
        }
        File das = new File(homeDir + "/das");
        if (das.exists()) {
          displayMessage(Messages.getFormatted("homedir.has.sqllib"));
          return false;
        }
      }
    }
    else if (!isNewUser) {
      // For an existing user, the rules are looser. There is no length or uppercase limit, the
      // group may be empty, and the home path format is not checked. Existence comes from the
      // panel flag rather than a lookup here.
      if (username.length() <= 0) {
        displayMessage(Messages.getFormatted("user.empty"));
        return false;
      }
      if (isMatchAdminsGuestsUsersPublicLocalRoot(username)) {
        displayMessage(Messages.getFormatted("user.reserved.word.unix"));
        return false;
      }
      if (!isExistingUser) {
          displayMessage(Messages.getFormatted("user.not.exist")); 
          return false;
      }
      else {
        if (!isAlphaNumeric(username)) {
          displayMessage(Messages.getFormatted("user.invalid.char")); 
          return false;
        }
      }
     
      // Check group name
      if (groupName.length() > 30) {
        Object[] messageArguments = {new Integer(30)};
        displayMessage(Messages.getFormatted("groupname.too.long", messageArguments));
        return false;
      }
      if (isStartsWithSqlIbmSys(groupName)) {
        displayMessage(Messages.getFormatted("group.start.reserved.word.unix"));
        return false;
      }
      if (isMatchAdminsGuestsUsersPublicLocal(groupName)) {
        displayMessage(Messages.getFormatted("group.reserved.word.unix"));
        return false;
      }
     

      File sqllib = new File(homeDir + "/sqllib");
      if (sqllib.exists()) {
        displayMessage(Messages.getFormatted("homedir.has.sqllib"));
        return false;
      }
      File das = new File(homeDir + "/das");
      if (das.exists()) {
        displayMessage(Messages.getFormatted("homedir.has.sqllib"));
        return false;
      }     
    }
    
    // The services file permission is only checked after all field checks pass. In GUI mode, only
    // an explicit No keeps the user on the panel. Other modes log a warning and go straight to
    // chmod.
    if (!IsValidPermission()) {
      String warMessages = Messages.getFormatted("instancepanel.servicefile.chmod");
      if (runMode == GUI_MODE) {
        int optionSelected = JOptionPane.showConfirmDialog(uiFrame, warMessages, 
            Messages.getFormatted("warningTitle", new String[] { "DWE01174N" }),  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (optionSelected == JOptionPane.NO_OPTION) {
          return false;
        }
      } else {
        CommonLogger.log(CommonLogger.LogLevel.WARN, "WARNING: " + warMessages);
      }
      try{
        Chmod chmod = Chmod.newInstance();
        // rw-r--r--
        int permissions  = 0644;
        int result = chmod.chmod(permissions , serviceFile);
        // A non-zero result or an exception is only logged, and validation still returns true.
        if (result == 0){
          CommonLogger.log(WARN,serviceFile + "'s permission has been changed to 644");
        }
        else{
          CommonLogger.log(ERR,"Chmod could not set " + serviceFile + "'s permission: returned " + result);
        }
      }catch(Exception e)
      {
        CommonLogger.log(WARN,"Cannot set " + serviceFile + "'s permission");
      }
    }

    return true;

  }
  
  /**
   * Return local user or null if user is not exist
   * @return
   */
  public User getUser() {
    User user = null;

    try {
      UserFactory uf = UserFactory.getInstance();
      user = uf.getUser(username);
      return user;
    } catch (ClassNotFoundException e) {
      CommonLogger.log(ERR, e.getMessage());
      return null;
    } catch (InstantiationException e) {
      CommonLogger.log(ERR, e.getMessage());
      return null;
    } catch (IllegalAccessException e) {
      CommonLogger.log(ERR, e.getMessage());
      return null;
    } catch (UserException e) {
      CommonLogger.log(ERR, e.getMessage());
      return null;
    }
  }

  /**
   * Determine userID is alphanumeric or not
   * 
   * @param userID
   * @return
   */
  private boolean isAlphaNumeric(String userID) {

    // matches() requires the whole string to match, so an empty string returns false.
    return userID.matches("\\w+");
  }

  /**
   * Determine userID has uppercase letters or not
   * 
   * @param userID
   * @return
   */
  private boolean isUpperCasw(String userID) {
    for (int i = 0; i < userID.length(); i++) {
      if (Character.isUpperCase(userID.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine st starts with SQL, IBM, SYS (upper or lower case) or a digit
   * 
   * @param st
   * @return
   */
  private boolean isStartsWithSqlIbmSysNum(String st) {
    return (st.startsWith("SQL") || st.startsWith("sql") || st
        .startsWith("IBM") || st.startsWith("ibm") || st.startsWith("SYS")
        || st.startsWith("sys")) || (st.matches("^[0-9].*"));
  }

  /**
   * Determine st starts with SQL, IBM or SYS (upper or lower case)
   * 
   * @param st
   * @return
   */
  private boolean isStartsWithSqlIbmSys(String st) {
    return (st.startsWith("SQL") || st.startsWith("sql")
        || st.startsWith("IBM") || st.startsWith("ibm")
        || st.startsWith("SYS") || st.startsWith("sys"));
  }

  /**
   * Determine st is one of the reserved names, including ROOT
   * 
   * @param st
   * @return
   */
  private boolean isMatchAdminsGuestsUsersPublicLocalRoot(String st) {
    return (st.equalsIgnoreCase("ADMINS") || st.equalsIgnoreCase("GUESTS")
        || st.equalsIgnoreCase("USERS") || st.equalsIgnoreCase("PUBLIC")
        || st.equalsIgnoreCase("LOCAL") || st.equalsIgnoreCase("ROOT"));
  }

  /**
   * Determine st is one of the reserved group names
   * 
   * @param st
   * @return
   */
  private boolean isMatchAdminsGuestsUsersPublicLocal(String st) {
    return (st.equalsIgnoreCase("ADMINS") || st.equalsIgnoreCase("GUESTS")
        || st.equalsIgnoreCase("USERS") || st.equalsIgnoreCase("PUBLIC") || st
        .equalsIgnoreCase("LOCAL"));
  }
  
  /**
   * Runs ls -l on the services file and tests the permission string from the first output line.
   * For example, -rw-r--r-- and -rwxrw-r-- pass, and -rw------- fails because group and other lack
   * read.
   */
  public boolean IsValidPermission(){
    Pattern validPermission = Pattern.compile("^([-\\w]rw[x-]r[w-][x-]r[w-][x-]).*");
    
    Runtime rt = Runtime.getRuntime();  
    String[] cmdarray = {"ls","-l",serviceFile};
    String result = "";
    Process p = null;
    
    try {
      p = rt.exec(cmdarray);
      p.waitFor();

      InputStream stdout = p.getInputStream ();
      BufferedReader in = new BufferedReader(new InputStreamReader(stdout));      
      if ( (result = in.readLine()) != null ) {
        result = result.trim();
      } else {
        result = "";
      }
    } catch (Exception e) {
      CommonLogger.log(CommonLogger.LogLevel.ERROR,"Cannot get " + serviceFile + "'s permission");
      return false;
    } finally {
      if (p != null) {
        try {
          p.getInputStream().close();
          p.getOutputStream().close();
          p.getErrorStream().close();
        } catch (IOException e) {
          // streams are being discarded
        }
        p.destroy();
      }
    } 
    
    Matcher m = validPermission.matcher(result);  
    if(m.matches()){
      return true; 
    }  
    else {
      return false;
    }    
  }  
  /**
   * Display message to UI
   * 
   * @param msg
   */
  protected void displayMessage(String msg) {
    displayMessage(msg, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Display message to UI
   * 
   * @param msg
   * @param type
   */
  protected void displayMessage(String msg, int type) {
    // In GUI mode show a message box, otherwise log the message
    if (GUI_MODE == runMode) {
      JOptionPane.showMessageDialog(uiFrame, msg, TITLE, type);
    }
    else {
      CommonLogger.log(ERR, "Unexpected error: " + msg);
    }
  }

  /**
   * Get the run mode 
   * 
   * @return run mode
   */
  public int getRunMode(){
    
    // SWING is compared ignoring case, but SILENT must match exactly. Any other value, including
    // an unset one, means console mode.
    String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
    
    if ("SWING".equalsIgnoreCase(runMode)) {
      return GUI_MODE;
    }
    else if ("SILENT".equals(runMode)) {
      return SILENT_MODE;
    }
    return CONSOLE_MODE;
  }
  
  public void setRunMode(int runMode)
  {
    this.runMode = runMode;
  }
  /**
   * Runs a command and parses its db2ls output
   */
  private UnixDb2lsParser runCommand(String[] cmdarray) {
    
    UnixDb2lsParser parser = null;
    
    try {
      Runtime r = Runtime.getRuntime();
      Process p = r.exec(cmdarray);

      // Read the output of the process
      AsynchronousLineReader outLineReader = new AsynchronousLineReader(p.getInputStream());
      outLineReader.setParser(new UnixDb2lsHeaderParser(outLineReader));
      Thread outReader = new Thread(outLineReader);

      // Read the error stream of the process
      Thread errReader = new Thread(new AsynchronousLineReader(p.getErrorStream()));

      // Start up the output and error reader threads
      outReader.start();
      errReader.start();
      // Wait for the process to finish
      p.waitFor();
      // Wait for the output reader to finish
      outReader.join();
      // Wait for the error reader to finish
      errReader.join();

      parser = (UnixDb2lsParser)outLineReader.getParser();

    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return parser;
  }
 
  /**
   * Return instance number sequence
   * @return instance number
   */
  public String getInstanceNum(){ 
    User user = null;    
    int num = 1;
    while (true) {
      try {        
        UserFactory uf = UserFactory.getInstance();
        user = uf.getUser("db2inst" + String.valueOf(num));
      } catch (ClassNotFoundException e) {
        return String.valueOf(num);
      } catch (InstantiationException e) {
        return String.valueOf(num);
      } catch (IllegalAccessException e) {
        return String.valueOf(num);
      } catch (UserException e) {
        return String.valueOf(num);
      }
      if (user == null) {
        return String.valueOf(num);
      }
      num++;
    }  
  }
  
  /**
   * Return true when NIS is running locally
   * @return
   */
  public boolean isNISRunning(){
    checkNIS.setProcess("ypbind");
    return checkNIS.isRunning();
  }

  public void setConfPassword(String confPassword) {
    this.confPassword = confPassword;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setHomeDir(String homeDir) {
    this.homeDir = homeDir;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setUsername(String username) {
    this.username = username;
  }
  
  /**
   * Requires the panel's GUI access to be loaded before initial() runs.
   */
  protected Frame getUiFrame() {
    return db2UnixInstancePanel.getGuiAccess().getFrame();
  }
  
  public void setExistingUser(boolean isExistingUser)
  {
    this.isExistingUser = isExistingUser;
  }
  
  public void setNewUser(boolean isNewUser)
  {
    this.isNewUser = isNewUser;
  }
}
