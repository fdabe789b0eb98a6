/*
 * Finds the DB2 copies installed on this machine, builds a default new copy, decides for each
 * existing copy whether it can be reused, and stores the outcome as installer variables. On
 * Windows the copies come from one registry. On Unix, the version 8 and version 9 registries are
 * merged, and any copy holding the DOCE product is dropped. State is shared with the helper panel
 * through CopyInfo objects for the default copy, the chosen copy and the per-copy list. Calls
 * depend on order: initialize before getCopies, getCopies before initialCopyInfos, and
 * initialCopyInfos before checkCopyInfo, since each reads what the one before it stored.
 */
package com.ibm.infosphere.install.wizard.plugin.db2SelectionPanel;

import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.DB2RegistryFactory;
import com.ibm.infosphere.install.util.UnixDB2Copy;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.UnixDB2V8ProductRegistry;
import com.ibm.infosphere.install.util.WindowsDB2Copy;
import com.ibm.infosphere.install.util.WindowsDB2ProductRegistry;
import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelCoreTemplate;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Observer;

/**
 * Core logic of the panel that lets the user choose a DB2 copy, either an
 * existing one or a new one.
 */
public class DB2SelectionCorePanel extends ReusePanelCoreTemplate implements
		Observer
{
	
	/**
	 * Shared template for a new copy, built per platform in the static block. chosen_copy starts
	 * as this same object, so any edit made through chosen_copy changes it too.
	 */
	public static transient DB2Component NEW_COPY;
	
	public static transient String DEFAULT_DB2_DIR;
	
	public static transient String DEFAULT_COPY_NAME;

	/**
	 * Lowest accepted copy version, 9.5. On Unix, updateCopyStatus overwrites its maintenance part
	 * on each call, so that change lasts beyond the call.
	 */
	public static final transient SoftwareVersion MINIMUM_SUPPORTED = new SoftwareVersion();

	private CopyInfo default_copy_info = new CopyInfo();

	private CopyInfo chosen_copy_info = new CopyInfo();

	protected DB2Component[] db2Copies;

	protected DB2Component[] db2v8Copies;

	protected DB2Component[] db2v9Copies;

	private DB2Component chosen_copy = NEW_COPY;

	/**
	 * When this is true and the installer UI is SWING, initialize resets chosen_copy to NEW_COPY
	 * with the default values.
	 */
	public boolean newCopy = true;

	/**
	 * Set from the service in initialize, and stays false if that call fails.
	 */
	private boolean isAdminUser = false;
	
	/**
	 * Static counter for the next default-name suffix. Starting at 2, the first clash yields 02,
	 * and the count carries across instances.
	 */
	private static int COPY_SUFFIX = 2;

	/**
	 * Picks the platform from the path separator, where a backslash means Windows. Windows gets a
	 * named copy under a relative SQLLIB folder; Unix gets a relative db2/V9.5 folder that serves
	 * as both location and name.
	 */
	static
	{
		if (File.separatorChar == '\\')
		{
			NEW_COPY = new WindowsDB2Copy();
			
			MINIMUM_SUPPORTED.setMajor("9");
			MINIMUM_SUPPORTED.setMinor("5");
			MINIMUM_SUPPORTED.setFormatted("0");
			
			DEFAULT_DB2_DIR = "SQLLIB";
			
			DEFAULT_COPY_NAME = "DSWCOPY01";
		}
		else
		{
			NEW_COPY = new UnixDB2Copy();

			MINIMUM_SUPPORTED.setMajor("9");
			MINIMUM_SUPPORTED.setMinor("5");
			MINIMUM_SUPPORTED.setUpdate("0");

			DEFAULT_DB2_DIR = "db2/V9.5";
			
			DEFAULT_COPY_NAME = "db2/V9.5";
		}
		setDefaults(NEW_COPY);
	}

	/**
	 * Resets a copy to the default location and name with version 9.5. The Unix cast holds because
	 * the static block builds a UnixDB2Copy whenever the separator is not a backslash.
	 */
	private static void setDefaults(final DB2Component copy)
	{
		copy.setInstallLocation(DEFAULT_DB2_DIR);
		copy.setName(DEFAULT_COPY_NAME);
		SoftwareVersion v9 = new SoftwareVersion();
		v9.setMajor("9");
		v9.setMinor("5");
		v9.setMaintenance("100");
		v9.setFormatted("9.5");
		v9.setUpdate("2");
		copy.setVersion(v9);
		if (File.separatorChar != '\\')
		{
			((UnixDB2Copy) copy).setFixpack("2");
		}

	}

	private DB2SelectionPanel helper;

	public DB2SelectionCorePanel(final DB2SelectionPanel helper)
	{
		this.helper = helper;
	}

	/**
	 * get all the existing DB2 copies.
	 */
	public Object[] getCopies()
	{

		// On Windows, the default copy name is adjusted against the found copies before the
		// default-location match below.
		if (File.separatorChar == '\\')
		{
			db2Copies = getWindowsCopies();
			modifyDefaultCopyName();
		}
		else
		{
			db2Copies = getUnixCopies();
		}
		// If an installed copy sits at the default location, ignoring one trailing separator, the
		// default copy is flagged as existing. Only the first match counts.
		for (DB2Component db2Copy : db2Copies)
		{
			String defaultInstallLocation = helper.getDefault_copy_info().getLocation();
			if (this.compareFilePath(defaultInstallLocation, db2Copy.getInstallLocation()))
			{
				DB2Component defaultCopy = (DB2Component) helper.getDefault_copy_info().getCopy();
				defaultCopy.setExisting(true);
				helper.getDefault_copy_info().setCopy(defaultCopy);
				break;
			}
		}
		return db2Copies;
	}

	// Record the selections.
	public void recordResponseFile()
	{

		String[] variables = new String[] {"$DB2_COPY_NAME$",
				"$DB2_COPY_LOCATION$", "$DB2_COPY_VERSION$"};

		String title = "DB2 Selection Panel";

		try
		{
			// A failure to register is printed and ignored, so the panel still proceeds.
			ServiceProxy.getInstance().invoke("registerDecoration", (Object) variables,
					(Object) title);

		}
		catch (ServiceException e)
		{

			e.printStackTrace();
		}

	}

	public void initialize()
	{
		// check user privilege
		try
		{
			isAdminUser = (Boolean) ServiceProxy.getInstance().invoke("isCurrentUserAdmin");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// On Unix, a non-admin user's default directory is replaced by one read from the variable
		// manager. The field is static, so later setDefaults calls use the new value too.
		if ("/".equals(File.separator))
		{
			DEFAULT_DB2_DIR = isAdminUser ? DEFAULT_DB2_DIR
					: (String) VariableManagerProxy.getInstance().getObjVar(
							"$prop.user.home$$/$sqllib");
		}

		// Only the Swing UI resets chosen_copy here; otherwise it keeps its current location and
		// name.
		if (VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$").equalsIgnoreCase("SWING"))
		{
			if (newCopy)
			{
				chosen_copy = NEW_COPY;

				setDefaults(chosen_copy);
			}
		}

		File copyDirectory = new File(chosen_copy.getInstallLocation());
		// A relative location is resolved against the install directory and written back into the
		// copy, e.g. db2/V9.5 under /opt/app becomes /opt/app/db2/V9.5.
		if (!copyDirectory.isAbsolute())
		{
			String absoluteInstallLocation = VariableManagerProxy.getInstance().getVar(
					"$USER_INSTALL_DIR$");
			copyDirectory = new File(absoluteInstallLocation, chosen_copy.getInstallLocation());
			chosen_copy.setInstallLocation(copyDirectory.getAbsolutePath());
		}

		// The default CopyInfo is published to the helper, which getCopies and setDefaultValues
		// read later.
		default_copy_info.setLocation(chosen_copy.getInstallLocation());
		default_copy_info.setName(chosen_copy.getName());
		default_copy_info.setVersion(chosen_copy.getVersion().toString());
		default_copy_info.setCopy(chosen_copy);
		helper.setDefault_copy_info(default_copy_info);
		helper.setNewInstance(true);
	}

	/**
	 * Writes the default copy under the same four variable names that setChosenValues uses, so
	 * whichever of the two runs last decides the stored values.
	 */
	public void setDefaultValues()
	{
		VariableManagerProxy.getInstance().setVar("DB2_COPY_NAME",
				helper.getDefault_copy_info().getName());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_LOCATION",
				helper.getDefault_copy_info().getLocation());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
				helper.getDefault_copy_info().getVersion());
		VariableManagerProxy.getInstance().setObjVar("DB2_COPY",
				helper.getDefault_copy_info().getCopy());

	}

	public void initialCopyInfos()
	{
		// Needs getCopies to have filled db2Copies. Builds one CopyInfo per copy in the same
		// order, and updateCopyStatus later looks these up by name.
		CopyInfo[] copyInfos = new CopyInfo[db2Copies.length];
		int i = 0;
		for (DB2Component copy : db2Copies)
		{
			copyInfos[i] = new CopyInfo();
			copyInfos[i].setName(copy.getName());
			copyInfos[i].setLocation(copy.getInstallLocation());
			copyInfos[i].setVersion(copy.getVersion().toString());
			copyInfos[i].setCopy(copy);
			i++;
		}
		helper.setCopyInfos(copyInfos);
	}

	public boolean checkCopyInfo(final Object copy)
	{
		// Returns false for a copy judged bundled with the current one; otherwise the copy's
		// status is computed and true is returned.
		DB2Component db2Copy = (DB2Component) copy;

		if (isBundledWithCurrentCopy(db2Copy))
		{
			return false;
		}

		updateCopyStatus(db2Copy);
		return true;
	}

	public boolean validateNext()
	{
		return true;
	}

	public void setChosenValues()
	{
		VariableManagerProxy.getInstance().setVar("DB2_COPY_NAME",
				helper.getChosen_copy_info().getName());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_LOCATION",
				helper.getChosen_copy_info().getLocation());
		VariableManagerProxy.getInstance().setVar("DB2_COPY_VERSION",
				helper.getChosen_copy_info().getVersion());
		VariableManagerProxy.getInstance().setObjVar("DB2_COPY",
				helper.getChosen_copy_info().getCopy());
	}

	private DB2Component[] getWindowsCopies()
	{
		DB2Component[] copies = null;

		DB2ProductRegistry registry = null;

		try
		{
			registry = DB2RegistryFactory.<WindowsDB2ProductRegistry> getDB2Registry(WindowsDB2ProductRegistry.class);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

		// A registry that could not be loaded yields an empty array rather than null.
		copies = (registry == null) ? new DB2Component[0] : registry.getCopies();

		return copies;
	}


	/**
	 * Merges the version 8 copies and then the version 9 copies, leaving out any copy whose
	 * product list contains DOCE. A registry that fails to load contributes nothing.
	 */
	private DB2Component[] getUnixCopies()
	{
		ArrayList<DB2Component> allCopies = new ArrayList<DB2Component>();
		// get copies for v8
		DB2ProductRegistry registry8 = null;
		try
		{
			registry8 = DB2RegistryFactory.<UnixDB2V8ProductRegistry> getDB2Registry(UnixDB2V8ProductRegistry.class);
		}
		catch (Exception e1)
		{
			
			e1.printStackTrace();
		}

		
		// The empty array also keeps the loop below from calling getProducts on a null registry.
		db2v8Copies = (registry8 == null) ? new DB2Component[0] : registry8.getCopies();

		for (DB2Component v8copy : db2v8Copies)
		{
			boolean doceFind = false;
			DB2Component[] products = registry8.getProducts(v8copy);
			for (DB2Component product : products)
			{
				if(DB2ProductRegistry.DOCE.equals(product.getName())){
					doceFind = true;
					break;
				}
			}
			if(!doceFind){
				allCopies.add(v8copy);
			}

		}
		
		// get copies for v9
		DB2ProductRegistry registry9 = null;
		try
		{
			registry9 = DB2RegistryFactory.<UnixDB2ProductRegistry> getDB2Registry(UnixDB2ProductRegistry.class);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
		}

	
		db2v9Copies = (registry9 == null) ? new DB2Component[0] : registry9.getCopies();

		for (DB2Component v9copy : db2v9Copies)
		{
			boolean doceFind = false;
			DB2Component[] products = registry9.getProducts(v9copy);
			for (DB2Component product : products)
			{
				if(DB2ProductRegistry.DOCE.equals(product.getName())){
					doceFind = true;
					break;
				}
			}
			if(!doceFind){
				allCopies.add(v9copy);
			}

		}

		DB2Component[] component = new DB2Component[allCopies.size()]; 
		return allCopies.toArray(component);
	}
	
	// Bumps the two-digit suffix of the default copy name until no other copy uses it.
	private void modifyDefaultCopyName() {
		if (db2Copies.length > 0) {
			int i = 0;
			while (i < db2Copies.length) {
				String currentCopyLocation = db2Copies[i].getInstallLocation();
				String defaultCopyLocation = helper.getDefault_copy_info().getLocation();
				// A clash is a copy with the same name, ignoring case, at a different location.
				// For example, if DSWCOPY01 is taken elsewhere, the name becomes DSWCOPY02,
				// COPY_SUFFIX moves to 3, and the scan restarts from the first copy because the
				// new name may clash with an earlier one.
				if (DEFAULT_COPY_NAME.equalsIgnoreCase(db2Copies[i].getName())
						&& !compareFilePath(defaultCopyLocation, currentCopyLocation)) {
					String suffix = COPY_SUFFIX < 10 ? "0" + COPY_SUFFIX : String.valueOf(COPY_SUFFIX);
					DEFAULT_COPY_NAME = DEFAULT_COPY_NAME.replaceFirst("\\d\\d$", suffix);
					COPY_SUFFIX ++;
					i = 0;
					helper.getDefault_copy_info().setName(DEFAULT_COPY_NAME);
					continue;
				}
				i++;
			}
		}
	}
	
	private boolean isBundledWithCurrentCopy(final DB2Component copy)
	{
		boolean isBundled = false;

		return isBundled;

	}

	/**
	 * Fills the chosen CopyInfo from a copy and hands it to the helper, which setChosenValues
	 * reads.
	 */
	private void setChosenCopyInfo(final DB2Component copy)
	{
		chosen_copy_info.setName(copy.getName());
		chosen_copy_info.setLocation(copy.getInstallLocation());
		chosen_copy_info.setVersion(copy.getVersion().toString());
		chosen_copy_info.setCopy(copy);

		helper.setChosen_copy_info(chosen_copy_info);
	}

	/**
	 * Checks run in order, and the first failure sets the status and returns: version first, then
	 * ownership, otherwise AVAILABLE. A copy with no version skips the version check.
	 */
	private void updateCopyStatus(final DB2Component thisCopy)
	{
		if (thisCopy.getVersion() != null)
		{
			SoftwareVersion actualVersion = thisCopy.getVersion();
			int comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
			// On Unix the maintenance level of the copy itself is accepted
			if (File.separatorChar == '/')
			{
				MINIMUM_SUPPORTED.setMaintenance(actualVersion.getMaintenance());
			}
			else
			{
				comparisonDepth = SoftwareVersion.COMPARISON_DEPTH_MAINTENANCE;
			}
			
			// A positive result means the minimum is higher, so a 9.1 copy checked against 9.5 is
			// marked UNSUPPORTEDCOPY. Unix compares to update depth and Windows to maintenance
			// depth.
			if (MINIMUM_SUPPORTED.compareTo(actualVersion, comparisonDepth) > 0)
			{
				helper.getCopyInfoByName(thisCopy.getName()).setStatus(ReusePanelSubjectTemplate.Status.UNSUPPORTEDCOPY);
				return;
			}
		}

		if (File.separatorChar == '\\')
		{
			String user = System.getProperty("user.name");
			String osName = System.getProperty("os.name");
			// When the OS name contains windows followed by vista, in any letter case, the copy
			// must belong to the current user whatever the admin flag says.
			if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*[Vv][Ii][Ss][Tt][Aa].*"))
			{
				if (!user.equalsIgnoreCase(thisCopy.getUser()))
				{
					helper.getCopyInfoByName(thisCopy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
					return;
				}
			}
			else
			{
				// On other Windows versions, an admin may reuse only copies owned by
				// administrator, and a non-admin only their own copies.
				if (isAdminUser && !thisCopy.getUser().equalsIgnoreCase("administrator"))
				{
					helper.getCopyInfoByName(thisCopy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
					return;
				}

				if (!isAdminUser && !user.equalsIgnoreCase(thisCopy.getUser()))
				{
					helper.getCopyInfoByName(thisCopy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
					return;
				}
			}
		}
		else
		{
			// for non-admin user, conditions should be met as follows:
			// 1. it is in $home/sqllib
			String home = System.getProperty("user.home");
			// For example, with home /home/u, a copy at /home/u/sqllib passes for any user, while
			// a copy elsewhere passes only for an admin. The match ignores case.
			if (!thisCopy.getInstallLocation().equalsIgnoreCase(home + "/sqllib"))
			{
				if (!isAdminUser)
				{
					// the copy is not owned by this user
					helper.getCopyInfoByName(thisCopy.getName()).setStatus(
							ReusePanelSubjectTemplate.Status.COPYINSTALLEDBYOTHERS);
					return;
				}
			}

		}

		helper.getCopyInfoByName(thisCopy.getName()).setStatus(ReusePanelSubjectTemplate.Status.AVAILABLE);

	}

	/**
	 * Strips one trailing separator from each path, then compares them exactly and with case, so
	 * C:\SQLLIB\ equals C:\SQLLIB but not c:\sqllib.
	 */
	private boolean compareFilePath(String path1, String path2)
	{
		path1 = removeTheLastFileSeparator(path1);
		path2 = removeTheLastFileSeparator(path2);
		return path1.equals(path2);
	}

	private String removeTheLastFileSeparator(String path)
	{
		path = (path.endsWith(File.separator)) ? path.substring(0, path.length() - 1) : path;
		return path;
	}
}
