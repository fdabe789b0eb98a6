/*
 * Checks the DB2 service account entered on an installer panel and picks a DB2 service name that
 * no existing instance uses. install reads the domain, user name and both passwords from installer
 * variables and sets the run mode. It then calls validate, which checks the domain, whether the
 * account exists, the name syntax, the password and the confirmation. Every failure goes through
 * displayMessage: in GUI mode it sets VALIDATION_RESULT to false and stores the message, and in
 * other modes it logs and exits. Finally install publishes DB2SERVICE_CREATEDAS, which is false if
 * any DB2 copy already sets DB2ADMINSERVER, and a DB2SERVICE_NAME that is unique among all
 * instances.
 */
package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CheckPwdComplexity;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.DB2RegistryFactory;
import com.ibm.infosphere.install.util.DB2Set;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.User;
import com.ibm.infosphere.install.util.UserException;
import com.ibm.infosphere.install.util.UserFactory;
import com.ibm.infosphere.install.util.WindowsDB2ProductRegistry;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

public class ValidateDB2ServicePanel extends AbstractPluginAction {

	/**
	 * Set by install from getRunMode before validate runs, because displayMessage reads it to
	 * choose between recording the failure and exiting.
	 */
	public int runMode;
	public static int GUI_MODE = 0;
	public static int SILENT_MODE = GUI_MODE + 1;
	public static int CONSOLE_MODE = SILENT_MODE + 1;

	/**
	 * Filled by checkExistence when the account is found, and read later in validate to choose
	 * between checking the password of the existing account and applying the rules for a new one.
	 */
	private transient User user = null;
	private String domain = "";
	private String username = "db2admin";
	private String password = "";

	private String confPassword = password;
	private boolean domainUser = false;
	private static final int MAX_NUM_CHAR = 30;

	public static final String EXISTS = "user.exist";
	public static final String DOES_NOT_EXIST = "domain.user.do.not.exist";
	public static final String COULD_NOT_TELL = "field.validation.error";
	public static final String USERNAME_EMPTY = "user.empty";
	public static final String USERNAME_TOO_LONG = "user.too.long";
	public static final String USERNAME_INVALID_CHAR = "user.invalid.char.win";
	public static final String USERNAME_START_RESERVED_WORDS_WIN = "user.start.reserved.word.win";
	public static final String USERNAME_RESERVED_WORDS_WIN = "user.reserved.word.win";
	public static final String USERNAME_SYNTAX_OK = "";
	public static final String SYNTAX_OK = "field.validation.ok";
	public static final String PASSWORD_NOT_VALID = "password.not.valid";
	public static final String PASSWORD_INVALID_FOR_USER = "password.invalid.for.user";
	public static final String PASSWORD_TOO_LONG = "password.too.long";
	public static final String PASSWORD_TOO_SHORT = "password.too.short";
	public static final String PASSWORD_HAS_SPACE = "password.has.space";
	public static final String USERNAME_ENDWITH_DOLLAR_WIN = "user.endwith.dollar.win";

	/**
	 * Every DB2 copy from the Windows registry, which install scans for a global DB2ADMINSERVER
	 * setting.
	 */
	private DB2Component[] db2Copies = null;
	private boolean createDAS = true;

	/**
	 * Static, so the instance list is built once and then shared by every object of this class in
	 * the same JVM.
	 */
	private static transient DB2InstanceViper[] allInstances = null;
	private String name = "DB2";
	/**
	 * Static, so the next number for the suffix carries over between runs of install in the same
	 * JVM and is not reset for each panel.
	 */
	private static int INSTANCE_SUFFIX = 1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.infosphere.install.util.action.AbstractPluginAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * Overwrites the field defaults with the installer variables, so it must run before validate
	 * reads them.
	 */
	private void resolveProperties() {
		domain = VariableManagerProxy.getInstance().getVar("$DB2SERVICE_DOMAIN$");
		username = VariableManagerProxy.getInstance().getVar("$DB2SERVICE_USERNAME$");
		password = VariableManagerProxy.getInstance().getVar("$DB2SERVICE_PASSWORD$");
		confPassword = VariableManagerProxy.getInstance().getVar("$DB2SERVICE_CONFPASSWORD$");
	}

	/**
	 * Only a backslash separator (Windows) reads the registry; on other platforms, or when the
	 * registry reports no copies, the result is an empty array.
	 */
	private DB2InstanceViper[] getAllInstances() {
		if (File.separatorChar == '\\') {
			DB2ProductRegistry registry = null;
			registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
			DB2Component[] db2Copies = registry.getCopies();

			if (db2Copies != null) {
				ArrayList<DB2InstanceViper> instanceList = new ArrayList<DB2InstanceViper>(db2Copies.length);
				// merge instances from all the copy into one array
				for (int i = 0; i < db2Copies.length; i++) {
					// Gathers the instances of every copy into one list, so that a service name is
					// checked against all copies at once.
					DB2InstanceViper[] copyInstances = DB2InstanceViper
							.getInstances(db2Copies[i].getInstallLocation());
					instanceList.addAll(Arrays.asList(copyInstances));
				}
				return instanceList.toArray(new DB2InstanceViper[instanceList.size()]);
			}
		}
		return new DB2InstanceViper[0];
	}

	/**
	 * Returns one of three message keys. EXISTS means the lookup returned a user, who is kept in
	 * the user field. DOES_NOT_EXIST means the lookup returned null or the user error code was 3.
	 * COULD_NOT_TELL covers any failure to load or link the native user lookup.
	 */
	protected String checkExistence() {
		try {
			UserFactory uf = UserFactory.getInstance();
			// Depends on domainUser, so validate must check the domain before it calls this
			// method.
			String qualifiedUser = (domainUser) ? domain + "\\" + username : username;
			user = uf.getUser(qualifiedUser);
			if (user == null) {
				return DOES_NOT_EXIST;
			}
		} catch (InstantiationException e) {
			return COULD_NOT_TELL;
		} catch (IllegalAccessException e) {
			return COULD_NOT_TELL;
		} catch (ClassNotFoundException e) {
			return COULD_NOT_TELL;
		} catch (UnsatisfiedLinkError e) {
			return COULD_NOT_TELL;
		} catch (NoClassDefFoundError e) {
			return COULD_NOT_TELL;
		} catch (UserException e) {
			// error code 3: the user does not exist
			if (e.getErrorCode() == 3) {
				return DOES_NOT_EXIST;
			} else {
				return COULD_NOT_TELL;
			}
		}
		return EXISTS;
	}

	private boolean isAlphaNumeric(String username) {
		// One or more word characters or @, # or $; for example "db2admin" passes and "db2-admin"
		// fails on the hyphen.
		return username.matches("(\\w|[@#$])+");
	}

	private boolean endWithDollar(String username) {
		// A "$" is accepted by isAlphaNumeric, so a trailing one needs this separate check.
		if (username.endsWith("$")) {
			return true;
		}

		return false;
	}

	/**
	 * Check to see if user Name starts with one of the words that Windows reserves. For Example:
	 * IBM, SQL and SYS, or with a digit.
	 */
	private boolean isStartsWithSqlIbmSysNum(String st) {
		// Only all-uppercase or all-lowercase prefixes match, so "SYSadm" and "9user" are caught
		// while "Sysadm" is not.
		return (st.startsWith("SQL") || st.startsWith("sql") || st.startsWith("IBM") || st.startsWith("ibm")
				|| st.startsWith("SYS") || st.startsWith("sys") || st.matches("^[0-9].*"));

	}

	private boolean isMatchAdminsGuestsUsersPublicLocal(String st) {
		// Whole-name comparison that ignores case: "Users" matches, "users1" does not.
		return st.equalsIgnoreCase("ADMINS") || st.equalsIgnoreCase("GUESTS") || st.equalsIgnoreCase("USERS")
				|| st.equalsIgnoreCase("PUBLIC") || st.equalsIgnoreCase("LOCAL");
	}

	/**
	 * Runs every check in turn. In GUI mode each failure overwrites VALIDATION_MESSAGE, so the
	 * last failure found is the one shown. In other modes the first failure ends the process.
	 */
	public void validate() {
		String msgKey;
		// Reset so that an account found on an earlier call is not used in the password checks of
		// this call.
		user = null;
		domainUser = false;

		if (domain.length() > 0) {
			// A non-empty domain of more than 14 characters is reported and is not resolved, so
			// domainUser stays false.
			if (domain.length() > 14) {
				Object[] messageArguments;
				messageArguments = new Object[] {};
				displayMessage(Messages.getFormatted("DB2ServicesPanel.domain.toolong", messageArguments));
			} else {
				// a domain that does not resolve to the local host means a domain user
				InetAddress domainInetAddress = null;
				try {
					domainInetAddress = InetAddress.getByName(domain);
					// Compares the resolved address with the local host address; a domain that
					// names this machine is treated as a local account.
					if (!InetAddress.getLocalHost().equals(domainInetAddress)) {
						domainUser = true;
					} else {
						domainUser = false;
					}
				} catch (UnknownHostException e) {
					Object[] messageArguments;
					messageArguments = new Object[] { domain };
					displayMessage(Messages.getFormatted("DB2ServicesPanel.domain.invalid", messageArguments));
				}
			}
		}
		if (username.length() > 0) {
			// A missing local account is not reported here; the password is then checked against
			// the rules for a new account.
			msgKey = checkExistence();

			// If domain user, recommend fully qualified name
			if ((msgKey == DOES_NOT_EXIST) && domainUser) {
				Object[] messageArguments = { domain + "\\" + username };
				displayMessage(Messages.getFormatted(msgKey, messageArguments));
			}
			// If User ID is > 30 char, report it.
			if (username.length() > MAX_NUM_CHAR) {
				// The 30-character limit comes from MAX_NUM_CHAR. The syntax checks below run only
				// when the name is within it, and at most one syntax message is reported, chosen
				// in the order shown.
				Object[] messageArguments = { new Integer(MAX_NUM_CHAR) };
				displayMessage(Messages.getFormatted(USERNAME_TOO_LONG, messageArguments));
			} else {
				if (!isAlphaNumeric(username)) {
					String message = Messages.getFormatted(USERNAME_INVALID_CHAR);
					displayMessage(message);
				} else if (isStartsWithSqlIbmSysNum(username)) {
					String message = Messages.getFormatted(USERNAME_START_RESERVED_WORDS_WIN);
					displayMessage(message);
				} else if (endWithDollar(username)) {
					String message = Messages.getFormatted(USERNAME_ENDWITH_DOLLAR_WIN);
					displayMessage(message);
				} else if (isMatchAdminsGuestsUsersPublicLocal(username)) {
					String message = Messages.getFormatted(USERNAME_RESERVED_WORDS_WIN);
					displayMessage(message);
				}
			}

		} else {
			String message = Messages.getFormatted(USERNAME_EMPTY);
			displayMessage(message);
		}

		// validate password
		if (password.length() > 0) {
			// Case: User id already present

			if (user != null) {
				try {
					// the password of an existing user is not checked for an ESE install
					if (VariableManagerProxy.getInstance().getVar("$COMMAND_LINE_MODE$").indexOf("ESE") == -1) {
						// An existing account is checked only for the right password, not for
						// complexity or length; a UserException during the check is reported in
						// the same way.
						if (!user.hasPassword(password)) {
							String message = Messages.getFormatted(PASSWORD_INVALID_FOR_USER,
									new String[] { user.toString() });
							displayMessage(message);
						}
					}
				} catch (UserException e) {
					String message = Messages.getFormatted(PASSWORD_INVALID_FOR_USER, new String[] { user.toString() });
					displayMessage(message);
				}
			} else {

				// Password complexity checks, not performed on XP
				if (System.getProperty("os.name").indexOf("XP") < 0) {
					// A new account must pass the complexity check on any OS whose name does not
					// contain "XP".
					CheckPwdComplexity objCheckPwdCmplx = new CheckPwdComplexity();
					boolean ok = objCheckPwdCmplx.passwordOK(password);
					if (!ok) {
						String message = Messages.getFormatted("DB2ServicesPanel.passwordComplex");
						displayMessage(message);
					}
				}

				// Length must be 8 to 14. A space is only looked for once the length is in range,
				// so "abc def12" (9 characters) is reported for its space.
				if (password.length() < 8) {
					Object[] messageArguments = { new Integer(8) };
					String message = Messages.getFormatted(PASSWORD_TOO_SHORT, messageArguments);
					displayMessage(message);
				} else if (password.length() > 14) {
					Object[] messageArguments = { new Integer(14) };
					String message = Messages.getFormatted(PASSWORD_TOO_LONG, messageArguments);
					displayMessage(message);
				} else if (password.indexOf(' ') > -1) {
					String message = Messages.getFormatted(PASSWORD_HAS_SPACE);
					displayMessage(message);
				}
			}
		} else {
			String message = Messages.getFormatted(PASSWORD_NOT_VALID);
			displayMessage(message);

		}

		// Always runs, even when the password is empty, so a mismatched confirmation can overwrite
		// an earlier message in GUI mode.
		if (!confPassword.equals(password)) {
			String message = Messages.getFormatted("DB2ServicesPanel.passwordNotMatch");
			displayMessage(message);
		}
	}

	/**
	 * Starts VALIDATION_RESULT at true so that only a failure reported through displayMessage
	 * turns it false.
	 */
	@Install
	public void install() {
		// we'll set this property to false if the passed in user/pass is incorrect.
		VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "true");

		resolveProperties();
		// get the run mode
		runMode = getRunMode();
		// Must follow resolveProperties and getRunMode, because validate reads the fields they
		// set.
		validate();

		DB2ProductRegistry registry = null;
		registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
		db2Copies = registry.getCopies();

		String db2CopyPath = "";
		String dasName = null;
		for (int i = 0; db2Copies != null && i < db2Copies.length; i++) {
			db2CopyPath = db2Copies[i].getInstallLocation();
			// The first copy with a global DB2ADMINSERVER value stops the scan and clears
			// createDAS.
			dasName = DB2Set.getInstance(db2CopyPath).getProperty("DB2ADMINSERVER", DB2Set.PropertyScope.G);
			if (dasName != null) {
				createDAS = false;
				break;
			}
		}

		// Built only on the first call in this JVM; later calls reuse the cached array.
		if (allInstances == null) {
			allInstances = getAllInstances();
		}

		// control ends only when a unique instance name is found
		boolean firstMatch = true;
		// Restarts from index 0 after each rename, so the loop ends only once the name matches no
		// instance, compared without case. For example, with instances DB2 and DB201 and the
		// suffix at 1, the name "DB2" becomes "DB201", then "DB202".
		for (int i = 0; i < allInstances.length;) {
			// if an instance is with the same name is found
			// then modify default instance name with 'xx' appended
			if (name.equalsIgnoreCase(allInstances[i].getName())) {
				// instance number with proper format 'xx'
				String suffix = (INSTANCE_SUFFIX < 10) ? ("0" + INSTANCE_SUFFIX) : String.valueOf(INSTANCE_SUFFIX);

				// on the first match the suffix is appended
				if (firstMatch) {
					// The first match appends the two-digit suffix. Later matches replace the last
					// two digits, which keeps the name at base plus two digits.
					name += suffix;
					firstMatch = false;
				} else {
					// replace the last two characters with incremented instance suffix
					name = name.replaceFirst("\\d\\d$", suffix);
				}

				INSTANCE_SUFFIX++; // increment to use in the next instance
				// iterate from beginning to ensure a unique instance name
				i = 0;
			} else {
				i++;
			}
		}
		// These variables hold the results of install for later steps.
		VariableManagerProxy.getInstance().setVar("DB2SERVICE_CREATEDAS", String.valueOf(createDAS));
		VariableManagerProxy.getInstance().setVar("DB2SERVICE_NAME", name);
	}

	/**
	 * @return the runMode
	 */
	public int getRunMode() {
		// "SWING" is matched without regard to case and "SILENT" only exactly; any other value,
		// including null, selects console mode.
		String runMode = VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$");
		if ("SWING".equalsIgnoreCase(runMode)) {
			return GUI_MODE;
		} else if ("SILENT".equals(runMode)) {
			return SILENT_MODE;
		} else {
			return CONSOLE_MODE;
		}
	}

	/**
	 * @param runMode the runMode to set
	 */
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	/**
	 * In GUI mode the failure is recorded for the panel, and a later call overwrites the message.
	 * In other modes it is logged and the process exits with status 1.
	 */
	protected void displayMessage(String msg) {
		if (GUI_MODE == runMode) {
			VariableManagerProxy.getInstance().setVar("VALIDATION_RESULT", "false");
			VariableManagerProxy.getInstance().setVar("VALIDATION_MESSAGE", msg);
		} else {
			CommonLogger.log(ERR, "Unexpected error: " + msg);
			System.exit(1);
		}
	}
}
