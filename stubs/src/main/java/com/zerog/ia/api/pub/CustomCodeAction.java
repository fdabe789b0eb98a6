/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the base of a custom code action.
 * The host calls install during installation and uninstall during uninstallation.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

	protected InstallerProxy installerProxy;

	protected UninstallerProxy uninstallerProxy;

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	/** Text the host shows while the action installs. */
	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();

	/** Time the action expects to take, in the host's progress units; none by default. */
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		return 0;
	}

	public long getEstimatedTimeToUninstall(UninstallerProxy up) {
		return 0;
	}

	public void setInstallerProxy(InstallerProxy ip) {
		installerProxy = ip;
	}

	public void setUninstallerProxy(UninstallerProxy up) {
		uninstallerProxy = up;
	}
}
