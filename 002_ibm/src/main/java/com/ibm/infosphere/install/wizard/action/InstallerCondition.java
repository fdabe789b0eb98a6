package com.ibm.infosphere.install.wizard.action;

/**
 * The interface defines whether a panel should be skipped or not in installation and uninstallerWizard.
 * 
 *
 */
public interface InstallerCondition
{
	/**
	 * For some corresponding panel, if the installWizard should skip it; if the method installCondition
	 * return true, then display the corresponding panel.
	 * 
	 * @return whether the installWizard should run a certain logic or not.
	 */
	public boolean installCondition();
	
	/**
	 * For some corresponding panel, if the uninstallWizard should skip it; if the method uninstallCondition
	 * return true, then display the corresponding panel.
	 * 
	 * @return whether the uninstallWizard should run a certain logic or not.
	 */
	public boolean uninstallCondition();
}
