/*
 * Backs a wizard panel that collects one operating-system user account of type "INST", "FENCE" or
 * "DAS". initial proposes a default user name, group and home directory, picks the first free
 * numbered name through UserFactory lookups, uses an /export/home prefix on Solaris/SunOS, and
 * pushes these values into the linked DB2UnixInstancePanel. okToContinue copies the panel values
 * back into the fields and runs validate, which checks /etc/services and may chmod it. On success
 * it publishes the values as prefixed variables through VariableManagerProxy, then registers them
 * for the response file through ServiceProxy. panelType, set by initial or setPanelType, picks the
 * variable prefix in both okToContinue and recordResponseFile.
 */
package com.ibm.infosphere.install.wizard.plugin.db2UnixInstancePanel;

import com.ibm.infosphere.install.util.CheckRunningProcesses;
import com.ibm.infosphere.install.util.Chmod;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserException;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class DB2UnixInstanceCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {
    /**
     * The view-side panel this class reads from and writes to; all entered values pass through its
     * getters and setters, and it also supplies the panel type and the GUI frame.
     */
    DB2UnixInstancePanel db2UnixInstancePanel;

    /**
     * Path whose permission string IsValidPermission inspects and which validate may chmod to
     * 0644.
     */
    public static final String serviceFile = "/etc/services";

    // instance, fence or DAS user
    private String username = "db2inst1";

    // instance, fence or DAS user
    private String groupName = "";

    // instance, fence or DAS user
    private String password = "";

    // instance, fence or DAS user
    private String confPassword = password;

    // instance, fence or DAS user
    private String homeDir = "/home/db2inst1";

    /**
     * Selects the variable prefix: "INST", "FENCE" or "DAS", compared ignoring case. A value
     * matching none of these makes okToContinue publish nothing and makes recordResponseFile
     * register an empty list with an empty title.
     */
    private String panelType = "INST";

    /**
     * Cached by initial from getRunMode; validate reads it to choose between a confirm dialog and
     * a log warning, so initial or setRunMode must run first.
     */
    private int runMode;

    /**
     * The values 0, 1 and 2 that getRunMode returns and runMode is compared against.
     */
    public static int GUI_MODE = 0;
    public static int SILENT_MODE = 1;
    public static int CONSOLE_MODE = 2;

    /**
     * One checker shared by all instances; isNISRunning sets its process name before each query.
     */
    private static final CheckRunningProcesses checkNIS = new CheckRunningProcesses();

    // Instance, fence or DAS user
    private boolean isNewUser = true;

    // Instance, fence or DAS user
    private boolean isExistingUser = false;

    /**
     * Filled by initial in every run mode, but only used as the parent of the GUI confirm dialog
     * in validate.
     */
    private Frame uiFrame;

    public static final String TITLE = VariableManagerProxy.getInstance().getVar(Messages.getFormatted("VALIDATION_TITLE"));

    /**
     * Only stores the panel; no defaults are computed until initial is called.
     */
    public DB2UnixInstanceCorePanel(DB2UnixInstancePanel db2UnixInstancePanel) {
        this.db2UnixInstancePanel = db2UnixInstancePanel;
    }

    /**
     * Runs the name lookups only outside silent mode and only when ypbind is not running.
     * Otherwise the field defaults (db2inst1, an empty group, /home/db2inst1) are pushed to the
     * panel whatever the panel type, and panelType keeps its previous value.
     */
    public boolean initial() {
        String os = System.getProperty("os.name");
        runMode = getRunMode();
        boolean isNISRunning = isNISRunning();
        uiFrame = getUiFrame();

        if (runMode != SILENT_MODE && !isNISRunning) {
            panelType = db2UnixInstancePanel.getPanelType();
            // Both numbers are looked up before the type is tested, so each call probes
            // UserFactory for instance and fenced names even though only one is used.
            String instanceNum = getInstanceNum();
            String fenceNum = getFenceNum();
            // A case-insensitive match on "solaris" or "sunos" anywhere in os.name selects
            // /export/home instead of /home. Example: with db2inst1 and db2inst2 present, an INST
            // panel on Linux gets db2inst3, /home/db2inst3 and group db2iadm1.
            if (os.matches(".*([Ss][Oo][Ll][Aa][Rr][Ii][Ss]|[Ss][Uu][Nn][Oo][Ss]).*")) {
                if (panelType.equalsIgnoreCase("INST")) {
                    username = "db2inst" + instanceNum;
                    homeDir = "/export/home/db2inst" + instanceNum;
                    groupName = "db2iadm1";
                } else {
                    if (panelType.equalsIgnoreCase("FENCE")) {
                        username = "db2fenc" + fenceNum;
                        homeDir = "/export/home/db2fenc" + fenceNum;
                        groupName = "db2fadm1";
                    } else {
                        // DAS names are fixed and do not use a looked-up number.
                        if (panelType.equalsIgnoreCase("DAS")) {
                            username = "dasusr1";
                            homeDir = "/export/home/dasusr1";
                            groupName = "dasadm1";
                        }
                    }
                }
            } else {
                if (panelType.equalsIgnoreCase("INST")) {
                    username = "db2inst" + instanceNum;
                    homeDir = "/home/db2inst" + instanceNum;
                    groupName = "db2iadm1";
                } else {
                    if (panelType.equalsIgnoreCase("FENCE")) {
                        username = "db2fenc" + fenceNum;
                        homeDir = "/home/db2fenc" + fenceNum;
                        groupName = "db2fadm1";
                    } else {
                        if (panelType.equalsIgnoreCase("DAS")) {
                            username = "dasusr1";
                            homeDir = "/home/dasusr1";
                            groupName = "dasadm1";
                        }
                    }
                }
            }
        }
        // Both password fields on the panel are set to empty here, so a call to initial replaces
        // anything typed before.
        db2UnixInstancePanel.setUserName(username);
        db2UnixInstancePanel.setGroupName(groupName);
        db2UnixInstancePanel.setPassword("");
        db2UnixInstancePanel.setConfPassword("");
        db2UnixInstancePanel.setHomeDir(homeDir);

        return true;
    }

    /**
     * Fields are first re-read from the panel. panelType is not re-read, so it still holds the
     * value from initial or setPanelType. This method returns the result of validate.
     */
    public boolean okToContinue() {
        resolveProperties();

        // validate returns false only when the GUI user declines the chmod; a failed chmod still
        // counts as valid.
        boolean validationResult = validate();

        if (validationResult) {
            // Values come straight from the panel getters, while the prefix comes from the
            // panelType field; the PANEL_TYPE variable stores the panel's own getPanelType value.
            if (panelType.equalsIgnoreCase("INST")) {
                VariableManagerProxy.getInstance().setVar("DB2INSTANCE_NAME", db2UnixInstancePanel.getUserName());
                VariableManagerProxy.getInstance().setVar("DB2INSTANCE_GROUPNAME", db2UnixInstancePanel.getGroupName());
                VariableManagerProxy.getInstance().setVar("DB2INSTANCE_HOMEDIR", db2UnixInstancePanel.getHomeDir());
                VariableManagerProxy.getInstance().setVar("DB2INSTANCE_PASSWORD", db2UnixInstancePanel.getPassword());
                VariableManagerProxy.getInstance()
                        .setVar("DB2INSTANCE_CONPASSWORD", db2UnixInstancePanel.getConfPassword());
                VariableManagerProxy.getInstance().setVar("DB2INSTANCE_NEWUSER", db2UnixInstancePanel.getNewUser());
                VariableManagerProxy.getInstance()
                        .setVar("DB2INSTANCE_EXISTINGUSER", db2UnixInstancePanel.getExistingUser());
                VariableManagerProxy.getInstance()
                        .setVar("DB2INSTANCE_PANEL_TYPE", db2UnixInstancePanel.getPanelType());
                // The ".encrypted" companion variable is set to "true" next to each password; this
                // class does no encoding of the value itself.
                VariableManagerProxy.getInstance().setVar("DB2INSTANCE_PASSWORD.encrypted", "true");
            }
            if (panelType.equalsIgnoreCase("FENCE")) {
                VariableManagerProxy.getInstance().setVar("DB2FENCE_NAME", db2UnixInstancePanel.getUserName());
                VariableManagerProxy.getInstance().setVar("DB2FENCE_GROUPNAME", db2UnixInstancePanel.getGroupName());
                VariableManagerProxy.getInstance().setVar("DB2FENCE_HOMEDIR", db2UnixInstancePanel.getHomeDir());
                VariableManagerProxy.getInstance().setVar("DB2FENCE_PASSWORD", db2UnixInstancePanel.getPassword());
                VariableManagerProxy.getInstance()
                        .setVar("DB2FENCE_CONPASSWORD", db2UnixInstancePanel.getConfPassword());
                VariableManagerProxy.getInstance().setVar("DB2FENCE_NEWUSER", db2UnixInstancePanel.getNewUser());
                VariableManagerProxy.getInstance()
                        .setVar("DB2FENCE_EXISTINGUSER", db2UnixInstancePanel.getExistingUser());
                VariableManagerProxy.getInstance().setVar("DB2FENCE_PANEL_TYPE", db2UnixInstancePanel.getPanelType());
                VariableManagerProxy.getInstance().setVar("DB2FENCE_PASSWORD.encrypted", "true");
            }
            if (panelType.equalsIgnoreCase("DAS")) {
                VariableManagerProxy.getInstance().setVar("DB2DAS_NAME", db2UnixInstancePanel.getUserName());
                VariableManagerProxy.getInstance().setVar("DB2DAS_GROUPNAME", db2UnixInstancePanel.getGroupName());
                VariableManagerProxy.getInstance().setVar("DB2DAS_HOMEDIR", db2UnixInstancePanel.getHomeDir());
                VariableManagerProxy.getInstance().setVar("DB2DAS_PASSWORD", db2UnixInstancePanel.getPassword());
                VariableManagerProxy.getInstance()
                        .setVar("DB2DAS_CONPASSWORD", db2UnixInstancePanel.getConfPassword());
                VariableManagerProxy.getInstance().setVar("DB2DAS_NEWUSER", db2UnixInstancePanel.getNewUser());
                VariableManagerProxy.getInstance()
                        .setVar("DB2DAS_EXISTINGUSER", db2UnixInstancePanel.getExistingUser());
                VariableManagerProxy.getInstance().setVar("DB2DAS_PANEL_TYPE", db2UnixInstancePanel.getPanelType());
                VariableManagerProxy.getInstance().setVar("DB2DAS_PASSWORD.encrypted", "true");
            }
        }
        // Runs whether or not validation passed, so the decoration is registered and the
        // EncryptionFlag variable is set even when the user declined.
        recordResponseFile();
        VariableManagerProxy.getInstance().setVar("DB2UnixInstancePanel.EncryptionFlag", "true");
        return validationResult;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    /**
     * Builds the list of $NAME$ variable references for the current panelType and passes it with a
     * title to the "registerDecoration" service; in each list the password flag comes first. The
     * NEWUSER and EXISTINGUSER variables are not among the registered names.
     */
    public void recordResponseFile() {
        String[] variables = new String[0];
        String title = "";
        if (panelType.equalsIgnoreCase("INST")) {
            variables =
                    new String[] { "$DB2INSTANCE_PASSWORD.encrypted$", "$DB2INSTANCE_NAME$",
                            "$DB2INSTANCE_GROUPNAME$", "$DB2INSTANCE_HOMEDIR$", "$DB2INSTANCE_PASSWORD$",
                            "$DB2INSTANCE_PANEL_TYPE$", "$DB2INSTANCE_CONPASSWORD$" };
            title = "DB2 Instance User Panel";
        } else if (panelType.equalsIgnoreCase("FENCE")) {
            variables =
                    new String[] { "$DB2FENCE_PASSWORD.encrypted$", "$DB2FENCE_NAME$", "$DB2FENCE_GROUPNAME$",
                            "$DB2FENCE_HOMEDIR$", "$DB2FENCE_PASSWORD$", "$DB2FENCE_PANEL_TYPE$",
                            "$DB2FENCE_CONPASSWORD$" };
            title = "DB2 Fenced User Panel";
        } else if (panelType.equalsIgnoreCase("DAS")) {
            variables =
                    new String[] { "$DB2DAS_PASSWORD.encrypted$", "$DB2DAS_NAME$", "$DB2DAS_GROUPNAME$",
                            "$DB2DAS_HOMEDIR$", "$DB2DAS_PASSWORD$", "$DB2DAS_PANEL_TYPE$", "$DB2DAS_CONPASSWORD$" };
            title = "DB2 DAS User Panel";
        }

        // A ServiceException is only printed, so a failed registration neither stops the wizard
        // nor changes the okToContinue result.
        try {
            ServiceProxy.getInstance().invoke("registerDecoration", variables, title);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Observer callback with an empty body; notifications have no effect on this panel.
     */
    public void update(Observable o, Object arg) {
    }

    protected void resolveProperties() {
        // Boolean(String) yields true only for "true" in any case; null or any other text gives
        // false.
        isNewUser = new Boolean(db2UnixInstancePanel.getNewUser()).booleanValue();
        isExistingUser = new Boolean(db2UnixInstancePanel.getExistingUser()).booleanValue();
        username = db2UnixInstancePanel.getUserName();
        groupName = db2UnixInstancePanel.getGroupName();
        password = db2UnixInstancePanel.getPassword();
        confPassword = db2UnixInstancePanel.getConfPassword();
        homeDir = db2UnixInstancePanel.getHomeDir();
    }

    /**
     * Returns false only when the GUI user answers No to the permission prompt. Every other path
     * returns true after logging, including a chmod that fails or throws.
     */
    public boolean validate() {
        int permissions;

        // Check /etc/services file permission
        if (IsValidPermission() == false) {
            String warMessages = Messages.getFormatted("instancepanel.servicefile.chmod");
            // Only Swing mode shows a dialog; silent and console modes log a warning and go
            // straight on to the chmod.
            if (runMode == GUI_MODE) {
                int optionSelected =
                        JOptionPane.showConfirmDialog(uiFrame, warMessages,
                                Messages.getFormatted("warningTitle", new String[] { "DWE01174N" }), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (optionSelected == JOptionPane.NO_OPTION) {
                    return false;
                }
            } else {
                CommonLogger.log(CommonLogger.LogLevel.WARN, "WARNING: " + warMessages);
            }
            try {
                Chmod chmod = Chmod.newInstance();
                // Octal 0644 is rw-r--r--, the smallest mode that IsValidPermission accepts.
                permissions = 0644;
                // Try to chmod /etc/services file (return "0" if it works)
                int result = chmod.chmod(permissions, serviceFile);
                // A non-zero result is logged as an error but not reported to the caller.
                if (result != 0) {
                    CommonLogger.log(ERR, "Chmod could not set " + serviceFile + "'s permission: returned " + result);
                }
                else {
                    CommonLogger.log(WARN, serviceFile + "'s permission has been changed to 644");
                }
            } catch (Exception ex) {
                CommonLogger.log(WARN, "Cannot set " + serviceFile + "'s permission");
            }
        }
        return true;
    }

    /**
     * Runs "ls -l /etc/services" and matches the first output line against the pattern.
     * "-rw-r--r-- 1 root ..." matches; "-rw-------" fails because the group lacks r, and
     * "-r--r--r--" fails because the owner lacks w. Any failure to run ls also yields false, which
     * makes validate attempt the chmod.
     */
    public boolean IsValidPermission() {
        // Owner needs rw, group and others need r
        Pattern validPermission = Pattern.compile("^([-\\w]rw[x-]r[w-][x-]r[w-][x-]).*");
        // Ex: -rw-r--r-- 1 root system 1684 Jan 11 2013 /etc/services

        Runtime rt = Runtime.getRuntime();
        String result = "";
        Process p = null;
        BufferedReader in = null;

        Matcher m;

        try {
            // run the "ls -l" command for /etc/services
           p = rt.exec(new String[] { "ls", "-l", serviceFile });

            // Waits for ls to exit before its output is read.
            p.waitFor();

            // retrieve the permission string (e.g. -rw-r--r--)
            InputStream stdout = p.getInputStream();
            in = new BufferedReader(new InputStreamReader(stdout));

            // readLine returns null when ls printed nothing on stdout, and the null check below
            // turns that into false.
            if ((result = in.readLine()) != null) {
                result = result.trim();
            }
        } catch (Exception ex) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot get " + serviceFile + "'s permission");
            return false;
        } finally {
            // The reader and the process are released on every path, including the early return
            // from the catch block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }

        // no output from ls, e.g. the file does not exist
        if (result == null) {
            return false;
        }

        m = validPermission.matcher(result);

        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * "SWING" is matched ignoring case and "SILENT" only exactly; anything else, including an
     * unset variable, falls through to console mode.
     */
    public int getRunMode() {
        String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
        if ("SWING".equalsIgnoreCase(runMode))
            return GUI_MODE;
        if ("SILENT".equals(runMode))
            return SILENT_MODE;
        return CONSOLE_MODE;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    /**
     * Probes db2inst1, db2inst2, … and returns the first number whose lookup yields null. Any
     * lookup exception also ends the search at the current number, so a factory that fails at once
     * gives "1".
     */
    public String getInstanceNum() {
        User user = null;
        int num = 1;
        for (;;) {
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

            // Found a null instance. Return current num
            if (user == null) {
                return String.valueOf(num);
            } else {
                num++;
            }
        }
    }

    /**
     * Same probe as getInstanceNum over db2fenc1, db2fenc2, …, returning the first number with no
     * user or the number at which a lookup failed.
     */
    private String getFenceNum() {
        User user = null;
        int num = 1;

        for (;;) {
            try {
                UserFactory uf = UserFactory.getInstance();
                user = uf.getUser("db2fenc" + String.valueOf(num));

            } catch (ClassNotFoundException e) {
                return String.valueOf(num);
            } catch (InstantiationException e) {
                return String.valueOf(num);
            } catch (IllegalAccessException e) {
                return String.valueOf(num);
            } catch (UserException e) {
                return String.valueOf(num);
            }

            // Found a null fence. Return current num
            if (user == null) {
                return String.valueOf(num);
            } else {
                num++;
            }
        }
    }

    /**
     * Reports whether a process named ypbind is running; initial skips the default-name lookup
     * when it is.
     */
    public boolean isNISRunning() {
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
     * @return {@link Frame} Return the uiFrame.
     */
    protected Frame getUiFrame() {
        // Read through the panel's GUI access object; initial calls this in every run mode, not
        // only in Swing mode.
        return db2UnixInstancePanel.getGuiAccess().getFrame();
    }

    public void setExistingUser(boolean isExistingUser) {
        this.isExistingUser = isExistingUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getPanelType() {
        return panelType;
    }

    /**
     * Lets callers fix the prefix used by okToContinue and recordResponseFile, which never re-read
     * it from the panel.
     */
    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }
}
