/*
 * Generates a DB2 response file for an Enterprise Server Edition install on Windows. On uninstall,
 * the same file is overwritten with removal lines. performInstall first fills every field from
 * installer variables through resolveProperties. It then writes the header, product, path and type
 * lines and calls private writers for the components, instance, administration server and database
 * sections, all appending to one PrintWriter in a fixed order. Once writing has finished, the
 * canonical path of the file is stored under IA_VAR_ResponseFileName for performUninstall to read
 * back.
 */
package com.ibm.infosphere.install.product.plugin.common.eseResponseFileForWindows;

import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.DB2Set;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.annotation.Uninstall;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.InstallException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class EseResponseFileForWindows extends AbstractPluginAction {
/**
 * performInstall calls resolveProperties before writing anything, so these initial values are
 * replaced by the installer variables before any line reaches the file.
 */
private String product = "ENTERPRISE_SERVER_EDITION";
	
	/**
	 * Built from the initial product when the object is constructed, giving
	 * "ENTERPRISE_SERVER_EDITION.rsp", a relative name until performInstall replaces it with the
	 * canonical path.
	 */
	private String responseFileName = product + ".rsp";
	
	private String installDir = "SQLLIB";
	
	private String installType = "TYPICAL";
	
	private String copyName = "";
	
	private String language = "EN";
	
	/**
	 * Decides in writeInstanceSection whether the instance name is taken from $instanceName$ as is
	 * or looked up in the DB2 copy at selectedCopyLocation.
	 */
	private boolean installESEonClient = false;
	
	private String instanceName = "";
	
	private String instanceUser = "";
	
	private String instanceDomain = "";
	
	private String instancePassword = "";
	
	private String selectedCopyLocation = "";
	
	/**
	 * Gates the DAS_ lines. resolveProperties sets it with Boolean.valueOf, so a missing variable,
	 * or any value other than "true" in any letter case, turns it off despite this default.
	 */
	private boolean creatingDAS = true;
	
	/**
	 * Instance key in the response file, so each instance setting line starts with "DB2.". The
	 * literal "DB2" written as the database instance in writeDBCreationSection points at this same
	 * key.
	 */
	protected final static transient String PREFIX = "DB2";
	
	//the possible components
	private String[] components = {
			"CONFIGURATION_ASSISTANT",
			"CONNECT_SUPPORT",
			"CONTROL_CENTER",
			"DB2_SAMPLE_DATABASE",
			"FIRST_STEPS",
			"LDAP_EXPLOITATION" ,
			"OLE_DB_SUPPORT",
			"REPL_CLIENT",
			"SPATIAL_EXTENDER_CLIENT_SUPPORT",
			"SQLJ_SUPPORT" ,
			"APPLICATION_DEVELOPMENT_TOOLS" ,
			"DOTNET_DATA_PROVIDER",
			"INFORMIX_DATA_SOURCE_SUPPORT",
			"MDAC",
			"ODBC_SUPPORT",
			"WMI_PROVIDER",
			"DB2_UPDATE_SERVICE" ,
			"SATELLITE_SYNCHRONIZATION"
	};
	
	/**
	 * Any exception while resolving, creating or writing is rethrown as InstallException carrying
	 * the cause's text. The response file variable is set only when the whole file was written.
	 */
	@Install
	public void performInstall() throws InstallException {
		
		
		try {
			resolveProperties();
			
			// A relative name resolves against the process working directory.
			File responseFile = new File(responseFileName);
			
			if (!responseFile.exists()){
				File parentDirectory = responseFile.getParentFile();
	            // Parent directories are created only when the file does not exist yet, so that
	            // FileWriter has a directory to write into.
	            if (parentDirectory != null && !parentDirectory.isDirectory())
	                parentDirectory.mkdirs();
	                
	            if (!responseFile.createNewFile());
			}
			// Stored back into the field so that the variable set at the end holds an absolute
			// path rather than the name taken from $responseFileName$.
			responseFileName = responseFile.getCanonicalPath();
			// FileWriter truncates an existing file, so each install rewrites the response file
			// from scratch.
			PrintWriter pw = new PrintWriter( new BufferedWriter( new FileWriter(responseFile) ) );
			pw.println("*** DB2 response file generated at " + new Date().toString() + " ***");
			pw.print("PROD                    =");
			pw.println(product);
			
			pw.print("FILE                    =");
			pw.println(installDir);
			
			pw.print("INSTALL_OPTION                    =");
			pw.println("SINGLE_PARTITION");
			
			pw.println("LIC_AGREEMENT           =ACCEPT");
			
			         
			// A null or blank type leaves the INSTALL_TYPE line out instead of writing an empty
			// value.
			if (installType != null && installType.trim().length() > 0){
			 pw.print("INSTALL_TYPE             =");
			 pw.println(installType);
			}
				
			// Components are listed only when the type is exactly "CUSTOM". The comparison is case
			// sensitive, so "custom" or "TYPICAL" writes no component section.
			if ("CUSTOM".equals(installType)){
				pw.println("** Components section");
			 	pw.println("** ------------------");
			 	writeComponentSection(pw);
			}
			
			pw.print("LANG                     =");
			pw.println(language);
		
			pw.print("DB2_COPY_NAME            =");
			pw.println(copyName);
			
			pw.print("MIGRATE_PRIOR_VERSIONS   = ");
			pw.println("NO");
			//consider adding migrate dbs option	
			
			pw.println("KILL_PROCESSES           =YES");
						
			// The order of these calls is the order of sections in the file: instance, then
			// administration server, then database creation.
			pw.println("** Instance/Node Creation Settings");
			pw.println("** -------------------------------");
			writeInstanceSection(pw);
			
			pw.println("** Administration Server Creation Settings");
			pw.println("** ---------------------------------------");
			writeAdministrationServerSection(pw);
			
			writeDBCreationSection(pw);
			
			// Closing flushes the BufferedWriter; lines still in its buffer reach the file only
			// through this call.
			pw.close();
			
		} catch (Exception e) { 
			// failures while writing the response file stop the install
			throw new InstallException("Could not write the DB2 response file: " + e);
		}
		

		// Runs only after the response file was written completely.
		VariableManagerProxy.getInstance().setLocaleVar( IA_VAR_ResponseFileName , responseFileName);
	}
	
	/**
	 * Writes a database entry only when $DB_RESULT$ equals CREATE_NEW_FOR_NEW_DB. "databas1" ties
	 * the DATABASE line to the databas1.* settings. The instance value "DB2" matches PREFIX, so
	 * the database belongs to the instance written by writeBasicInstanceSection.
	 */
	private void writeDBCreationSection(PrintWriter pw) {
		if("CREATE_NEW_FOR_NEW_DB".equals(VariableManagerProxy.getInstance().getVar("$DB_RESULT$"))) {
			pw.println("DATABASE                 =databas1");
			pw.print("databas1.DATABASE_NAME   =");
			pw.println(VariableManagerProxy.getInstance().getVar("$metaDataPanel.jdbc.dbname$"));
			pw.print("databas1.INSTANCE   =");
			pw.println("DB2");			
			pw.println("DB2.AUTOSTART = YES");
		}
		
	}

	/**
	 * The administration server takes the same user, domain and password as the instance. The
	 * domain line is omitted when the domain is null or empty.
	 */
	private void writeAdministrationServerSection(PrintWriter pw) {
		if (	creatingDAS	){
			
			 pw.print("DAS_USERNAME             =");
			 pw.println(instanceUser);
			 if (instanceDomain != null && instanceDomain.length() > 0){
			 	pw.print("DAS_DOMAIN               =");
			 	pw.println(instanceDomain);
			 }
			 pw.print("DAS_PASSWORD             =");
			 pw.println(instancePassword);
		}
	}

	/**
	 * Writes one COMP line per entry that is neither null nor blank, in array order. The default
	 * 18-entry array yields 18 lines, and a null array set through setComponents yields none.
	 */
	private void writeComponentSection(PrintWriter pw) {
		for (int i =0; components != null && i < components.length; i++){
			if (components[i] != null && components[i].trim().length() > 0){
				pw.print("COMP                     = ");
				pw.println(components[i]);
			}
		}
	}

	/**
	 * In the client case the name is looked up in this order: the global DB2INSTDEF property of
	 * the selected copy, then the last instance listed for that copy, then the value already held.
	 * The chosen name overwrites the instanceName field, so getInstanceName returns it afterwards.
	 */
	private void writeInstanceSection(PrintWriter pw) {
		if ( !installESEonClient) writeBasicInstanceSection(pw, instanceName);
		else if (installESEonClient) {
			
			String db2CopyPath = this.selectedCopyLocation;
			
			String instanceName = DB2Set.getInstance(db2CopyPath).getProperty("DB2INSTDEF",DB2Set.PropertyScope.G);
			
			if (instanceName != null) this.instanceName = instanceName;
			else {
				
				DB2InstanceViper[] selectedCopyInstances = DB2InstanceViper.getInstances(db2CopyPath);
				int instLenght =0;
				if (selectedCopyInstances != null ) instLenght=selectedCopyInstances.length;
				// With instances [A, B, C], instLenght is 3 and index 2 selects C. A null or empty
				// result leaves the field as resolveProperties set it.
				if (instLenght != 0) this.instanceName = selectedCopyInstances[instLenght-1].getName();
			}
			
			writeBasicInstanceSection(pw, this.instanceName);
		}
		
		
	}

	/**
	 * With PREFIX "DB2", lines read like "DB2.NAME =" followed by the passed name. NAME comes from
	 * the parameter, while user, domain and password come from the fields. TYPE is always ESE, and
	 * DOMAIN is written only when the domain is non-empty.
	 */
	private void writeBasicInstanceSection(PrintWriter pw, String instanceName) {
		pw.println("** Instance Creation Settings");
		pw.println("** --------------------------");
		pw.print("INSTANCE                  =");
		  pw.println(PREFIX);
		  pw.print("DEFAULT_INSTANCE          =");
		  pw.println(PREFIX);
		  pw.print(PREFIX);
		  pw.print('.');
		  pw.print("NAME                  =");
		  pw.println(instanceName);
		  pw.print(PREFIX);
		  pw.print('.');
		  pw.print("USERNAME              =");
		  pw.println(instanceUser);            
		  if (instanceDomain != null && instanceDomain.length() > 0)
		  {
		    pw.print(PREFIX);
		    pw.print('.');
		    pw.print("DOMAIN               =");
		    pw.println(instanceDomain);
		  }
		  pw.print(PREFIX);
		  pw.print('.');
		  pw.print("PASSWORD              =");
		  pw.println(instancePassword);
		  pw.print(PREFIX);
		  pw.print('.');
		  pw.print("TYPE                 =");
		  pw.println("ESE");
	}

	/**
	 * Reads the path stored under IA_VAR_ResponseFileName and creates the file if it is missing.
	 * It then overwrites the file with REMOVE_PROD lines: always one for
	 * ENTERPRISE_SERVER_EDITION, plus one for each extra product whose count variable is not "0".
	 * IO failures are printed and not rethrown.
	 */
	@Uninstall
	public void performUninstall() throws InstallException {
		
		String responseFileName = VariableManagerProxy.getInstance().getVar(IA_VAR_ResponseFileName);
		File responseFile = new File(responseFileName);
				
		if (!responseFile.exists()){
			File parentDirectory = responseFile.getParentFile();
            if (parentDirectory != null && !parentDirectory.isDirectory())
                parentDirectory.mkdirs();
                
            try {
				responseFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			responseFileName = responseFile.getCanonicalPath();
		
			// FileWriter truncates the file, so only the REMOVE_PROD lines remain in it.
			PrintWriter pw = new PrintWriter( new BufferedWriter( new FileWriter(responseFile) ) );
			pw.println("REMOVE_PROD = ENTERPRISE_SERVER_EDITION");
			if (!VariableManagerProxy.getInstance().getVar("$REG_QPS_COUNT$").equalsIgnoreCase("0"))
				pw.println("REMOVE_PROD = QUERY_PATROLLER");
			if (!VariableManagerProxy.getInstance().getVar("$REG_RCON_COUNT$").equalsIgnoreCase("0"))
				pw.println("REMOVE_PROD = II_RELATIONAL_WRAPPERS");
		
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
	}

	
	/**
	 * Replaces every field with its installer variable. The two flags become true only when the
	 * variable reads "true", ignoring letter case.
	 */
	protected void resolveProperties() {
		product = getVariableManager().getVar("$product$");
		responseFileName = getVariableManager().getVar("$responseFileName$");
		installDir = getVariableManager().getVar("$installDir$");
		installType = getVariableManager().getVar("$installType$");
		copyName = getVariableManager().getVar("$copyName$");
		language = getVariableManager().getVar("$language$");
		installESEonClient = Boolean.valueOf(getVariableManager().getVar("$installESEonClient$"));     
		instanceName = getVariableManager().getVar("$instanceName$");
		instanceUser = getVariableManager().getVar("$instanceUser$");
		instanceDomain = getVariableManager().getVar("$instanceDomain$");
		instancePassword = getVariableManager().getVar("$instancePassword$");
		selectedCopyLocation = getVariableManager().getVar("$selectedCopyLocation$");
		creatingDAS = Boolean.valueOf(getVariableManager().getVar("$creatingDAS$"));
				
	}
	
	/**
	 * No status message is given for install or uninstall; both methods return null.
	 */
	@Override
	public String getInstallStatusMessage() {
		return null;
	}
	
	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * @return the instance prefix
	 */
	 public static String getPREFIX() {
		 return PREFIX;
	 }
	
	/**
	 * @return the components
	 */
	public String[] getComponents() {
		return components;
	}

	/**
	 * @param components the components to set
	 */
	public void setComponents(String[] components) {
		// writeComponentSection accepts a null array and skips null or blank entries, so either
		// may be set here.
		this.components = components;
	}


	/**
	 * @return the copyName
	 */
	public String getCopyName() {
		return copyName;
	}

	/**
	 * @param copyName the copyName to set
	 */
	public void setCopyName(String copyName) {
		this.copyName = copyName;
	}

	/**
	 * @return the creatingDAS
	 */
	public boolean isCreatingDAS() {
		return creatingDAS;
	}

	/**
	 * @param creatingDAS the creatingDAS to set
	 */
	public void setCreatingDAS(boolean creatingDAS) {
		this.creatingDAS = creatingDAS;
	}

	/**
	 * @return the installDir
	 */
	public String getInstallDir() {
		return installDir;
	}

	/**
	 * @param installDir the installDir to set
	 */
	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	/**
	 * @return the installESEonClient
	 */
	public boolean isInstallESEonClient() {
		return installESEonClient;
	}

	/**
	 * @param installESEonClient the installESEonClient to set
	 */
	public void setInstallESEonClient(boolean installESEonClient) {
		this.installESEonClient = installESEonClient;
	}

	/**
	 * @return the installType
	 */
	public String getInstallType() {
		return installType;
	}

	/**
	 * @param installType the installType to set
	 */
	public void setInstallType(String installType) {
		this.installType = installType;
	}

	/**
	 * @return the instanceDomain
	 */
	public String getInstanceDomain() {
		return instanceDomain;
	}

	/**
	 * @param instanceDomain the instanceDomain to set
	 */
	public void setInstanceDomain(String instanceDomain) {
		this.instanceDomain = instanceDomain;
	}

	/**
	 * @return the instanceName
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * @param instanceName the instanceName to set
	 */
	public void setInstanceName(String instanceName) {
		// In the client case, writeInstanceSection may replace this value with a name found in the
		// selected DB2 copy.
		this.instanceName = instanceName;
	}

	/**
	 * @return the instancePassword
	 */
	public String getInstancePassword() {
		return instancePassword;
	}

	/**
	 * @param instancePassword the instancePassword to set
	 */
	public void setInstancePassword(String instancePassword) {
		this.instancePassword = instancePassword;
	}

	/**
	 * @return the instanceUser
	 */
	public String getInstanceUser() {
		return instanceUser;
	}

	/**
	 * @param instanceUser the instanceUser to set
	 */
	public void setInstanceUser(String instanceUser) {
		this.instanceUser = instanceUser;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the product
	 */
	public String getProduct() {
		return product;
	}

	/**
	 * @param product the product to set
	 */
	public void setProduct(String product) {
		this.product = product;
	}

	/**
	 * @return the responseFileName
	 */
	public String getResponseFileName() {
		return responseFileName;
	}

	/**
	 * @param responseFileName the responseFileName to set
	 */
	public void setResponseFileName(String responseFileName) {
		this.responseFileName = responseFileName;
	}

	/**
	 * @return the selectedCopyLocation
	 */
	public String getSelectedCopyLocation() {
		return selectedCopyLocation;
	}

	/**
	 * @param selectedCopyLocation the selectedCopyLocation to set
	 */
	public void setSelectedCopyLocation(String selectedCopyLocation) {
		this.selectedCopyLocation = selectedCopyLocation;
	}
	
	/**
	 * Variable name under which performInstall stores the canonical response file path and from
	 * which performUninstall reads it back.
	 */
	static final String IA_VAR_ResponseFileName = "$ESEresponseFileName$";
}
