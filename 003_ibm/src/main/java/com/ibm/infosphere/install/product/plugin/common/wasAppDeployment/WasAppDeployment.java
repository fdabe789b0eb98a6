package com.ibm.infosphere.install.product.plugin.common.wasAppDeployment;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PropertiesUtil;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * Deploy the Web Application to WebSphere.Application Server by running wsadmin client
 * script.
 * 
 */
public class WasAppDeployment extends AbstractProductInstallAction
{
	/**
	 * productAbbr is static, so each resolveProperties call overwrites it for every instance.
	 */
	public static String productAbbr = "WAS";
	
	private String wasLocation = "";
	
	private String webAppLocation = "";
	
	private String appName = "";
	
	private String logFile = "";
	
    private String productName = "WebSphere Application Server";
    
    private String productVersion = "";
    
    private String installScript = "";
    
    private String uninstallScript = "";
    
    private String getCellScript = "";
    
    private String serverName = "";
    
    private String contextRoot = "";
    
    private String osName = System.getProperty("os.name");
    
    private static final String win_wsadmin_subfix = "bin\\wsadmin.bat";
    private static final String unix_wsadmin_subfix = "bin/wsadmin.sh";
    
    private PropertiesUtil pUtil = new PropertiesUtil();

    @Override
    protected void resolveProperties()
    {
    	wasLocation = getVariableManager().getVar("$wasLocation$");
    	
    	webAppLocation = getVariableManager().getVar("$webAppLocation$");
    	
    	appName = getVariableManager().getVar("$appName$");
    	
    	logFile = getVariableManager().getVar("$logFile$");
    	
    	productName = getVariableManager().getVar("$productName$");
    	
    	productVersion = getVariableManager().getVar("$productVersion$");
    	
    	productAbbr = getVariableManager().getVar("$productAbbr$");
    	
    	installScript = getVariableManager().getVar("$installScript$");
    	
    	uninstallScript = getVariableManager().getVar("$uninstallScript$");
    	
    	getCellScript = getVariableManager().getVar("$getCellScript$");
    	
    	serverName = getVariableManager().getVar("$serverName$");
    	
    	contextRoot = getVariableManager().getVar("$contextRoot$");
    	
    	// These four values are stored so uninstall can rebuild its command from what install
    	// used. resolveProperties4Uninstall reads them back, and performActionAfterActualUninstall
    	// removes them.
    	String[] keyValuePairs = {
                "WasAppDeployment.wasLocation=" + wasLocation,
                "WasAppDeployment.logFile=" + logFile,
                "WasAppDeployment.uninstallScript=" + uninstallScript,
                "WasAppDeployment.appName=" + appName};
            pUtil.addProperties(keyValuePairs);

	}
    
    @Override
    protected void resolveProperties4Uninstall()
    {
    	wasLocation = pUtil.getProperty("WasAppDeployment.wasLocation");
    	logFile = pUtil.getProperty("WasAppDeployment.logFile");
    	uninstallScript = pUtil.getProperty("WasAppDeployment.uninstallScript");
    	appName = pUtil.getProperty("WasAppDeployment.appName");
    }

	@Override
	protected String[] getCommandForInstall()
	{
		// Arguments after the script file (elements 9 to 12) go to the install script in this
		// order: web app path, application name, server name, context root.
		String[] cmdarray = new String[13];
		
        cmdarray[0] = getWsadmin();
        // With -conntype NONE, wsadmin runs without connecting to a running server.
        cmdarray[1] = "-conntype";
        cmdarray[2] = "NONE";
        cmdarray[3] = "-lang";
        cmdarray[4] = "jython";
        cmdarray[5] = "-tracefile";
        cmdarray[6] = logFile;
        cmdarray[7] = "-f";
        cmdarray[8] = installScript;
        /* escape the backslash in file path for Windows platform */
        cmdarray[9] = webAppLocation.replaceAll("\\\\", "\\\\\\\\");
        cmdarray[10] = appName;
        cmdarray[11] = serverName;
        cmdarray[12] = contextRoot;
		
		return cmdarray;
	}
	
	@Override
	protected String[] getCommandForUninstall()
	{
		// Uninstall passes only the application name to its script.
		String[] cmdarray = new String[10];
		
        cmdarray[0] = getWsadmin();
        cmdarray[1] = "-conntype";
        cmdarray[2] = "NONE";
        cmdarray[3] = "-lang";
        cmdarray[4] = "jython";
        cmdarray[5] = "-tracefile";
        cmdarray[6] = logFile;
        cmdarray[7] = "-f";
        cmdarray[8] = uninstallScript;
        cmdarray[9] = appName;
        
        return cmdarray;
	}
	
	protected String[] getCommandForCell(){
		// The cell script gets no arguments and no trace file. Its stdout is parsed by
		// getCellName.
		String[] cmdarray = new String[5];
		cmdarray[0] = getWsadmin();
        cmdarray[1] = "-conntype";
        cmdarray[2] = "NONE";
        cmdarray[3] = "-f";
        cmdarray[4] = getCellScript;
		return cmdarray;
	}
	
	@Override
	protected void performActionAfterActualInstall() 
	{	
		CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Before exeucting command to get WAS cell name.");
		
		String cellName = getCellName();
		
		// Published as WAS_CELL_NAME. An empty string is stored when the command fails or prints
		// nothing.
		VariableManagerProxy.getInstance().setVar("WAS_CELL_NAME", cellName, "IA");
		
		CommonLogger.log(CommonLogger.LogLevel.INFO, "The WAS cell name obtained is : " + cellName );
		
	}

	@Override
	protected void performActionAfterActualUninstall() 
	{
		String[] keyValuePairs = {
            "WasAppDeployment.wasLocation",
            "WasAppDeployment.logFile",
            "WasAppDeployment.uninstallScript",
            "WasAppDeployment.appName"};
        pUtil.removeProperties(keyValuePairs);
		
	}

	@Override
	protected void performActionBeforeActualInstall() throws InstallException 
	{

	}

	@Override
	protected void performActionBeforeActualUninstall() 
	{

	}

	@Override
	protected String resolveProductName()
	{
		return productName;
	}

	@Override
	protected String resolveProductVersion() 
	{
		return productVersion;
	}

	@Override
	protected String resolveResponseFile() 
	{
		return logFile;
	}

	@Override
	public void verifyInstallation(int exitCode) throws InstallException {
		String message = null;
		String key = "WASAppDeployment.returnCode." + exitCode;
        String[] arguments = new String[] { productName, logFile };
		// Only exit codes 0 and 1 produce a message, looked up under
		// "WASAppDeployment.returnCode.<code>" with the product name and log file as arguments.
		// Other codes are logged as errors and raised as an InstallException.
		switch (exitCode) {
		case 0:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.INFO, message);
			break;
		case 1:
			message = Messages.getFormatted(key, arguments);
			CommonLogger.log(CommonLogger.LogLevel.WARN, message);
			break;
		default:
			message = "The deployment of " + productName + " failed with exit code " + exitCode + ". See " + logFile + " for details.";
			CommonLogger.log(CommonLogger.LogLevel.ERROR, message);
			throw new InstallException(message);
		}
		
	}

	@Override
	protected void verifyUninstallation(int exitCode) throws InstallException {
	}
	
	private String getWsadmin(){
		String CanonicalPath = "";
		File path ;
		// Any os.name containing "windows", in any letter case, selects wsadmin.bat. All other
		// systems use wsadmin.sh.
		if(osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")){
			path = new File(wasLocation, win_wsadmin_subfix);
		}else{
			path = new File(wasLocation, unix_wsadmin_subfix);
		}
		try {
			// On failure the trace is printed and an empty string is returned, so the command's
			// first element is empty.
			CanonicalPath = path.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CanonicalPath;
	}
	
	private String getCellName(){
		String cellName = "";
		try {
			String[] cmdarray = getCommandForCell();
            // Create a File object which represents the working directory for
            // the setup command.
            File setupCmd = new File(cmdarray[0]);
            // Create a Runtime object.
            Runtime runtime = Runtime.getRuntime();
            // Execute the setup command in a separate Process object.
            CommonLogger.log(CommonLogger.LogLevel.INFO, "Executing command :" + getDisplayCommand(cmdarray));
            // The working directory is the directory holding the wsadmin script.
            Process setupProcess = runtime.exec(cmdarray, null, setupCmd.getParentFile());
            // Temporary variable to hold each line of output from processing
            // each line of input.
            String line;
            // Create InputStreams to read from the stdout and stderr streams
            // of the setup process. 
            BufferedInputStream stderrIn = new BufferedInputStream(setupProcess.getErrorStream());
            BufferedInputStream stdoutIn = new BufferedInputStream(setupProcess.getInputStream());
            // Create BufferedReaders to read from the output streams of the 
            // setup process.
            BufferedReader stdout = new BufferedReader(new InputStreamReader(stdoutIn));
            BufferedReader stderr = new BufferedReader(new InputStreamReader(stderrIn));               
            try {
                boolean processActive = true;
                // This loop checks every 200 ms until exitValue stops throwing. Both streams are
                // drained on each pass, so the child is not left waiting on a full output pipe.
                while (processActive) {
                    try {
                        // Check if the process has finished.  If the process has not
                        // finished, this call will cause an exception to be thrown. 
                        int returnValue = setupProcess.exitValue();
                        CommonLogger.log(CommonLogger.LogLevel.INFO, "The scripting client process returned with exit value: " + returnValue);
                        processActive = false;
                    }                      
                    catch (IllegalThreadStateException e) {
                        // The process has not finished yet.
                        // Wait a bit before testing if the process has completed.
                        Thread.sleep(200);
                    }
                    finally {
                        // Read the output of the executed script; the cell name is
                        // taken from the text after the last colon of the last
                        // stdout line. Output on stderr is drained and ignored.
                        while (stdout.ready() && ((line = stdout.readLine()) != null)) {
                        	// Each stdout line overwrites cellName, so only the last line counts.
                        	// Example: "cell:node01Cell" gives "node01Cell". A line without a
                        	// colon is kept whole, because lastIndexOf returns -1.
                        	cellName = line.substring(line.lastIndexOf(":") + 1 ,line.length());
                        }
                        while (stderr.ready() && ((line = stderr.readLine()) != null));
                    }
                } // end while loop
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Close the streams and destroy the process object.
                stdout.close();
                stderr.close();
                // The process is destroyed after a normal exit as well as after a read error.
                setupProcess.destroy(); 
            }
        }
        catch (InterruptedException e) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e) {
            CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
            e.printStackTrace();
        }
		return cellName;
	}
	
    /*
     * @return a conversion of the command arguments to a display-able command
     *         string
     */
    private String getDisplayCommand(String[] cmdarray) {
        // Example: {"a", "-f"} gives "a -f ", with a trailing space.
        StringBuffer displayCommand = new StringBuffer(64);
        for (int i = 0; i < cmdarray.length; i++) {
            displayCommand.append(cmdarray[i]);
            displayCommand.append(' ');
        }
        return displayCommand.toString();
    }
	
	@Override
    public String getInstallStatusMessage()
    {
        return productName;
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return productName;
    }

	@Override
	protected int getEstimatedTimeToInstall() {
		// Install, replace and uninstall all report the same estimate.
		return 1000;
	}

	@Override
	protected int getEstimatedTimeToReplace() {
		return 1000;
	}

	@Override
	protected int getEstimatedTimeToUninstall() {
		return 1000;
	}
	
}
