package com.ibm.infosphere.install.wizard.plugin.selectInstallPackagePanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import javax.swing.table.AbstractTableModel;

/**
 * Rows are package group name and install directory. Row 0 holds the proposed new group, and any
 * other rows are blank.
 */
class MyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/*
	 * Default values
	 */
	String[] columnNames = {Messages.getFormatted("SelectInstallPackagePanel.pkgGrpNameLbl"), 
							Messages.getFormatted("SelectInstallPackagePanel.installDirLabel")};
	Object[][] data = initializeArray();
	static int count = 0;
	
	/*
	 * Initialization of the package group name and installation directory fields based on the input/previous inputs.
	 * Set the package group name field as default and installation dir field to user install directory.
	 */
	public static Object[][] initializeArray() {
		Object[][] data;
		String[] installedPkgs;
		int rws=0;
		// $EXISTING_PKGS$ is a comma-separated list read as name/directory pairs, which gives
		// length/2 rows.
		if(VariableManagerProxy.getInstance().getVar("$EXISTING_PKGS$").equalsIgnoreCase(""))
		{
			data = new Object[1][2];
		}
		else
		{
			installedPkgs =VariableManagerProxy.getInstance().getVar("$EXISTING_PKGS$").split(",");
			/*
			 * Count the number of installed packages that match the default
			 * package group name, and log if the user install directory
			 * is already one of the installed entries.
			 */
			for(int i=0; i < installedPkgs.length; i++){
				// The pattern is the default name, then optional underscores, then anything. So
				// every entry that starts with the default name is counted.
				if (installedPkgs[i].matches(Messages.getFormatted("SelectInstallPackagePanel.default")+"_*.*")){
					count ++ ;
				}
				else if (installedPkgs[i].equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$"))){
					CommonLogger.log(CommonLogger.LogLevel.INFO, "Modification install...");
				}
			}
			/* Creating 2D data table having value of installed package group name and installation dir in the same row 
			* having no elements but the default one.
			*/			
			data= new Object[installedPkgs.length/2][2];
			// This starts at 1 because row 0 is filled in after the branch.
			for (rws = 1; rws < (installedPkgs.length/2); rws++) {
				for (int col = 0; col < 2; col++) {
					data[rws][col] = "";
				}
			}
		}
		/* 
		 * PackageGroupName appended with _<count> in case of there are other packageGroup with Installer called Default_count.
		 */
		if (count == 0)	{	
			data[0][0] = Messages.getFormatted("SelectInstallPackagePanel.default");
			VariableManagerProxy.getInstance().setVar("COUNT", "");
		} else {		
			// With two matching entries, the name gets the suffix "_2" and COUNT becomes "_2".
			// With none, COUNT is empty.
			data[0][0] = Messages.getFormatted("SelectInstallPackagePanel.default") +"_"+ count;
			VariableManagerProxy.getInstance().setVar("COUNT", "_"+ count);
		}
		/*
		 * Setting the Installation Dir as the user selected install dir.
		 */
		data[0][1] = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
		// count is static, so it is reset here to keep the next call from adding to this total.
		count = 0;
		return data;
	}

	
	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.length;
	}

		public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	
	public String getColumnName(int col) {
		return columnNames[col];
	}

	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
		fireTableCellUpdated(row, col);

	}
}
