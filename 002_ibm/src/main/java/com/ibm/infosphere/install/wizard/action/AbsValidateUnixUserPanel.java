/*
 * Validates the Unix instance-user settings before installation continues: user name, group name,
 * password and its confirmation, and home directory. install resets VALIDATION_RESULT, has the
 * subclass fill the fields through resolveProperties, and picks the run mode. The GUI path chooses
 * new-user or existing-user checks by isNewUser. Silent, console and command-line runs decide by
 * whether the password is empty. Every failed check goes through displayMessage, which in GUI mode
 * records the failure in installer variables and otherwise logs it and exits the JVM. Validation
 * always ends by checking the /etc/services permissions and trying chmod 644 when they do not fit.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.Chmod;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.EtcGroupUnix;
import com.ibm.infosphere.install.util.EtcPasswdUnix;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixUser;
import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserException;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("serial")
public abstract class AbsValidateUnixUserPanel extends AbstractPluginAction {

    /**
     * Set by the subclass; only the GUI branch reads it to choose between new-user and
     * existing-user checks.
     */
    protected boolean isNewUser;

    /**
     * Read only by the GUI existing-user checks, which trust this flag instead of looking the
     * account up.
     */
    protected boolean isExistingUser;

    protected String username;

    protected String groupName;

    protected String password;

    protected String confPassword;

    protected String homeDir;

    /**
     * Overwritten by install from getRunMode, then read by displayMessage to decide between
     * recording a failure and exiting.
     */
    public int runMode;

    /**
     * Mode numbers compared against runMode; getRunMode returns one of these three.
     */
    public static int GUI_MODE = 0;

    public static int SILENT_MODE = 1;

    public static int CONSOLE_MODE = 2;

    public static final String serviceFile = "/etc/services";

    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * Must assign username, groupName, password, confPassword and homeDir as non-null strings,
     * because install calls length() and equals on them without null checks.
     */
    public abstract void resolveProperties();

    @Install
    public void install() {

        // reset
        VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");
        // Runs before the command-line adjustment below, which may then overwrite the password
        // fields it set.
        resolveProperties();
        this.runMode = this.getRunMode();

        boolean isCommandLine = false;
        // This variable must be set, since indexOf is called on it directly. The match is by
        // substring, so any value containing one of the four tokens counts as command line.
        String commandLineString = VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$");
        if (commandLineString.indexOf("ESE") >= 0 || commandLineString.indexOf("QP") >= 0 || commandLineString.indexOf("CLIENT") >= 0 || commandLineString.indexOf("RCON") >= 0) {
            isCommandLine = true;
            // In command-line runs an existing user gets an empty password, which later selects
            // the existing-user checks. A new user keeps its password, and because confPassword is
            // set equal to it, the mismatch check cannot fire.
            password = isNewUser ? password : "";
            confPassword = password;
        }

        // Validate depends on what components choosen.
        if (GUI_MODE == this.runMode && !isCommandLine) {

            if (isNewUser) {
                /* [BEGIN] User name validation. */
                if (username.length() > 0) {
                    User user = null;
                    // A non-null result means the account already exists, which is an error for a
                    // new user.
                    user = getUser();
                    if (user != null) {
                        Object[] messageArguments = { username };
                        displayMessage(Messages.getFormatted("user.exist", messageArguments));
                    }
                    // Unix user names are limited to 8 characters here, so "dbinstance" (10)
                    // fails.
                    if (username.length() > 8) { // unix length
                        Object[] messageArguments = { new Integer(8) };
                        displayMessage(Messages.getFormatted("user.too.long", messageArguments));
                    }
                    if (!this.isAlphaNumeric(username)) {
                        displayMessage(Messages.getFormatted("user.invalid.char"));
                    }
                    // Any uppercase letter is rejected, even one that isAlphaNumeric accepted.
                    if (isUpperCasw(username)) {
                        displayMessage(Messages.getFormatted("user.invalid.uppercase"));
                    }
                    if (isStartsWithSqlIbmSysNum(username)) {
                        displayMessage(Messages.getFormatted("user.start.reserved.word.unix"));
                    }
                    if (isMatchAdminsGuestsUsersPublicLocalRoot(username)) {
                        displayMessage(Messages.getFormatted("user.reserved.word.unix"));
                    }
                }
                else {
                    // Empty user name for new user account creation.
                    displayMessage(Messages.getFormatted("user.empty"));
                }

                /* [END] User name validation. */

                /* [BEGIN] Group name validation. */
                if (groupName.length() > 0) {
                    // Groups may be longer than users, up to 30 characters.
                    if (groupName.length() > 30) {
                        Object[] messageArguments = { new Integer(30) };
                        displayMessage(Messages.getFormatted("groupname.too.long", messageArguments));
                    }
                    if (!isAlphaNumeric(groupName)) {
                        displayMessage(Messages.getFormatted("groupname.invalid"));
                    }
                    if (isStartsWithSqlIbmSys(groupName)) {
                        displayMessage(Messages.getFormatted("group.start.reserved.word.unix"));
                    }
                    if (isMatchAdminsGuestsUsersPublicLocal(groupName)) {
                        displayMessage(Messages.getFormatted("group.reserved.word.unix"));
                    }
                }
                else {
                    displayMessage(Messages.getFormatted("groupname.no.group"));
                }
                /* [END] Group name validation. */

                /* [BEGIN] Password validation. */
                if (password.length() > 0) {
                    // Passwords are capped at 8 characters.
                    if (password.length() > 8) {
                        Object[] messageArguments = { new Integer(8) };
                        displayMessage(Messages.getFormatted("password.too.long", messageArguments));
                    }
                }
                else {
                    displayMessage(Messages.getFormatted("password.not.valid"));
                }
                // Exact, case-sensitive comparison; "Pass1" and "pass1" do not match.
                if (!confPassword.equals(password)) {
                    displayMessage(Messages.getFormatted("password.not.match"));
                }
                /* [END] Password validation. */

                // Home directory checking...
                if (homeDir.length() > 0) {
                    File homeDirectory = new File(homeDir);
                    // Only an existing non-directory is rejected; a path that does not exist yet
                    // passes this check.
                    if (!homeDirectory.isDirectory() && homeDirectory.exists()) {
                        displayMessage(Messages.getFormatted("homedir.not.dir"));
                    }
                    // Requires an absolute path of one or more "/segment" parts, with an optional
                    // single trailing slash. "/home/inst1" and "/home/inst1/" pass, while
                    // "home/inst1", "/" and "/home//inst1" fail.
                    if (!homeDir.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$")) {
                        displayMessage(Messages.getFormatted("homedir.not.dir"));
                    }
                    // An existing sqllib or das entry under the home directory is reported with
                    // the same message.
                    File sqllib = new File(homeDir + "/sqllib");
                    if (sqllib.exists()) {
                        displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                    }
                    File das = new File(homeDir + "/das");
                    if (das.exists()) {
                        displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                    }
                }
                else {
                    Object[] messageArguments = { username };
                    displayMessage(Messages.getFormatted("homedir.empty", messageArguments));
                }
            }
            else if (!isNewUser) {
                // isAlphaNumeric also fails on an empty name, so an empty user gets several
                // failures. In GUI mode the later message replaces the earlier one.
                if (username.length() <= 0) {
                    displayMessage(Messages.getFormatted("user.empty"));
                }
                if (isMatchAdminsGuestsUsersPublicLocalRoot(username)) {
                    displayMessage(Messages.getFormatted("user.reserved.word.unix"));
                }
                if (!isExistingUser) {
                    displayMessage(Messages.getFormatted("user.not.exist"));
                }
                if (!isAlphaNumeric(username)) {
                    displayMessage(Messages.getFormatted("user.invalid.char"));
                }
                // For an existing user the group skips the empty-name and character checks applied
                // to a new group.
                if (groupName.length() > 30) {
                    Object[] messageArguments = { new Integer(30) };
                    displayMessage(Messages.getFormatted("groupname.too.long", messageArguments));
                }
                if (isStartsWithSqlIbmSys(groupName)) {
                    displayMessage(Messages.getFormatted("group.start.reserved.word.unix"));
                }
                if (isMatchAdminsGuestsUsersPublicLocal(groupName)) {
                    displayMessage(Messages.getFormatted("group.reserved.word.unix"));
                }
                // Home directory checking...
                File sqllib = new File(homeDir + "/sqllib");
                if (sqllib.exists()) {
                    displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                }
                File das = new File(homeDir + "/das");
                if (das.exists()) {
                    displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                }
            }
        }
        else /* Silent* or Command Line. */{
            // A non-empty password means a new account is to be created; an empty one selects the
            // existing-user checks.
            if (!password.equalsIgnoreCase("")) {// create a new user
                if (username.length() > 0) {
                    User user = null;
                    user = getUser();
                    if (user != null) {
                        Object[] messageArguments = { username };
                        displayMessage(Messages.getFormatted("user.exist", messageArguments));
                    }
                    if (username.length() > 8) { // unix length
                        Object[] messageArguments = { new Integer(8) };
                        displayMessage(Messages.getFormatted("user.too.long", messageArguments));
                    }
                    if (!this.isAlphaNumeric(username)) {
                        displayMessage(Messages.getFormatted("user.invalid.char"));
                    }
                    if (isUpperCasw(username)) {
                        displayMessage(Messages.getFormatted("user.invalid.uppercase"));
                    }
                    if (isStartsWithSqlIbmSysNum(username)) {
                        displayMessage(Messages.getFormatted("user.start.reserved.word.unix"));
                    }
                    if (isMatchAdminsGuestsUsersPublicLocalRoot(username)) {
                        displayMessage(Messages.getFormatted("user.reserved.word.unix"));
                    }
                }
                else {
                    // Empty user name for new user account creation.
                    displayMessage(Messages.getFormatted("user.empty"));
                }
                if (groupName.length() > 0) {
                    if (groupName.length() > 30) {
                        Object[] messageArguments = { new Integer(30) };
                        displayMessage(Messages.getFormatted("groupname.too.long", messageArguments));
                    }
                    if (!isAlphaNumeric(groupName)) {
                        displayMessage(Messages.getFormatted("groupname.invalid"));
                    }
                    if (isStartsWithSqlIbmSys(groupName)) {
                        displayMessage(Messages.getFormatted("group.start.reserved.word.unix"));
                    }
                    if (isMatchAdminsGuestsUsersPublicLocal(groupName)) {
                        displayMessage(Messages.getFormatted("group.reserved.word.unix"));
                    }
                }
                else {
                    displayMessage(Messages.getFormatted("groupname.no.group"));
                }
                if (password.length() > 0) {
                    if (password.length() > 8) {
                        Object[] messageArguments = { new Integer(8) };
                        displayMessage(Messages.getFormatted("password.too.long", messageArguments));
                    }
                }
                else {
                    displayMessage(Messages.getFormatted("password.not.valid"));
                }
                if (!confPassword.equals(password)) {
                    displayMessage(Messages.getFormatted("password.not.match"));
                }
                if (homeDir.length() > 0) {
                    File homeDirectory = new File(homeDir);
                    if (!homeDirectory.isDirectory() && homeDirectory.exists()) {
                        displayMessage(Messages.getFormatted("homedir.not.dir"));
                    }
                    if (!homeDir.matches("^(/[a-zA-Z0-9\\._\\-]+)+/{0,1}$")) {
                        displayMessage(Messages.getFormatted("homedir.not.dir"));
                    }
                    File sqllib = new File(homeDir + "/sqllib");
                    if (sqllib.exists()) {
                        displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                    }
                    File das = new File(homeDir + "/das");
                    if (das.exists()) {
                        displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                    }
                }
                else {
                    Object[] messageArguments = { username };
                    displayMessage(Messages.getFormatted("homedir.empty", messageArguments));
                }
            }
            else if (password.equalsIgnoreCase("")) {// use an existing user

                if (username.length() <= 0) {
                    displayMessage(Messages.getFormatted("user.empty"));
                }
                if (isMatchAdminsGuestsUsersPublicLocalRoot(username)) {
                    displayMessage(Messages.getFormatted("user.reserved.word.unix"));
                }
                if (!isAlphaNumeric(username)) {
                    displayMessage(Messages.getFormatted("user.invalid.char"));
                }
                // A failed load is only printed, and validation goes on.
                EtcGroupUnix group = new EtcGroupUnix();
                group.reset();
                try {
                    group.load();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // A null result from the passwd lookup means the account was not found.
                UnixUser user = EtcPasswdUnix.getUserByName(username);
                if (user == null) {
                    displayMessage(Messages.getFormatted("user.not.exist"));
                }

                if (groupName.length() > 30) {
                    Object[] messageArguments = { new Integer(30) };
                    displayMessage(Messages.getFormatted("groupname.too.long", messageArguments));
                }
                if (isStartsWithSqlIbmSys(groupName)) {
                    displayMessage(Messages.getFormatted("group.start.reserved.word.unix"));
                }
                if (isMatchAdminsGuestsUsersPublicLocal(groupName)) {
                    displayMessage(Messages.getFormatted("group.reserved.word.unix"));
                }
                // The requested group must equal the account's group exactly; this is skipped when
                // the user was not found.
                if (user != null && !user.getGroupName().equals(groupName)) {
                    displayMessage(Messages.getFormatted("group.nomatch"));
                }
                // Home directory checking...
                File sqllib = new File(homeDir + "/sqllib");
                if (sqllib.exists()) {
                    displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                }
                File das = new File(homeDir + "/das");
                if (das.exists()) {
                    displayMessage(Messages.getFormatted("homedir.has.sqllib"));
                }
                // Plain string comparison, so "/home/inst1/" does not match "/home/inst1".
                if (user != null && !user.getHomeDirectory().equals(homeDir)) {
                    displayMessage(Messages.getFormatted("homedir.nomatch"));
                }

            }
        }
        // make sure /etc/services has the permission "rw-r--r--"
        if (!IsValidPermission()) {
            try {
            	Chmod chmod = Chmod.newInstance();
                // Octal 0644 is 420 decimal, that is rw-r--r--.
                int permissions = 0644;
                int result = chmod.chmod(permissions, serviceFile);
                // A zero result is treated as success.
                if (result == 0) {
                    CommonLogger.log(WARN, "/etc/services's permission has been changed to 644");
                }
                else {
                     CommonLogger.log(ERR, "Chmod could not set /etc/services's permission: returned " + result);
                }   
            } catch (Exception e) {
                CommonLogger.log(WARN, "Cannot set /etc/services's permission");
            }	
        }
    }

    // check the /etc/services permission
    public  boolean IsValidPermission()
    {
    	// The first character may be any file-type letter or "-". The owner must have rw, group
    	// and others must have r, and other bits may vary. "-rw-r--r--" and "-rwxrwxrwx" match,
    	// while "-rw-------" and "-r--r--r--" do not.
    	Pattern validPermission = Pattern.compile("^([-\\w]rw[x-]r[w-][x-]r[w-][x-]).*");//valid "rw-r--r--"
		
		Runtime rt = Runtime.getRuntime();
    	String result = "";
    	Process p = null;
    	try
        {
			// Runs ls directly with an argument array, and only the first line of its output is
			// read.
			p = rt.exec(new String[]{"ls","-l","/etc/services"});
			p.waitFor();
			InputStream stdout = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(stdout));
            // With no output, result stays "", the pattern fails, and the method returns false,
            // which leads to the chmod attempt.
            if ((result = in.readLine()) != null)
              result = result.trim();
            in.close();
        } catch (Exception e) {
        	CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot get /etc/services's permission");
        	return false;
        } finally {
        	// Releases the process whether or not reading succeeded.
        	if (p != null) {
        		p.destroy();
        	}
        }
        Matcher m=validPermission.matcher(result);
        // matches() must cover the whole line, which is why the pattern ends in ".*" to absorb the
        // size, date and name.
        if(m.matches())
        {
        	return true;
        }
        return false;
    }
    
    // Only letters, digits and underscore are allowed.
    private boolean isAlphaNumeric(String userID) {
        // Java's \w is ASCII letters, digits and underscore; an empty string fails because + needs
        // one character.
        return userID.matches("\\w+");
    }

    /**
     * Stops at the first character Character.isUpperCase accepts, so "abC" returns true.
     */
    private boolean isUpperCasw(String userID) {
        boolean result = false;
        for (int i = 0; i < userID.length(); i++) {
            char c = userID.charAt(i);
            if (Character.isUpperCase(c)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Prefixes are checked only in all-upper or all-lower case, so "sqlx" and "SYSA" are rejected
     * but "Sqlx" passes. A name starting with a digit, like "1inst", is also rejected.
     */
    private boolean isStartsWithSqlIbmSysNum(String st) {
        return st.startsWith("SQL")
                || st.startsWith("sql")
                || st.startsWith("IBM")
                || st.startsWith("ibm")
                || st.startsWith("SYS")
                || st.startsWith("sys")
                || st.matches("^[0-9].*");
    }

    /**
     * Same prefix rule as for users, but without the leading-digit rule.
     */
    private boolean isStartsWithSqlIbmSys(String st) {
        return st.startsWith("SQL")
                || st.startsWith("sql")
                || st.startsWith("IBM")
                || st.startsWith("ibm")
                || st.startsWith("SYS")
                || st.startsWith("sys");
    }

    /**
     * Whole-name match ignoring case, so "Root" is rejected but "rooter" passes.
     */
    private boolean isMatchAdminsGuestsUsersPublicLocalRoot(String st) {
        return st.equalsIgnoreCase("ADMINS")
                || st.equalsIgnoreCase("GUESTS")
                || st.equalsIgnoreCase("USERS")
                || st.equalsIgnoreCase("PUBLIC")
                || st.equalsIgnoreCase("LOCAL")
                || st.equalsIgnoreCase("ROOT");
    }

    /**
     * Group version of the reserved list, which leaves out ROOT.
     */
    private boolean isMatchAdminsGuestsUsersPublicLocal(String st) {
        return st.equalsIgnoreCase("ADMINS")
                || st.equalsIgnoreCase("GUESTS")
                || st.equalsIgnoreCase("USERS")
                || st.equalsIgnoreCase("PUBLIC")
                || st.equalsIgnoreCase("LOCAL");
    }

    /**
     * Every listed exception is logged and turned into null, so a failed lookup looks like "no
     * such user" to the new-user check.
     */
    public User getUser() {
        User user = null;
        try {
            UserFactory uf = UserFactory.getInstance();
            user = uf.getUser(username);
        }
        catch (ClassNotFoundException e) {
            CommonLogger.log(ERR, e.getMessage());
            return null;
        }
        catch (InstantiationException e) {
            CommonLogger.log(ERR, e.getMessage());
            return null;
        }
        catch (IllegalAccessException e) {
            CommonLogger.log(ERR, e.getMessage());
            return null;
        }
        catch (UserException e) {
            CommonLogger.log(ERR, e.getMessage());
            return null;
        }
        return user;
    }

    /**
     * "SWING" is matched ignoring case but "SILENT" exactly. "silent", null or any other value
     * therefore yields CONSOLE_MODE.
     */
    public int getRunMode() {
        String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
        if ("SWING".equalsIgnoreCase(runMode)) {
            return GUI_MODE;
        }
        if ("SILENT".equals(runMode)) {
            return SILENT_MODE;
        }
        return CONSOLE_MODE;
    }

    /**
     * install overwrites runMode from getRunMode, so a value set here before install does not
     * last.
     */
    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    protected void displayMessage(String msg) {

        // Each GUI failure overwrites VALIDATION_MESSAGE, so only the last failed check's text
        // remains. VALIDATION_RESULT stays "false" until the next install resets it.
        if (GUI_MODE == this.runMode) {
            VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
            VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
        }
        else {
        	CommonLogger.log(ERR, "Unexpected error: " + msg);
        	// Outside GUI mode, the first failed check logs the message and ends the JVM with exit
        	// status 1.
        	System.exit(1);
        }
    }
}
