/*
 * Drives the DB2 copy selection step of the installer. It builds a default new-copy description
 * for the current platform and loads the copies found on the machine from the variable manager. It
 * then gives each copy a status and publishes either the default or the chosen copy back as
 * installer variables. The platform is chosen by File.separatorChar, so Windows and Unix take
 * different defaults, version rules and ownership rules. State is shared through static fields
 * (NEW_COPY, DEFAULT_COPY_NAME, COPY_SUFFIX, helper) and through the DB2SelectionPanel subject.
 * getCopies reads the default copy info that initialize stores on the helper, and initialCopyInfos
 * walks the db2Copies array that getCopies fills.
 */
package com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel;

import com.ibm.infosphere.install.rule.DB2productInstalled;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixDB2Copy;
import com.ibm.infosphere.install.util.WindowsDB2Copy;
import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelCoreTemplate;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;

import java.io.File;
import java.util.Observer;

@SuppressWarnings("restriction")
public class DB2SelectionCorePanel extends ReusePanelCoreTemplate implements
		Observer {

	/**
	 * The component object that represents an un-installed copy of DB2 for
	 * the current platform (Windows or Unix).
	 */
	static transient public DB2Component NEW_COPY = null;

	/**
	 * Default install directory and copy name of a new DB2 copy.
	 */
	static transient public String DEFAULT_DB2_DIR = null;
	/**
	 * Not final: modifyDefaultCopyName renumbers the last two digits of the name on Windows, and
	 * initialize may replace DEFAULT_DB2_DIR for non-admin Unix users.
	 */
	static transient public String DEFAULT_COPY_NAME = null;

	/**
	 * Minimum used by the one-argument isVersionValid: 9.5 with maintenance 0 on Windows or update
	 * 0 on Unix; on Unix that method overwrites its maintenance field with each checked copy's
	 * value.
	 */
	public static final transient SoftwareVersion MINIMUM_SUPPORTED = new SoftwareVersion();

	/**
	 * The copy information.
	 */
	private CopyInfo defaultCopyInfo = new CopyInfo();
	/**
	 * Filled only for bundled instances in checkCopyInfo; the same object is reused and handed to
	 * the helper each time.
	 */
	private CopyInfo chosenCopyInfo = new CopyInfo();

	/**
	 * Set by getCopies from $RETRIEVED_DB2_COPIES$; initialCopyInfos dereferences it, so it stays
	 * null until getCopies has run.
	 */
	protected DB2Component[] db2Copies;

	/**
	 * Values that the panel sets up after the user clicks next.
	 */
	private DB2Component chosenCopy = NEW_COPY;
	/**
	 * While true in the Swing UI, initialize resets chosenCopy to NEW_COPY with fresh defaults.
	 */
	public boolean newCopy = true;

	/**
	 * Set from $User.isAdmin$ in initialize; isPrivilegeCorrect reads the variable itself through
	 * a local of the same name.
	 */
	private static boolean isAdminUser = false;

	/**
	 * To keep track of the latest counter to suffix copy names.
	 */
	private static int COPY_SUFFIX = 2;
	/**
	 * Queried only through checkProductAndVersion.
	 */
	static DB2productInstalled dB2productInstalled = new DB2productInstalled();

	static {
		// check to see if were on windows or unix
		if (File.separatorChar == '\\') {
			// A backslash separator is taken as Windows; the minimum pins maintenance because
			// Windows version checks compare at maintenance depth.
			NEW_COPY = new WindowsDB2Copy();
			MINIMUM_SUPPORTED.setMajor("9");
			MINIMUM_SUPPORTED.setMinor("5");
			
			MINIMUM_SUPPORTED.setMaintenance("0");
			DEFAULT_DB2_DIR = "SQLLIB";
			DEFAULT_COPY_NAME = "ISWCOPY01";
		} else {
			// Unix pins the update field instead, since the maintenance field is copied from each
			// copy at check time.
			NEW_COPY = new UnixDB2Copy();
			MINIMUM_SUPPORTED.setMajor("9");
			MINIMUM_SUPPORTED.setMinor("5");
			MINIMUM_SUPPORTED.setUpdate("0");
			DEFAULT_DB2_DIR = "db2/V9.7";
			DEFAULT_COPY_NAME = "db2/V9.7";
		}
		// Applied once at class load; initialize re-applies the defaults in the Swing UI after it
		// may have changed DEFAULT_DB2_DIR.
		setDefaults(NEW_COPY);
	}

	/**
	 * Populates a DB2Component with defaults
	 * 
	 * @param copy
	 */
	private static void setDefaults(DB2Component copy) {
		copy.setInstallLocation(DEFAULT_DB2_DIR);
		copy.setName(DEFAULT_COPY_NAME);

		SoftwareVersion v9 = new SoftwareVersion();
		v9.setMajor("9");
		v9.setMinor("7");
		v9.setMaintenance("0");
		v9.setFormatted("9.7");
		v9.setUpdate("0");
		copy.setVersion(v9);
		copy.setExisting(false);

		// On Unix the copy must be a UnixDB2Copy, or this cast throws ClassCastException.
		if (File.separatorChar != '\\') {
			((UnixDB2Copy) copy).setFixpack("0");
		}
	}

	/**
	 * Static, so each constructor call replaces it for all instances, and static checks such as
	 * isPrivilegeCorrect report status through the most recently built panel.
	 */
	private static DB2SelectionPanel helper;

	public DB2SelectionCorePanel(DB2SelectionPanel helper) {
		DB2SelectionCorePanel.helper = helper;
	}

	@Override
	public Object[] getCopies() {
		db2Copies = (DB2Component[]) VariableManagerProxy.getInstance()
				.getObjVar("$RETRIEVED_DB2_COPIES$");

		if (File.separatorChar == '\\') {
			String defaultCopyLocation = helper.getDefault_copy_info()
					.getLocation();
			// Windows only: renumber the default name so it does not clash with an existing copy
			// elsewhere, then push the new name into the default info.
			modifyDefaultCopyName(db2Copies, defaultCopyLocation);
			// reset default copy name after changing it
			helper.getDefault_copy_info().setName(DEFAULT_COPY_NAME);
		}

		for (DB2Component db2Copy : db2Copies) {
			String defaultInstallLocation = helper.getDefault_copy_info()
					.getLocation();

			// The first retrieved copy at the default location marks the default copy as existing;
			// later matches are not examined.
			if (compareFilePath(defaultInstallLocation, db2Copy.getInstallLocation())){
				DB2Component defaultCopy = (DB2Component) helper.getDefault_copy_info().getCopy();
				defaultCopy.setExisting(true);
				helper.getDefault_copy_info().setCopy(defaultCopy);
				break;
			}
		}

		return db2Copies;
	}

	@Override
	public void recordResponseFile() {
		String[] variables = { "$DB2_COPY_LOCATION$" };
		String title = "DB2 Selection Panel";
		try {
			// Registers the location variable under the panel title for the response file; a
			// service failure is only printed and the panel carries on.
			ServiceProxy.getInstance().invoke("registerDecoration", variables,
					title);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initialize() {
		// Compared case-insensitively, so any value other than true makes the user non-admin.
		isAdminUser = VariableManagerProxy.getInstance().getVar(
				"$User.isAdmin$").equalsIgnoreCase("true");

		if ("/".equals(File.separator)) {
			// Non-admin Unix users get a default directory resolved by the variable manager
			// instead of the built-in one; isPrivilegeCorrect accepts only <user.home>/sqllib for
			// them.
			DEFAULT_DB2_DIR = (isAdminUser) ? DEFAULT_DB2_DIR
					: VariableManagerProxy.getInstance().getVar(
							"$prop.user.home$$/$sqllib");
		}

		if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$")
				.equalsIgnoreCase("SWING")) {
			// Only in the Swing UI; in other modes chosenCopy keeps whatever it already holds.
			if (newCopy) {
				chosenCopy = NEW_COPY;
				setDefaults(chosenCopy);
			}
		}

		File copyDirectory = new File(chosenCopy.getInstallLocation());

		// if the chosen location is relative, resolve it against the user
		// install directory
		if (!copyDirectory.isAbsolute()) {
			String absoluteInstallLocation = VariableManagerProxy.getInstance()
					.getVar("$USER_INSTALL_DIR$");
			copyDirectory = new File(absoluteInstallLocation,
					chosenCopy.getInstallLocation());
			chosenCopy.setInstallLocation(copyDirectory.getAbsolutePath());
		}
		defaultCopyInfo.setLocation(chosenCopy.getInstallLocation());
		defaultCopyInfo.setName(chosenCopy.getName());
		defaultCopyInfo.setVersion(chosenCopy.getVersion().toString());
		defaultCopyInfo.setCopy(chosenCopy);
		// The helper now holds the default info that getCopies and setDefaultValues read.
		helper.setDefault_copy_info(defaultCopyInfo);
		helper.setNewInstance(true);

		if (VariableManagerProxy.getInstance()
				.getVar("$Platform.isSLES9orRHEL4$").equalsIgnoreCase("true")) {
			// Under this platform flag no new instance is offered; setDefaultValues and the Swing
			// panel apply the same flag.
			helper.setNewInstance(false);
		}
	}

	@Override
	public void setDefaultValues() {
		// Publishes the default copy info; the name goes into both DB2_COPY_NAME and ISW_COPYNAME.
		VariableManagerProxy.getInstance().setVar("DB2_COPY_NAME",
				helper.getDefault_copy_info().getName());
		

		VariableManagerProxy.getInstance().setVar("ISW_COPYNAME",
				helper.getDefault_copy_info().getName());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_LOCATION",
				helper.getDefault_copy_info().getLocation());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
				helper.getDefault_copy_info().getVersion());
		VariableManagerProxy.getInstance().setObjVar("DB2_COPY",
				helper.getDefault_copy_info().getCopy());
		VariableManagerProxy
				.getInstance()
				.setVar(
						"CHOSEN_COPY_EXISTING",
						String.valueOf(((DB2Component) helper.getDefault_copy_info()
								.getCopy()).isExisting()));

		// The platform flag forces the copy to count as existing, whatever getCopies found.
		if (VariableManagerProxy.getInstance()
				.getVar("$Platform.isSLES9orRHEL4$").equalsIgnoreCase("true")) {
			VariableManagerProxy.getInstance().setVar(
					"CHOSEN_COPY_EXISTING", "true");
		}

		VariableManagerProxy.getInstance().setVar(
				"DB2_COPY_VALIDATION_PASSED", "true");
	}

	@Override
	public void initialCopyInfos() {
		// One CopyInfo per retrieved copy, in the same order; an empty array gives an empty list.
		CopyInfo[] copyInfos = new CopyInfo[db2Copies.length];
		int i = 0;
		for (DB2Component copy : db2Copies) {
			copyInfos[i] = new CopyInfo();
			copyInfos[i].setName(copy.getName());
			copyInfos[i].setLocation(copy.getInstallLocation());
			copyInfos[i].setVersion(copy.getVersion().toString());
			copyInfos[i].setCopy(copy);
			i++;
		}
		helper.setCopyInfos(copyInfos);
	}

	@Override
	public boolean checkCopyInfo(Object copy) {
		boolean flag = true;
		DB2Component db2Copy = (DB2Component) copy;

		// Checking if Pack Bundling is currently enabled
		boolean isCurrentInstanceBundled = VariableManagerProxy.getInstance()
				.getVar("$CURRENT_INSTANCE_BUNDLED$").equals("true");

		// A bundled instance skips grading: the bundled copy becomes the chosen info and false is
		// returned; otherwise the passed copy's status is set and true is returned.
		if (isCurrentInstanceBundled) {
			/*
			 * Since we are currently processing a bundled instance of DB2, we
			 * will simply fetch the bundled DB2Component and assign it to the
			 * CopyInfo obj.
			 */

			DB2Component bundledDB2Copy = (DB2Component) VariableManagerProxy
					.getInstance().getObjVar("$BUNDLED_DB2_COPY$");
			setChosenCopyInfo(bundledDB2Copy);
			flag = false;
		} else {
			updateCopyStatus(db2Copy);
		}
		return flag;
	}

	@Override
	public boolean validateNext() {
		// Always passes and records that validation passed.
		VariableManagerProxy.getInstance().setVar("DB2_COPY_VALIDATION_PASSED",
				"true");

		return true;
	}

	@Override
	public void setChosenValues() {
		// Mirrors setDefaultValues but reads the chosen info, without the platform override.
		VariableManagerProxy.getInstance().setVar("DB2_COPY_NAME",
				helper.getChosen_copy_info().getName());
		

		VariableManagerProxy.getInstance().setVar("ISW_COPYNAME",
				helper.getChosen_copy_info().getName());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_LOCATION",
				helper.getChosen_copy_info().getLocation());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
				helper.getChosen_copy_info().getVersion());
		VariableManagerProxy.getInstance().setObjVar("DB2_COPY",
				helper.getChosen_copy_info().getCopy());
		VariableManagerProxy
				.getInstance()
				.setVar(
						"CHOSEN_COPY_EXISTING",
						String.valueOf(((DB2Component) helper.getChosen_copy_info()
								.getCopy()).isExisting()));
		VariableManagerProxy.getInstance().setVar(
				"DB2_COPY_VALIDATION_PASSED", "true");
	}

	public static void modifyDefaultCopyName(DB2Component[] db2Copies,
			String defaultCopyLocation) {
		if (db2Copies.length > 0) {
			for (int i = 0; i < db2Copies.length; i++) {
				String currentCopyLocation = db2Copies[i].getInstallLocation();
				// A clash is a case-insensitive name match at a different location; a copy at the
				// default location itself may share the name.
				if (DEFAULT_COPY_NAME.equalsIgnoreCase(db2Copies[i].getName())
						&& !compareFilePath(defaultCopyLocation,
								currentCopyLocation)) {
					// Example: default ISWCOPY01 and a copy named iswcopy01 elsewhere give
					// ISWCOPY02, with COPY_SUFFIX then 3, and the scan restarts so the new name is
					// checked against every copy; 10 and above are used as they are, and the
					// static counter keeps rising across calls.
					String suffix = COPY_SUFFIX < 10 ? "0" + COPY_SUFFIX
							: String.valueOf(COPY_SUFFIX);

					DEFAULT_COPY_NAME = DEFAULT_COPY_NAME.replaceFirst(
							"\\d\\d$", suffix);

					COPY_SUFFIX++;

					// restart the scan from the first copy
					i = -1;
				}
			}
		}
	}

	/**
	 * Reuses the single chosenCopyInfo object and hands it to the helper as the chosen info.
	 */
	private void setChosenCopyInfo(DB2Component copy) {
		chosenCopyInfo.setName(copy.getName());
		chosenCopyInfo.setLocation(copy.getInstallLocation());
		chosenCopyInfo.setVersion(copy.getVersion().toString());
		chosenCopyInfo.setCopy(copy);
		helper.setChosen_copy_info(chosenCopyInfo);
	}

	private void updateCopyStatus(DB2Component thisCopy) {

		// Checks run in order and the first failure sets the status: version, bundled (has a DWE
		// file), ownership, then feature needs; only a copy passing all of them becomes AVAILABLE.
		if (!isVersionValid(thisCopy)) {
			helper.getCopyInfoByName(thisCopy.getName()).setStatus(
					ReusePanelSubjectTemplate.Status.UNSUPPORTEDCOPY);
			return;
		}
		if (thisCopy.getDweFile() != null) {
			helper.getCopyInfoByName(thisCopy.getName()).setStatus(
					ReusePanelSubjectTemplate.Status.BUNDLEDCOPY);
			return;
		}
		if (!isPrivilegeCorrect(thisCopy)) {
			helper.getCopyInfoByName(thisCopy.getName()).setStatus(
					ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
			return;
		}
		// checkDB2CopyForOtherComponent sets its own status when it fails, so nothing is set here.
		if (!checkDB2CopyForOtherComponent(thisCopy)) {
			return;
		}

		helper.getCopyInfoByName(thisCopy.getName()).setStatus(
				ReusePanelSubjectTemplate.Status.AVAILABLE);
		return;
	}

	/**
	 * Helper method to compare the equality of file paths.
	 * 
	 * @param pathA
	 * @param pathB
	 * @return boolean
	 */
	public static boolean compareFilePath(String pathA, String pathB) {
		File file1 = new File(pathA);
		File file2 = new File(pathB);
		// File.equals compares the abstract paths without canonicalizing, so a relative and an
		// absolute path to the same place differ; case sensitivity follows the platform.
		return file1.equals(file2);
	}

	/**
	 * Helper method to remove the last file separator if exists.
	 * 
	 * @param path
	 * @return String
	 */
	private static String removeTheLastFileSeparator(String path) {
		// Strips one trailing separator, e.g. /opt/db2/ becomes /opt/db2.
		return (path.endsWith(File.separator)) ? path.substring(0,
				path.length() - 1) : path;
	}

	/**
	 * Determines if the specified DB2 copy version is supported by this
	 * application.
	 * 
	 * @param db2Copy
	 *            The copy to check.
	 * 
	 * @return True if the version is supported.
	 */
	public static boolean isVersionValid(DB2Component db2Copy) {
		boolean versionValid = true;
		SoftwareVersion actualVersion = db2Copy.getVersion();

		int comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
		// On Unix the shared minimum takes the copy's maintenance, so maintenance never decides
		// the result and the comparison runs to update depth; Windows compares to maintenance
		// depth. The copy fails only when the minimum is greater.
		if (File.separatorChar == '/') {
			MINIMUM_SUPPORTED.setMaintenance(actualVersion.getMaintenance());
		} else {
			comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_MAINTENANCE;
		}

		if (MINIMUM_SUPPORTED.compareTo(actualVersion, comparisonDepth) > 0) {
			versionValid = false;
		}

		return versionValid;
	}

	/**
	 * Checks if passed in DB2Component is a bundled copy
	 * 
	 * @param db2Copy
	 * @return isCopyBundled boolean
	 */
	public static boolean isDB2CopyBundled(DB2Component db2Copy) {
		boolean isCopyBundled = false;
		// A copy counts as bundled exactly when it has a DWE file, the same test updateCopyStatus
		// uses.
		if (db2Copy.getDweFile() != null) {
			isCopyBundled = true;
		}
		return isCopyBundled;
	}

	/**
	 * Determines if the specified DB2 copy is at least 9.5.200.2 and below
	 * 9.5.300.3.
	 * 
	 * @param db2Copy
	 *            The copy to check.
	 * 
	 * @return True if the version is at least 9.5.200.2 and below 9.5.300.3
	 */
	public static boolean isCurrentVersion952(DB2Component db2Copy) {
		SoftwareVersion version952 = new SoftwareVersion();
		version952.setMajor("9");
		version952.setMinor("5");
		version952.setMaintenance("200");
		version952.setUpdate("2");

		SoftwareVersion version953 = new SoftwareVersion();
		version953.setMajor("9");
		version953.setMinor("5");
		version953.setMaintenance("300");
		version953.setUpdate("3");

		boolean versionValid = true;
		SoftwareVersion actualVersion = db2Copy.getVersion();

		int comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
		if (File.separatorChar == '/') {
			version952.setMaintenance(actualVersion.getMaintenance());
			version953.setMaintenance(actualVersion.getMaintenance());
		} else {
			comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_MAINTENANCE;
		}

		if ((version952.compareTo(actualVersion, comparisonDepth) > 0)
				|| (version953.compareTo(actualVersion, comparisonDepth) <= 0)) {
			versionValid = false;
		}

		return versionValid;
	}

	/**
	 * Determines if the specified DB2 copy is OK privilege-wise for use
	 * 
	 * @param db2Copy
	 *            The copy to check.
	 * 
	 * @return True if the copy privilege is OK
	 */
	public static boolean isPrivilegeCorrect(DB2Component db2Copy) {
		// Reads the admin flag itself rather than the field. On failure, silent mode only logs,
		// other modes set the copy's status to COPYINSTALLEDBYOTHERS, and either way false is
		// returned.
		boolean isAdminUser = VariableManagerProxy.getInstance()
				.getVar("$User.isAdmin$").equalsIgnoreCase("true");
		if (File.separatorChar == '\\') {
			String user = System.getProperty("user.name");

			String osName = System.getProperty("os.name");
			/*
			 * On Windows Vista with a 9.5 FP2 copy, the copy must belong to the
			 * current user.
			 */
			if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Vv][Ii][Ss][Tt][Aa].*") && isCurrentVersion952(db2Copy)) {
				if (!user.equalsIgnoreCase(db2Copy.getUser())) {
					if (isSilentMode()) {
						CommonLogger
								.log(
										CommonLogger.LogLevel.ERROR,
										Messages
												.getFormatted("DB2SelectionPanel.copyInsnstalledByOtherUser"));
					} else {
						helper.getCopyInfoByName(db2Copy.getName())
								.setStatus(
										ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
					}
					return false;
				} else {
					return true;
				}
			}

			/*
			 * If the user is an administrator, the DB2 copy must be owned by
			 * the "Administrator" user; otherwise it must be owned by the
			 * current user.
			 */
			if (isAdminUser
					&& !db2Copy.getUser().equalsIgnoreCase("administrator")) {
				if (isSilentMode()) {
					CommonLogger
							.log(
									CommonLogger.LogLevel.ERROR,
									Messages
											.getFormatted("DB2SelectionPanel.copyInsnstalledByOtherUser"));
				} else {
					helper.getCopyInfoByName(db2Copy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
				}
				return false;
			} else if (!isAdminUser && !user.equalsIgnoreCase(db2Copy.getUser())) {
				if (isSilentMode()) {
					CommonLogger
							.log(
									CommonLogger.LogLevel.ERROR,
									Messages
											.getFormatted("DB2SelectionPanel.copyInsnstalledByOtherUser"));
				} else {
					helper.getCopyInfoByName(db2Copy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
				}
				return false;
			}

		} else {

			// for non root user, only allow to install into
			// <USER_HOME>/sqllib dir.
			String home = System.getProperty("user.home");
			// On Unix admins pass for any location; others pass only for <user.home>/sqllib,
			// compared case-insensitively.
			if (!db2Copy.getInstallLocation()
					.equalsIgnoreCase(home + "/sqllib") && !isAdminUser) {
				if (isSilentMode()) {
					CommonLogger
							.log(
									CommonLogger.LogLevel.ERROR,
									Messages
											.getFormatted("DB2SelectionPanel.invalidCopyInstallLocation"));
				} else {
					helper.getCopyInfoByName(db2Copy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
				}
				return false;
			}

		}
		return true;
	}

	/**
	 * Determines if the specified DB2 copy version is supported by this
	 * application.
	 * 
	 * @param db2Copy
	 *            The copy to check.
	 * 
	 * @return True if the version is supported.
	 */
	public static boolean isVersionValid(DB2Component db2Copy,
			SoftwareVersion supportedVersion) {
		// Requires an exact match rather than a minimum; on Unix it writes the copy's maintenance
		// into the caller's supportedVersion, so the argument is changed.
		boolean versionValid = false;
		SoftwareVersion actualVersion = db2Copy.getVersion();

		int comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
		if (File.separatorChar == '/') {
			supportedVersion.setMaintenance(actualVersion.getMaintenance());
		} else {
			comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_MAINTENANCE;
		}

		if (supportedVersion.compareTo(actualVersion, comparisonDepth) == 0) {
			versionValid = true;
		}

		return versionValid;
	}

	
	public static boolean checkDB2CopyForOtherComponent(DB2Component db2Copy) {
		// Feature codes are found by substring search in the chosen feature list; if none of QPS,
		// QPC or RCON is present, any copy passes.
		String CHOSEN_INSTALL_FEATURE_LIST = VariableManagerProxy
				.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$");
		String productName = VariableManagerProxy.getInstance().getVar(
				"$PRODUCT_NAME$");
		String QPSfeature = "QPS";
		String QPCfeature = "QPC";
		String IFSfeature = "RCON";

		// if selected IFS || QP feature, we need check the ESE version
		if (CHOSEN_INSTALL_FEATURE_LIST.indexOf(QPSfeature) != -1
				|| CHOSEN_INSTALL_FEATURE_LIST.indexOf(QPCfeature) != -1
				|| CHOSEN_INSTALL_FEATURE_LIST.indexOf(IFSfeature) != -1) {
			SoftwareVersion neededVersion = new SoftwareVersion();
			neededVersion.setMajor("9");
			neededVersion.setMinor("7");
			neededVersion.setMaintenance("0");
			neededVersion.setUpdate("0");
			StringBuffer features = new StringBuffer();

			// check db2 copy version

			if (!isVersionValid(db2Copy, neededVersion)) {
				if (CHOSEN_INSTALL_FEATURE_LIST.indexOf(QPSfeature) != -1) {
					features.append(Messages
							.getFormatted("InstallBundle.9e6bc782b298.bundleName"));
				}

				if (CHOSEN_INSTALL_FEATURE_LIST.indexOf(IFSfeature) != -1) {
					if (features.toString().length() > 0)
						features.append(",");
					features.append(Messages
							.getFormatted("InstallBundle.e6c5ad57b118.bundleName"));
				}

				if (CHOSEN_INSTALL_FEATURE_LIST.indexOf(QPCfeature) != -1) {
					if (features.toString().length() > 0)
						features.append(",");
					features.append(Messages
							.getFormatted("InstallBundle.9e6cd596b298.bundleName"));
				}

				if (features.toString().length() > 0) {
					// Silent mode only logs. Otherwise the copy's info gets a status and a message
					// built from the feature names, the needed version three times and the product
					// name. Any version mismatch returns false.
					if (isSilentMode()) {
						CommonLogger.log(CommonLogger.LogLevel.ERROR,
								"ESE Version " + neededVersion.toString()
										+ " is not selected, for QP"+" or IFS is selected, the installer will exit");
						return false;
					}
					helper.getCopyInfoByName(db2Copy.getName())
							.setStatus(
									ReusePanelSubjectTemplate.Status.CUSTOMUNSUPPORTEDCOPY);

					helper.getCopyInfoByName(db2Copy.getName())
							.setStatusMsg(
									Messages.getFormatted(
											"DB2Selection.CUSTOMUNSUPPORTEDCOPY",
											new String[] {
													features.toString(),
													neededVersion.toString(),
													neededVersion.toString(),
													neededVersion.toString(),
													productName,
													features.toString() }));

					return false;
				}
				return false;
			}

		}
		return true;
	}

	private static boolean checkProductAndVersion(int operator,
			String productName, SoftwareVersion version, DB2Component db2Copy) {
		return dB2productInstalled.isProductInstalled(db2Copy, operator,
				version, productName);
	}

	/**
	 * True when $INSTALLER_UI$ is SILENT, in any case.
	 */
	private static boolean isSilentMode() {
		return VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$")
				.equalsIgnoreCase("SILENT");
	}

}
