package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2AdministrationServerViper;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2InstanceUnixImpl;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.io.IOException;

/**
 * DB2SetupForUnixAction handles the installation and uninstallation of DB2 on UNIX
 */
public class DB2SetupForUnixAction extends DB2SetupInstallAction {

    /** The product abbreviation */
    public static String productAbbr = "CLIENT";

    /**
     * The path of the DB2 installer
     */
    private String db2InstallerPath = "";

    /**
     * The target location where the product will get installed 
     */
    public String db2InstallationLocation = "";
    
    /**
     * The path of response file which stores the parameters of the install/uninstall
     */
    private String responseFile= "";

    /**
     * The path of response file which stores the parameters for removing DB2 from UNIX
     */
    private String removeResponseFile= "";
    //The constant value of "$removeResponseFile$"
    private static final String IA_VAR_removeResponseFile = "$removeResponseFile$";

    /**
     * The path of log file which records the log messages of DB2 installation
     */
    private String logFile= "";

    /**
     * The name of the product to be installed
     */
    private String productName= "";
    
    /**
     * The version of the product to be installed
     */
    private String productVersion= "";
    
    /**
     * Whether should drop the DB2 instances at uninstallation. 
     */
    boolean dropInstancesAtUninstall = true;
    
    /**
     * Whether should drop the DB2 Administration Server at uninstallation. 
     */
    boolean dropDASAtUninstall = false;
    
    /**
     * Estimated time required to install this component. 
     * 
     */
    private int estimatedTimeToInstall = 0;

    /**
     * Estimated time required to uninstall this component. 
     * 
     */
    private int estimatedTimeToUninstall = 0;

    /** Holds value of property dB2ProductName. */
    private String dB2ProductName = "";
    /**
     * Getter for property dB2ProductName.
     * @return Value of property dB2ProductName.
     *
     */
    @Override
    public String getDB2ProductName() {
        return this.dB2ProductName;
    }
    
    /**
     * Setter for property dB2ProductName.
     * @param productName New value of property dB2ProductName.
     *
     */
    @Override
    public void setDB2ProductName(String productName) {
        this.dB2ProductName = productName;
    }

    /**
     * A method to detect the pre-installed installer
     * @return always null
     */
    @Override
    public String detectInstaller(){
        // Always null, so no pre-installed DB2 installer is ever reported.
        return null;
    }

    /**
     * A method to detect the pre-installed uninstaller
     * @return String of the path to pre-installed uninstaller
     */
    @Override
    public String detectUninstaller(){    	
        File uninstaller = null;
        //reload the locale variables to ensure the value is handled correctly
        VariableManagerProxy.getInstance().readLocaleVars();
        // Reads the location saved by resolveProperties at install time, which is why the locale
        // variables are reloaded first.
        db2InstallationLocation = VariableManagerProxy.getInstance().getVar("$db2InstallationLocation$");
        String db2UninstallerPath = null;
        if (db2InstallationLocation != null){
            // The uninstaller is expected at <location>/install/db2_deinstall. If it is missing,
            // or the location is null, this returns null.
            uninstaller = new File(db2InstallationLocation, "install/db2_deinstall");
            if (uninstaller.exists()) {
                db2UninstallerPath = uninstaller.getAbsolutePath();
            }
        }        
        return db2UninstallerPath;
    }    
    
    /**
     * Reads the install properties and stores those needed for uninstallation as locale variables
     */
    @Override
    protected void resolveProperties() {
        this.db2InstallerPath = this.getVariableManager().getVar("$db2InstallerPath$");
        this.db2InstallationLocation = this.getVariableManager().getVar("$db2InstallationLocation$");
        this.responseFile = this.getVariableManager().getVar("$responseFile$");
        this.removeResponseFile = this.getVariableManager().getVar(IA_VAR_removeResponseFile);
        this.logFile = this.getVariableManager().getVar("$logFile$");
        this.productName = this.getVariableManager().getVar("$productName$");
        this.productVersion = this.getVariableManager().getVar("$productVersion$");
        // productAbbr is static, so this assignment changes the value for every instance of the
        // class.
        this.productAbbr = this.getVariableManager().getVar("$productAbbr$");
        // Any value other than "true" in any case, including null, gives false.
        this.dropInstancesAtUninstall = Boolean.parseBoolean(this.getVariableManager().getVar("$dropInstancesAtUninstall$"));
        this.dropDASAtUninstall = Boolean.parseBoolean(this.getVariableManager().getVar("$dropDASAtUninstall$"));
        // These four locale variables are the ones resolveProperties4Uninstall reads back. The
        // keys used here and there must stay in step.
        VariableManagerProxy.getInstance().setLocaleVar("db2InstallationLocation", db2InstallationLocation);
        VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_removeResponseFile, this.removeResponseFile);
        VariableManagerProxy.getInstance().setLocaleVar("dropInstancesAtUninstall", this.dropInstancesAtUninstall+"");
        VariableManagerProxy.getInstance().setLocaleVar("dropDASAtUninstall", this.dropDASAtUninstall+"");
    }

    /**
     * Reads the properties needed for uninstallation from the locale variables
     */
    @Override
    protected void resolveProperties4Uninstall() {
        // Locale variables are reloaded before the getVar calls below so the values saved at
        // install time are visible.
        VariableManagerProxy.getInstance().readLocaleVars();
        this.db2InstallationLocation = VariableManagerProxy.getInstance().getVar("$db2InstallationLocation$");
        this.removeResponseFile = VariableManagerProxy.getInstance().getVar(IA_VAR_removeResponseFile);
        this.dropInstancesAtUninstall = Boolean.parseBoolean(VariableManagerProxy.getInstance().getVar("$dropInstancesAtUninstall$"));
        this.dropDASAtUninstall = Boolean.parseBoolean(VariableManagerProxy.getInstance().getVar("$dropDASAtUninstall$"));
    }
    
    /**
     * Builds the command line of the installer to install the product
     */
    @Override
    protected String[] getCommandForInstall() {
        // Example: {"<installer>", "-r", "<response file>", "-l", "<log file>", "-f", "sysreq"}.
        // "-f sysreq" is always passed.
        String[] cmdarray = new String[] {this.db2InstallerPath, 
                                                    "-r",
                                                    this.responseFile,
                                                    "-l",
                                                    this.logFile,
                                                    "-f", 
                                                    "sysreq"};
        return cmdarray;
    }

    /**
     * Builds the command line of the uninstaller; non-admin users get the "-a" option
     */
    @Override
    protected String[] getCommandForUninstall() {
        File uninstaller = null;
        String db2UninstallerPath = "";
        // If the location is null, the program path stays "" and the command starts with an empty
        // program name.
        if (db2InstallationLocation != null){
            uninstaller = new File(db2InstallationLocation, "install/db2_deinstall");
            db2UninstallerPath = uninstaller.getAbsolutePath();
        }
        
        // $User.isAdmin$ must be non-null here. Only "true", in any case, counts as admin.
        boolean isAdminUser = VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true");
        
        String[] cmdarray = null; 
        // Admins uninstall with the remove response file. Everyone else gets only "-a".
        if (isAdminUser){
        	cmdarray = new String[] {db2UninstallerPath, 
                    "-r",
                    this.removeResponseFile};
        }else{
        	cmdarray = new String[] {db2UninstallerPath, 
                    "-a"};
        }
                
        return cmdarray;
    }

    @Override
    protected void performActionAfterActualInstall() {
        
    }

    @Override
    protected void performActionAfterActualUninstall() {
        
    }

    @Override
    protected void performActionBeforeActualInstall() throws InstallException {
    }

    /**
     * There might be some db2 instances created when this product is installed
     * so it's necessary to drop the db2 instances before performing uninstalling
     * DB2.
     */    
    @Override
    protected void performActionBeforeActualUninstall() throws InstallException {
        try { 
            // Only InterruptedException and IOException are turned into FatalInstallException
            // below. Runtime exceptions pass through unchanged.
            boolean isAdminUser = VariableManagerProxy.getInstance().getVar("$User.isAdmin$").equalsIgnoreCase("true");
        	
            // Instances are dropped only when the flag is set and the user is an admin.
            if (dropInstancesAtUninstall && isAdminUser){
	            CommonLogger.log(INFO, Messages.getFormatted("DB2Instance.list", 
	                            new String[]{db2InstallationLocation}));
	            DB2InstanceViper[] instances = DB2InstanceViper.getInstances(db2InstallationLocation);
	            if (instances != null){
	                CommonLogger.log(INFO, Messages.getFormatted("DB2Instance.count", 
	                                new String[]{String.valueOf(instances.length)}));
	                
	                // Each instance is stopped before it is dropped. Return codes are only logged,
	                // so a failed stop does not prevent the drop.
	                for (int i=0; i<instances.length; i++){
	                    DB2InstanceViper instance = instances[i];
	                    CommonLogger.log(INFO, Messages.getFormatted("DB2Instance.stopping", 
	                                    new String[]{instance.getName()}));
	                    int returnCode = instance.stop();
	                    CommonLogger.log(INFO, Messages.getFormatted("ProcessUtil.returned", 
	                                    new String[]{String.valueOf(returnCode)}));
	                    
	                    CommonLogger.log(INFO, Messages.getFormatted("DB2Instance.dropping", 
	                                    new String[]{instance.getName()}));
	                    // Assumes every instance returned here is a DB2InstanceUnixImpl. Any other
	                    // type throws ClassCastException.
	                    CommonLogger.log(INFO, Messages.getFormatted("ProcessUtil.executing", 
	                                    new String[]{String.valueOf(((DB2InstanceUnixImpl)instance).DB2IDROP)}));
	                    returnCode = instance.drop();
	                    CommonLogger.log(INFO, Messages.getFormatted("ProcessUtil.returned", 
	                                    new String[]{String.valueOf(returnCode)}));
	                }
	            }
            }
            
            // When the flag is false, the DAS is never touched. When it is true, the flag is
            // cleared below and recomputed from the registry.
            if (!dropDASAtUninstall){
                return;                                
            }
            //will drop DAS only if this is the only copy with ESE installed
            dropDASAtUninstall = false;
            
            //check if current install is the only install that installed ESE
            
            String ESELocation = "";
            UnixDB2ProductRegistry db2Registry = UnixDB2ProductRegistry.getInstance();
            // Counts ESE products across all registered copies. ESELocation keeps the location of
            // the last match.
            int multipleDB2ESENum = 0; 
            DB2Component[] copies = db2Registry.getCopies();
            for (int i=0; i<copies.length; i++){
            	DB2Component[] products = db2Registry.getProducts(copies[i]);
            	
            	for(int j=0; j<products.length; j++){
            		if(DB2ProductRegistry.ESE.equals(products[j].getName())){
            			multipleDB2ESENum++;
            			ESELocation = copies[i].getInstallLocation();
            		}
            	}
            }
            
            // The DAS is dropped only if exactly one ESE exists and it is in this copy. With two
            // ESE copies the count is 2, so the DAS is kept. The location comparison ignores case.
            if(multipleDB2ESENum == 1 && db2InstallationLocation.equalsIgnoreCase(ESELocation)){
            	dropDASAtUninstall = true;
            }
            
            if (dropDASAtUninstall){
	            DB2AdministrationServerViper das = DB2AdministrationServerViper.getInstance(db2InstallationLocation);
	            if (das != null){
	                CommonLogger.log(INFO, Messages.getFormatted("DB2DAS.stopping", 
	                                new String[]{das.getUserName()}));
	                // The DAS is stopped before it is dropped. Return codes are only logged.
	                int returnCode = das.stop();
	                CommonLogger.log(INFO, Messages.getFormatted("ProcessUtil.returned", 
	                                new String[]{String.valueOf(returnCode)}));
	                
	                CommonLogger.log(INFO, Messages.getFormatted("DB2DAS.dropping", 
	                                new String[]{das.getUserName()}));
	                returnCode = das.drop();
	                CommonLogger.log(INFO, Messages.getFormatted("ProcessUtil.returned", 
	                                new String[]{String.valueOf(returnCode)}));
	            }
            }
        } catch (InterruptedException e) {
            CommonLogger.log(ERR, e.getMessage());
            e.printStackTrace();
            // Aborts the uninstall, keeping only the exception message.
            throw new FatalInstallException(e.getMessage());
        } catch (IOException e) {
            CommonLogger.log(ERR, e.getMessage());
            e.printStackTrace();
            throw new FatalInstallException(e.getMessage());
        }
        
    }

    /**
     * Resolve the name of the product to be installed
     * @return product name of the product to be installed
     */    
    @Override
    protected String resolveProductName() {
        return this.productName; 
    }
    
    /**
     * Resolve the version of the product to be installed
     * @return version of the product to be installed
     */
    @Override
    protected String resolveProductVersion() {
        return this.productVersion;
    }
    
    /**
     * Resolve the response file used for the installation
     * @return path of the response file
     */    
    @Override
    protected String resolveResponseFile() {
        return this.responseFile;
    }

    /**
     * When the install command is completed, we continue with sanity checks, 
     * some of which is verifying the installation results.
     * @param exitCode
     * @throws InstallException
     */            
    @Override
    public void verifyInstallation(int exitCode) throws InstallException{
        String message = null;
        // Example: exit code 17 gives the key "DB2SetupForUNIX.errorCode.17".
        String key = "DB2SetupForUNIX" + ".errorCode." + exitCode;
        switch(exitCode) {
          case 1:
          case 16:
          case 17:
          case 18:
          case 20:
          case 21:
          case 22:
              // These codes are only warnings when the log file exists. Without it, message 300 is
              // logged with the original code and the install fails.
              if (new File(this.logFile).exists()){
              message = Messages.getFormatted(key, new String[]{String.valueOf(exitCode)});
              CommonLogger.log(WARN, message);
              }else{
                  key = "DB2SetupForUNIX" + ".errorCode." + "300";
                  String[] arguments = new String[]{String.valueOf(exitCode)};
                  message = Messages.getFormatted(key, arguments);
                  CommonLogger.log(ERR, message);
                  throw new FatalInstallException(message);
              }  
              break;
          case 3:
          case 5:
          case 10:
          case 13:
          case 19:
          case 66:
          case 67:
          case 74:
          case 76:
          case 82:
          case 86:
          case 87:
          case 96:
          case 97:
          case 102:
          case 103:
          case 143:
              // Unlike the other branches, this message comes from the variable manager rather
              // than from Messages.
              message= getVariableManager().getValue(key);
              
              CommonLogger.log(ERR, message);
              throw new FatalInstallException(message);


          // Zero logs an info message. Any code not listed falls out of the switch silently and is
          // treated as success.
          case 0:
              message= Messages.getFormatted(key);
              CommonLogger.log(INFO, message);
              break;
              
        }
    }

    /**
     * No checks are performed after the uninstall command is completed.
     * @param exitCode
     * @throws InstallException
     */      
    @Override
    protected void verifyUninstallation(int exitCode) throws InstallException{ 
    }

    /**
     * Returns the status message that this action will show when it is running during the installation
     */
    @Override
    public String getInstallStatusMessage() {
        // Stays empty until resolveProperties has set productName.
        return productName;
    }
    
    /**
     * Returns the status message that this action will show when it is running during the uninstallation process.
     */
    @Override
    public String getUninstallStatusMessage() {
        return productName;
    }
    
    @Override
    protected int getEstimatedTimeToInstall() {
    	return 9600;
    }

    @Override
    protected int getEstimatedTimeToReplace() {
    	// Replacing is estimated at the same value as installing.
    	return 9600;
	}

    
    @Override
    protected int getEstimatedTimeToUninstall() {
    	return 4400;
    }
    
}
