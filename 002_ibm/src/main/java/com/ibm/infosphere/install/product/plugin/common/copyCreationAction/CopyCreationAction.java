/*
 * Records each installed copy in the system Preferences tree under com/ibm/dsw/install, with one
 * child node per copy name that holds a "path" key set to the install directory. Install first
 * prunes stale copy nodes, once per action instance, through cleanUp. It then writes the node for
 * the $copyName$ variable and flushes it. Uninstall removes the node named by $ISW_COPYNAME$ and
 * drops the parent node once no children remain.
 */
package com.ibm.infosphere.install.product.plugin.common.copyCreationAction;

import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * create a copy with the name specified by installer variable. Then create
 * registry entries based on the name and the installation location with this
 * format: HKEY_LOCAL_MACHINE\SOFTWARE\JavaSoft\Prefs\com\ibm\dsw\install\<copyName>
 * also update all registry entries with corrupt installation locations
 */
public class CopyCreationAction extends AbstractPluginAction {

	/**
	 * Overwritten by the $copyName$ variable on every install, so the default holds only until
	 * then.
	 */
	private String copyName = "ISWCOPY01"; // default copy name
	/**
	 * Guards cleanUp so pruning runs at most once per instance, even if performInstall is called
	 * again.
	 */
	private boolean initialized = false;

	public static final String NODE_NAME = "com/ibm/dsw/install"; 

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}
	
	/**
	 * Removes a copy node when it has no "path" key or its path no longer exists on disk; for
	 * example, a node whose path names a deleted directory is dropped. If that empties the parent,
	 * the parent goes too. Failures are only printed, and the finally block flushes whatever node
	 * was obtained so the removals reach the backing store.
	 */
	public void cleanUp() {
		Preferences prefs = null;
		try {
			if (Preferences.systemRoot().nodeExists(NODE_NAME)) {
				prefs = Preferences.systemRoot().node(NODE_NAME);
				String[] copyNames = prefs.childrenNames();

				for (String cpName : copyNames) { // check for each copy name,
													// if its path is missing or
													// no longer exists, delete it
					if (prefs.nodeExists(cpName)) {
						String path = prefs.node(cpName).get(
								"path",
								null);
						if (path != null) {
							File pathDir = new File(path);
							if (!pathDir.exists()) {
								prefs.node(cpName).removeNode();
							}
						} else {
							prefs.node(cpName).removeNode();
						}
					}
				}
				if (prefs.childrenNames().length == 0) {
					prefs.removeNode();
				}
	
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		} finally {
			if (prefs != null) {
				try {
					prefs.flush();
				} catch (BackingStoreException e) {
				}
			}	
		}
	}

	@Uninstall
	public void performUninstall() throws InstallException {
		String copyName = VariableManagerProxy.getInstance().getVar(
				"$ISW_COPYNAME$");
		final String[] nodes = { copyName };
		for (String node : nodes) {
			Preferences prefs = Preferences.systemRoot().node(NODE_NAME)
					.node(node);
			try {
				prefs.removeNode();
				// Checked after the removal, so the shared parent node is dropped only when this
				// was the last registered copy.
				if (Preferences.systemRoot().node(NODE_NAME).childrenNames().length == 0) {
					Preferences.systemRoot().node(NODE_NAME).removeNode();
				}
				prefs.flush();
			} catch (BackingStoreException e) {
				// A backing store failure aborts the uninstall as fatal rather than leaving it
				// half done silently.
				throw new FatalInstallException(e.getMessage());
			}

		}
	}

	@Install
	public void performInstall() throws InstallException {
		if(!this.initialized ) {
			cleanUp();
			this.initialized = true;
		}
		

		copyName = getVariableManager().getVar(
				"$copyName$");

		Preferences prefs = Preferences.systemRoot().node(NODE_NAME)
				.node(copyName);

		try {

			String destination = getVariableManager().getVar(
					"$USER_INSTALL_DIR$");

			// Running install again for the same copy name overwrites the existing path value.
			prefs.put("path", destination);

			prefs.flush();

		} catch (BackingStoreException e) {
			throw new FatalInstallException(e.getMessage());
		}

	}

}
