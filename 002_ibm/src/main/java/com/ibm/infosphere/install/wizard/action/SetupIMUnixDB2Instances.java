package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.EnhancedExecuteTargetFile;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Executes the Intelligent Miner setup script as each IBM DB2 instance
 * owner, after checking the results of the preceding configuration scripts.
 */
public class SetupIMUnixDB2Instances extends EnhancedExecuteTargetFile {

	static String fileSep = File.separator;
	private int INST = 1;
	private int UNINST = 2;
	private String[] instList;

	public SetupIMUnixDB2Instances() {
		super();
	}

	@Override
	public void install(InstallerProxy proxy) throws InstallException {

		// check return code of previous action - 
		// catch exit value from ExecuteTargetFile
		getScriptExecStatus("bin");
		getScriptExecStatus("lib64");
		getScriptExecStatus("function");

		// This runs only after all three status checks pass, because any check with stderr output
		// throws first and no instance is touched.
		initInstArray();
		
		for (int i = 0; i < instList.length; i++) {
			
			CommonLogger.log(CommonLogger.LogLevel.INFO, "Set up Intelligent Miner with " + instList[i]);
			
			// The base action runs whichever command was set last, so the command must be replaced
			// before every super.install call, giving one run per instance.
			super.setCmdToExec(populateCmdArray(INST, instList[i]));

			super.install(proxy);
		}
	}

	@Override
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		// nothing to do on uninstall
	}
	
	private String[] populateCmdArray(int optType , String instance) {
		
		String db2Bin = VariableManagerProxy.getInstance()
				.getVar("$DB2_COPY_LOCATION$") + fileSep + "bin";
		
		// Builds "su - <instance> -c <db2Bin>/idminstfunc", so the script runs in the instance
		// owner's login environment. With an optType other than INST or UNINST, element 4 stays
		// null.
		String[] cmdArray = new String[5];
		cmdArray[0] = "su";
		cmdArray[1] = "-";
		cmdArray[2] = instance;
		cmdArray[3] = "-c";
		if (optType == INST) {
			cmdArray[4] = db2Bin + fileSep + "idminstfunc";
		} else if (optType == UNINST) {
			cmdArray[4] = db2Bin + fileSep + "idmuninstfunc";
		}
		
		return cmdArray;
	}
	
	/*
	 * Get the output message from (1) stderr and (2) return code of the shell 
	 * script that is used to install or uninstall Intelligent Miner. 
	 */
	private void getScriptExecStatus(String dir) throws InstallException {
		String error = "";
		String exitCode = "";
		
		// Names are matched ignoring case. Any other dir leaves error empty, so only an empty
		// return code is logged.
		if (dir.equalsIgnoreCase("bin")) {
			error = VariableManagerProxy.getInstance().getVar("$CONFIG_BIN_STDERR$");
			exitCode = VariableManagerProxy.getInstance().getVar("$CONFIG_BIN_EXITCODE$");
		} else if (dir.equalsIgnoreCase("lib64")) {
			error = VariableManagerProxy.getInstance().getVar("$CONFIG_LIB64_STDERR$");
			exitCode = VariableManagerProxy.getInstance().getVar("$CONFIG_LIB64_EXITCODE$");
		} else if (dir.equalsIgnoreCase("function")) {
			error = VariableManagerProxy.getInstance().getVar("$CONFIG_FUNCTION_STDERR$");
			exitCode = VariableManagerProxy.getInstance().getVar("$CONFIG_FUNCTION_EXITCODE$");
		}
		
		// Only stderr output decides failure. A non-zero exit code with empty stderr is logged at
		// INFO and setup goes on.
		if (!error.isEmpty()) {
			CommonLogger.log(CommonLogger.LogLevel.ERROR, error);
			throw new FatalInstallException(error);
		} else  {
			CommonLogger.log(CommonLogger.LogLevel.INFO, "Intelligent Miner " + dir
					+ " configuration " + "return code: " + exitCode);
		}
	}

	/**
	 * Fill "instList" from the comma-separated installer variable
	 * $DB2_INSTANCE_LIST$.
	 */
	private void initInstArray() {
		
		instList = new String[10];
		for (int i = 0; i < instList.length; i++) {
			instList[i] = "";
		}
        
        // The split result replaces the array, so its length is the number of comma-separated
        // entries. Entries are not trimmed ("a, b" gives " b"), and an empty variable gives one
        // empty entry.
        instList = VariableManagerProxy.getInstance()
                .getVar("$DB2_INSTANCE_LIST$").split(",");
	}
}
