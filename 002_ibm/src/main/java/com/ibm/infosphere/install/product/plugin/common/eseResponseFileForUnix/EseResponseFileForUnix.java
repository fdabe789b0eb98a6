/*
 * Writes a DB2 server response file of NAME =VALUE lines on install, and overwrites it with
 * product-removal lines on uninstall. performInstall first calls resolveProperties, which loads
 * every option field from installer variables. It then writes the header, product, archive path,
 * license, install type, components for CUSTOM, language, an instance block picked by dasExist and
 * instanceOption, and a database block picked by $DB_RESULT$. After a successful write the
 * canonical path goes into $ESEresponseFileName$, which performUninstall reads to find the file.
 * The component list is static and is chosen once per JVM from the operating system name.
 */
package com.ibm.infosphere.install.product.plugin.common.eseResponseFileForUnix;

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

/**
 * This class creates the response file to install DB2 Server Products
 */
public class EseResponseFileForUnix extends AbstractPluginAction {
    /**
     * The responseFileName initializer below reads this value, so this field must stay declared
     * first; with the default it yields ENTERPRISE_SERVER_EDITION.rsp. Like the other option
     * fields, it is replaced by resolveProperties before anything is written.
     */
    private String product = "ENTERPRISE_SERVER_EDITION";

    /**
     * The ESE response file name to be generated.
     */
    private String responseFileName = product + ".rsp";

    /**
     * The full path of the DB2 ESE product archive file
     */
    private String file = "";

    /** DB2 installation type. defaults to TYPICAL */
    private String installType = "TYPICAL";

    /** the installation language. */
    private String language = "EN";

    /** instance name */
    private String instanceName = "";

    /** instance home directory */
    private String instanceHome = "";

    /** instance group name */
    private String instanceGroup = "";

    /** instance owner password */
    private String instancePass = "";

    /** fenced user name */
    private String fenceName = "";

    /** fenced user home directory */
    private String fenceHome = "";

    /** fenced group name */
    private String fenceGroup = "";

    /** fenced user password */
    private String fencePass = "";

    /** DAS user name */
    private String dasName = "";

    /** DAS home directory */
    private String dasHome = "";

    /** DAS group name */
    private String dasGroup = "";

    /** DAS user password */
    private String dasPass = "";

    /** flag to say if a DAS already exist on the machine. TRUE or FALSE */
    private String dasExist = "";
    
    /**
     * Selects the block that writeInstanceSection writes. It is compared without regard to case
     * against NO_VALUE, CONFIG_INSTANCE and NO_INSTANCE, and any other value writes no instance or
     * DAS lines at all.
     */
    private String instanceOption = "";
    
    /**
     * Written as the instance NAME in place of instanceName, and only in the two CONFIG_INSTANCE
     * branches.
     */
    private String updateInstanceName = "";

    /** Standard db2 instance name */
    protected static final transient String PREFIX = "db2inst1";
    
    /**
     * Static, so one list is shared by every object, and setComponents on any instance changes it
     * for all of them. It stays null when os.name matches none of the patterns below, and
     * writeComponentSection then writes no COMP lines.
     */
    private static String[] components = null;

    /** Installer variable holding the path of the generated response file */
    static final String IA_VAR_ResponseFileName = "$ESEresponseFileName$";

    static {
        // Each pattern uses a bracket class per letter, which makes the match case-insensitive;
        // Linux is tested first, then AIX, then names containing sun, then HP-UX.
        String osName = System.getProperty("os.name");
        if (osName.matches(".*[Ll][Ii][Nn][Uu][Xx].*")) {
            String architecture = System.getProperty("os.arch").toLowerCase();
            // On s390x, Linux gets the same seven entries as the other Unix systems, without
            // CONTROL_CENTER; every other Linux architecture gets all eight.
            if (!architecture.equalsIgnoreCase("s390x")) {
                components = new String[]{"CONTROL_CENTER", "DB2_DATA_SOURCE_SUPPORT", 
                        "DB2_SAMPLE_DATABASE", "FIRST_STEPS","INSTANCE_SETUP_SUPPORT",
                        "LDAP_EXPLOITATION","INFORMIX_DATA_SOURCE_SUPPORT","DB2_UPDATE_SERVICE"};
            } else {
                components = new String[]{"DB2_DATA_SOURCE_SUPPORT", 
                        "DB2_SAMPLE_DATABASE", "FIRST_STEPS","INSTANCE_SETUP_SUPPORT",
                        "LDAP_EXPLOITATION","INFORMIX_DATA_SOURCE_SUPPORT","DB2_UPDATE_SERVICE"};
            }
        } else if (osName.matches(".*[Aa][Ii][Xx].*")) {
            components = new String[]{"DB2_DATA_SOURCE_SUPPORT", 
                    "DB2_SAMPLE_DATABASE", "FIRST_STEPS","INSTANCE_SETUP_SUPPORT",
                    "LDAP_EXPLOITATION","INFORMIX_DATA_SOURCE_SUPPORT","DB2_UPDATE_SERVICE"};
        } else if (osName.matches(".*[Ss][Uu][Nn].*")) {
            components = new String[]{"DB2_DATA_SOURCE_SUPPORT", 
                    "DB2_SAMPLE_DATABASE", "FIRST_STEPS","INSTANCE_SETUP_SUPPORT",
                    "LDAP_EXPLOITATION","INFORMIX_DATA_SOURCE_SUPPORT","DB2_UPDATE_SERVICE"};
        } else if (osName.matches(".*[Hh][Pp]-[Uu][Xx].*")) {
            components = new String[]{"DB2_DATA_SOURCE_SUPPORT", 
                    "DB2_SAMPLE_DATABASE", "FIRST_STEPS","INSTANCE_SETUP_SUPPORT",
                    "LDAP_EXPLOITATION","INFORMIX_DATA_SOURCE_SUPPORT","DB2_UPDATE_SERVICE"};
        }
    }

    /**
     * If resolving, creating or writing fails, the exception is turned into an InstallException
     * carrying e.toString(). In that case $ESEresponseFileName$ is left as it was.
     */
    @Install
    public void performInstall() throws InstallException {

        try {
            // Must come first: it replaces responseFileName and every option field, so values
            // given through the setters beforehand are discarded. Only components keeps its setter
            // value, because resolveProperties does not touch it.
            resolveProperties();
            // A relative name is resolved against the working directory of the installer process.
            File responseFile = new File(responseFileName);
            if (!responseFile.exists()) {
                File parentDirectory = responseFile.getParentFile();
                // getParentFile is null for a bare file name, so nothing is created in that case;
                // otherwise mkdirs creates every missing ancestor directory.
                if (parentDirectory != null && !parentDirectory.isDirectory()) {
                    parentDirectory.mkdirs();
                }
                if (!responseFile.createNewFile()) {
                }
            }
            // The canonical form is what gets published. For example, db2/ese.rsp with /tmp as
            // working directory, and no symbolic links, becomes /tmp/db2/ese.rsp.
            responseFileName = responseFile.getCanonicalPath();
            // FileWriter truncates an existing file, so a rerun replaces the whole content rather
            // than appending to it.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(responseFile)));
            try {
            /**
             * Generate the response file. The name is printed first, then
             * the value, to get the "NAME =VALUE" format.
             */
            pw.println("*** DB2 response file generated at " + new Date().toString() + " ***");

            pw.print("PROD                    =");
            pw.println(product);

            pw.print("FILE                    =");
            pw.println(file);

            // The license line is written unconditionally, whatever the installer variables hold.
            pw.println("LIC_AGREEMENT           =ACCEPT");

            // The line is left out when the value is null, empty or only blanks; for example "  "
            // trims to length 0.
            if (installType != null && installType.trim().length() > 0) {
                pw.print("INSTALL_TYPE             =");
                pw.println(installType);
            }
            // The match is exact and case-sensitive: "custom" still gets an INSTALL_TYPE line
            // above but no COMP lines. A null installType simply fails this test.
            if ("CUSTOM".equals(installType)) {
                pw.println("** Components section");
                pw.println("** ------------------");

                /** print one component symbolic name in the line */
                writeComponentSection(pw);
            }

            pw.print("LANG                     =");
            pw.println(language);

            // The instance block is written before the database block, and the database block
            // refers back to the same db2inst1 key. Neither helper closes the writer; the finally
            // below does that.
            writeInstanceSection(pw);

            writeDBCreationSection(pw);

            } finally {
                // Closing flushes the buffered output. It runs whether or not the writes before it
                // succeeded.
                pw.close();
            }

        } catch (Exception e) {
            // install failed
            throw new InstallException(e.toString());
        }
        // This runs only when the write succeeded, so the name published here is the canonical
        // path.
        VariableManagerProxy.getInstance().setLocaleVar(IA_VAR_ResponseFileName, responseFileName);
    }
    
    private void writeComponentSection(PrintWriter pw) {
        // The null check sits in the loop condition, so a null array ends the loop at once. Null
        // or blank entries are skipped, so {"A", " ", null} yields a single COMP line.
        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] != null && components[i].trim().length() > 0) {
                pw.print("COMP                     = ");
                pw.println(components[i]);
            }
        }
    }
    /**
     * If we need create a database from a silent install of the IIS,
     * this information will help.
    * @param pw
    */
    private void writeDBCreationSection(PrintWriter pw) {
        // Only CREATE_NEW_FOR_NEW_DB adds a database definition. The value DBCreationAction acts
        // on, CREATE_NEW_FOR_LOCAL_DB, writes nothing here.
        if ("CREATE_NEW_FOR_NEW_DB".equals(VariableManagerProxy
                .getInstance().getVar("$DB_RESULT$"))) {
            pw.println("DATABASE                 =databas1");
            pw.print("databas1.DATABASE_NAME   =");
            pw.println(VariableManagerProxy.getInstance()
                    .getVar("$metaDataPanel.jdbc.dbname$"));
            // The database is tied to the fixed db2inst1 key that writeInstanceSection also uses,
            // and that instance is set to start automatically.
            pw.print("databas1.INSTANCE   =");
            pw.println(PREFIX);
            pw.println(PREFIX + ".AUTOSTART = YES");
        }
    }

/**
 * Chooses among six combinations of dasExist and instanceOption. DAS user lines are written only
 * when dasExist is false, and NO_VALUE adds the owner name, group, home and password.
 * CONFIG_INSTANCE uses updateInstanceName and omits the owner group, home and password.
 * NO_INSTANCE omits the instance block, so with a DAS present it writes nothing. For example,
 * dasExist "TRUE" with instanceOption "config_instance" takes the fifth branch.
 */
private void writeInstanceSection(PrintWriter pw) {
    // Boolean.valueOf is true only for "true" in any letter case; null, "yes" or "1" all give
    // false.
    boolean das = Boolean.valueOf(dasExist);
    
    // instanceOption must not be null here, because equalsIgnoreCase is called on it in every
    // test.
    if (!das && instanceOption.equalsIgnoreCase("NO_VALUE")) {
        pw.print("INSTANCE                  =");
        pw.println(PREFIX);
        pw.print(PREFIX + ".NAME                           =");
        pw.println(instanceName);
        pw.print(PREFIX + ".GROUP_NAME                     =");
        pw.println(instanceGroup);
        pw.print(PREFIX + ".HOME_DIRECTORY                 =");
        pw.println(instanceHome);
        pw.print(PREFIX + ".PASSWORD                       =");
        pw.println(instancePass);
        pw.print(PREFIX + ".AUTHENTICATION                 =");
        pw.println("SERVER");
        pw.print(PREFIX + ".FENCED_USERNAME                =");
        pw.println(fenceName);
        pw.print(PREFIX + ".FENCED_GROUP_NAME              =");
        pw.println(fenceGroup);
        pw.print(PREFIX + ".FENCED_HOME_DIRECTORY          =");
        pw.println(fenceHome);
        pw.print(PREFIX + ".FENCED_PASSWORD                =");
        pw.println(fencePass);
        pw.print(PREFIX + ".HEALTH_MON                     =");
        pw.println("OFF");
        pw.print("DAS_USERNAME                            =");
        pw.println(dasName);
        pw.print("DAS_GROUP_NAME                          =");
        pw.println(dasGroup);
        pw.print("DAS_HOME_DIRECTORY                      =");
        pw.println(dasHome);
        pw.print("DAS_PASSWORD                            =");
        pw.println(dasPass);
    } else if (!das && instanceOption.equalsIgnoreCase("CONFIG_INSTANCE")) {
        pw.print("INSTANCE                  =");
        pw.println(PREFIX);
        pw.print(PREFIX + ".NAME                           =");
        pw.println(updateInstanceName);
        pw.print(PREFIX + ".AUTHENTICATION                 =");
        pw.println("SERVER");
        pw.print(PREFIX + ".FENCED_USERNAME                =");
        pw.println(fenceName);
        pw.print(PREFIX + ".FENCED_GROUP_NAME              =");
        pw.println(fenceGroup);
        pw.print(PREFIX + ".FENCED_HOME_DIRECTORY          =");
        pw.println(fenceHome);
        pw.print(PREFIX + ".FENCED_PASSWORD                =");
        pw.println(fencePass);
        pw.print(PREFIX + ".HEALTH_MON                     =");
        pw.println("OFF");
        pw.print("DAS_USERNAME                            =");
        pw.println(dasName);
        pw.print("DAS_GROUP_NAME                          =");
        pw.println(dasGroup);
        pw.print("DAS_HOME_DIRECTORY                      =");
        pw.println(dasHome);
        pw.print("DAS_PASSWORD                            =");
        pw.println(dasPass);
    } else if (!das && instanceOption.equalsIgnoreCase("NO_INSTANCE")) {
        pw.print("DAS_USERNAME                            =");
        pw.println(dasName);
        pw.print("DAS_GROUP_NAME                          =");
        pw.println(dasGroup);
        pw.print("DAS_HOME_DIRECTORY                      =");
        pw.println(dasHome);
        pw.print("DAS_PASSWORD                            =");
        pw.println(dasPass);
    }else if (das && instanceOption.equalsIgnoreCase("NO_VALUE")) {
        pw.print("INSTANCE                  =");
        pw.println(PREFIX);
        pw.print(PREFIX + ".NAME                           =");
        pw.println(instanceName);
        pw.print(PREFIX + ".GROUP_NAME                     =");
        pw.println(instanceGroup);
        pw.print(PREFIX + ".HOME_DIRECTORY                 =");
        pw.println(instanceHome);
        pw.print(PREFIX + ".PASSWORD                       =");
        pw.println(instancePass);
        pw.print(PREFIX + ".AUTHENTICATION                 =");
        pw.println("SERVER");
        pw.print(PREFIX + ".FENCED_USERNAME                =");
        pw.println(fenceName);
        pw.print(PREFIX + ".FENCED_GROUP_NAME              =");
        pw.println(fenceGroup);
        pw.print(PREFIX + ".FENCED_HOME_DIRECTORY          =");
        pw.println(fenceHome);
        pw.print(PREFIX + ".FENCED_PASSWORD                =");
        pw.println(fencePass);
        pw.print(PREFIX + ".HEALTH_MON                     =");
        pw.println("OFF");
    } else if (das && instanceOption.equalsIgnoreCase("CONFIG_INSTANCE")) {
        pw.print("INSTANCE                  =");
        pw.println(PREFIX);
        pw.print(PREFIX + ".NAME                           =");
        pw.println(updateInstanceName);
        pw.print(PREFIX + ".AUTHENTICATION                 =");
        pw.println("SERVER");
        pw.print(PREFIX + ".FENCED_USERNAME                =");
        pw.println(fenceName);
        pw.print(PREFIX + ".FENCED_GROUP_NAME              =");
        pw.println(fenceGroup);
        pw.print(PREFIX + ".FENCED_HOME_DIRECTORY          =");
        pw.println(fenceHome);
        pw.print(PREFIX + ".FENCED_PASSWORD                =");
        pw.println(fencePass);
        pw.print(PREFIX + ".HEALTH_MON                     =");
        pw.println("OFF");
    } else if (das && instanceOption.equalsIgnoreCase("NO_INSTANCE")) {
        
    }
}

    /**
     * Reads back the path published by performInstall and overwrites that file with three
     * REMOVE_PROD lines. Failures are only printed, never thrown, so uninstall carries on. The
     * local responseFileName hides the field, which stays unchanged.
     */
    @Uninstall
    public void performUninstall() throws InstallException {
        String responseFileName = VariableManagerProxy.getInstance().getVar(IA_VAR_ResponseFileName);
        File responseFile = new File(responseFileName);
        if (!responseFile.exists()) {
            File parentDirectory = responseFile.getParentFile();
            if (parentDirectory != null && !parentDirectory.isDirectory()) {
                parentDirectory.mkdirs();
            }
            // A failure to create the file is only printed; the FileWriter below then reports its
            // own error, which is also printed.
            try {
                responseFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
        try {
            responseFileName = responseFile.getCanonicalPath();
            // This replaces whatever performInstall wrote. PrintWriter does not throw on write
            // errors, so only opening the file can reach the catch below.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(responseFile)));
            pw.println("REMOVE_PROD = ENTERPRISE_SERVER_EDITION");
            pw.println("REMOVE_PROD = QUERY_PATROLLER");
            pw.println("REMOVE_PROD = II_RELATIONAL_WRAPPERS");
            pw.close();
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    /**
     * Resolve all variables from the installer.
     */
    protected void resolveProperties() {
        // Every assignment replaces the current value, so defaults such as TYPICAL and EN only
        // matter for code that reads the fields without this call. The product-derived
        // responseFileName default is also dropped here.
        product = getVariableManager().getVar("$product$");
        responseFileName = getVariableManager().getVar("$responseFileName$");
        file = getVariableManager().getVar("$file$");
        installType = getVariableManager().getVar("$installType$");
        language = getVariableManager().getVar("$language$");

        instanceName = getVariableManager().getVar("$instanceName$");
        instanceHome = getVariableManager().getVar("$instanceHome$");
        instanceGroup = getVariableManager().getVar("$instanceGroup$");
        instancePass = getVariableManager().getVar("$instancePass$");
        fenceName = getVariableManager().getVar("$fenceName$");
        fenceHome = getVariableManager().getVar("$fenceHome$");
        fenceGroup = getVariableManager().getVar("$fenceGroup$");
        fencePass = getVariableManager().getVar("$fencePass$");
        dasName = getVariableManager().getVar("$dasName$");
        dasHome = getVariableManager().getVar("$dasHome$");
        dasGroup = getVariableManager().getVar("$dasGroup$");
        dasPass = getVariableManager().getVar("$dasPass$");
        dasExist = getVariableManager().getVar("$dasExist$");
        instanceOption = getVariableManager().getVar("$instanceOption$");
        updateInstanceName = getVariableManager().getVar("$updateInstanceName$");
    }

    /**
     * Both status messages are null for install and uninstall alike.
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
     * @return the PREFIX
     */
    public static String getPREFIX() {
        return PREFIX;
    }

    /**
     * @return the components
     */
    public String[] getComponents() {
        // Returns the shared static array itself, not a copy, so changes a caller makes to it show
        // up in later response files.
        return components;
    }

    /**
     * @param components the components to set
     */
    public void setComponents(String[] components) {
        // Assigns the static field through an instance method, so the new list applies to every
        // instance and to later installs in the same JVM. Passing null suppresses all COMP lines.
        EseResponseFileForUnix.components = components;
    }

    /**
     * @return the dasExist
     */
    public String getDasExist() {
        return dasExist;
    }

    /**
     * @param dasExist the dasExist to set
     */
    public void setDasExist(String dasExist) {
        // Like every option setter here, this has no effect on performInstall, which reloads the
        // field in resolveProperties; it only changes what the getter returns before that.
        this.dasExist = dasExist;
    }

    /**
     * @return the dasGroup
     */
    public String getDasGroup() {
        return dasGroup;
    }

    /**
     * @param dasGroup the dasGroup to set
     */
    public void setDasGroup(String dasGroup) {
        this.dasGroup = dasGroup;
    }

    /**
     * @return the dasHome
     */
    public String getDasHome() {
        return dasHome;
    }

    /**
     * @param dasHome the dasHome to set
     */
    public void setDasHome(String dasHome) {
        this.dasHome = dasHome;
    }

    /**
     * @return the dasName
     */
    public String getDasName() {
        return dasName;
    }

    /**
     * @param dasName the dasName to set
     */
    public void setDasName(String dasName) {
        this.dasName = dasName;
    }

    /**
     * @return the dasPass
     */
    public String getDasPass() {
        return dasPass;
    }

    /**
     * @param dasPass the dasPass to set
     */
    public void setDasPass(String dasPass) {
        this.dasPass = dasPass;
    }

    /**
     * @return the fenceGroup
     */
    public String getFenceGroup() {
        return fenceGroup;
    }

    /**
     * @param fenceGroup the fenceGroup to set
     */
    public void setFenceGroup(String fenceGroup) {
        this.fenceGroup = fenceGroup;
    }

    /**
     * @return the fenceHome
     */
    public String getFenceHome() {
        return fenceHome;
    }

    /**
     * @param fenceHome the fenceHome to set
     */
    public void setFenceHome(String fenceHome) {
        this.fenceHome = fenceHome;
    }

    /**
     * @return the fenceName
     */
    public String getFenceName() {
        return fenceName;
    }

    /**
     * @param fenceName the fenceName to set
     */
    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    /**
     * @return the fencePass
     */
    public String getFencePass() {
        return fencePass;
    }

    /**
     * @param fencePass the fencePass to set
     */
    public void setFencePass(String fencePass) {
        this.fencePass = fencePass;
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(String file) {
        this.file = file;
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
     * @return the instanceGroup
     */
    public String getInstanceGroup() {
        return instanceGroup;
    }

    /**
     * @param instanceGroup the instanceGroup to set
     */
    public void setInstanceGroup(String instanceGroup) {
        this.instanceGroup = instanceGroup;
    }

    /**
     * @return the instanceHome
     */
    public String getInstanceHome() {
        return instanceHome;
    }

    /**
     * @param instanceHome the instanceHome to set
     */
    public void setInstanceHome(String instanceHome) {
        this.instanceHome = instanceHome;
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
        this.instanceName = instanceName;
    }

    /**
     * @return the instanceOption
     */
    public String getInstanceOption() {
        return instanceOption;
    }

    /**
     * @param instanceOption the instanceOption to set
     */
    public void setInstanceOption(String instanceOption) {
        // A null set here is overwritten during install, but if writeInstanceSection is reached
        // with a null value, its first equalsIgnoreCase call throws.
        this.instanceOption = instanceOption;
    }

    /**
     * @return the instancePass
     */
    public String getInstancePass() {
        return instancePass;
    }

    /**
     * @param instancePass the instancePass to set
     */
    public void setInstancePass(String instancePass) {
        this.instancePass = instancePass;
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
        // After a successful performInstall this returns the canonical path. Before that it
        // returns the product-derived default or the value last set.
        return responseFileName;
    }

    /**
     * @param responseFileName the responseFileName to set
     */
    public void setResponseFileName(String responseFileName) {
        // performInstall ignores this value, because it reloads the name from $responseFileName$
        // before creating the file.
        this.responseFileName = responseFileName;
    }

    /**
     * @return the updateInstanceName
     */
    public String getUpdateInstanceName() {
        return updateInstanceName;
    }

    /**
     * @param updateInstanceName the updateInstanceName to set
     */
    public void setUpdateInstanceName(String updateInstanceName) {
        this.updateInstanceName = updateInstanceName;
    }


}
