/*
 * Checks the database connection details held by a MetaDataPanel before the wizard moves on, then
 * publishes them as installer variables. okToContinue builds a DB from the panel's map. Unless
 * $PASS_DBCHECKING$ is "true", it runs doSyntaxCheck, which ends with validatePassword, and then a
 * live connection test for non-embedded types. Each check stops at its first failure and shows one
 * error through the panel's displayMessage. Only when the checks pass, or are bypassed, are the
 * driver, URL, vendor, name and user written to metaDataPanel.jdbc.* variables.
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

public class MetaDataCorePanel implements CorePanel, Observer,
		CommonLogger.ILogLevel {
	private MetaDataPanel helper;

	public MetaDataCorePanel(MetaDataPanel helper) {
		this.helper = helper;
	}

	public boolean initial() {
		return true;
	}

	@RunInSilent
	public boolean okToContinue() {
		// The DB is built before the bypass test, so the variables below are filled even when
		// checking is skipped. toMap's DBTYPE.valueOf throws here if the stored type is null or is
		// not a constant name.
		DB db = new DB(helper.toMap());
		// Any value other than a case-insensitive "true", null included, runs the checks.
		if (!"true".equalsIgnoreCase(VariableManagerProxy.getInstance()
				.getVar("$PASS_DBCHECKING$"))) {

			if (!doSyntaxCheck()) {
				return false;
			}

			// Only external servers are contacted; an embedded type skips the connection test.
			if (!DB.DBTYPE.EMBEDDED.equals(DB.DBTYPE.valueOf(helper.getDatabaseType()))) {
				if (false == db.testConnection()) {
					helper.displayMessage(
							ERR,
							VariableManagerProxy.getInstance().getVar(
									Messages.getFormatted("VALIDATION_TITLE")),
							"MetaDataPanel.connectErr", null);
					return false;
				}
			}
		}

		VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.driver",
				db.getDriverName());
		VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.dburl",
				db.getConnectionURL());
		VariableManagerProxy.getInstance().setVar(
				"metaDataPanel.jdbc.dbvendor", db.getDBType());
		VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.dbname",
				db.getDBName());
		VariableManagerProxy.getInstance().setVar("metaDataPanel.jdbc.user",
				db.getUser());
		VariableManagerProxy.getInstance().setVar("MetaData.EncryptionFlag",
				"true");
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public void update(Observable arg0, Object arg1) {
	}

	public void recordResponseFile() {

	}

	/**
	 * Fields are checked in a fixed order: host, port, database name, user, then password. The
	 * first failure shows its message and returns false. An embedded type passes with no field
	 * checks at all.
	 */
	public boolean doSyntaxCheck() {
		String local = helper.getDatabaseType();
		if (DB.DBTYPE.EMBEDDED.equals(DB.DBTYPE.valueOf(local))) {
			return true;
		}

		// A 13-character database name fails with "dbname.too.long" and 12 as the message
		// argument; a 12-character name passes.
		int maxNumOfChars_db = 12;
		if ((helper.getHost() == null) || (helper.getHost().length() == 0)) {
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"hostname.not.valid", null);
			return false;
		}

		if ((helper.getPort() == null) || (helper.getPort().length() == 0)) {
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"port.not_number", null);
			return false;
		} else {
			try {
				// This only proves the text parses as an int, with no range check: "70000" passes,
				// while "99999999999" overflows and fails.
				Integer.parseInt(helper.getPort());
			} catch (NumberFormatException formatEx) {
				helper.displayMessage(ERR,
						VariableManagerProxy.getInstance().getVar(
								Messages.getFormatted("VALIDATION_TITLE")),
						"port.not_number", null);
				return false;
			}
		}

		if ((helper.getDatabaseName() == null)
				|| (helper.getDatabaseName().length() == 0)) {
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"dbname.not.valid", null);
			return false;
		} else if (helper.getDatabaseName().length() > maxNumOfChars_db) {
			Integer[] messageArguments = new Integer[] { Integer
					.valueOf(maxNumOfChars_db) };
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"dbname.too.long", messageArguments);
			return false;
		}

		if ((helper.getUser() == null) || (helper.getUser().length() == 0)) {
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"user.empty", null);
			return false;
		}

		if (!(validatePassword())) {
			return false;
		}

		return true;
	}

	/**
	 * Rejects a null or empty password and any password containing a space character; other
	 * whitespace such as a tab is not tested.
	 */
	public boolean validatePassword() {
		if ((helper.getPassword() == null)
				|| (helper.getPassword().length() == 0)) {
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"password.not.valid", null);
			return false;
		} else if (helper.getPassword().indexOf(" ") > -1) {
			helper.displayMessage(ERR,
					VariableManagerProxy.getInstance().getVar(
							Messages.getFormatted("VALIDATION_TITLE")),
					"password.has.space", null);
			return false;
		}

		return true;
	}
}
