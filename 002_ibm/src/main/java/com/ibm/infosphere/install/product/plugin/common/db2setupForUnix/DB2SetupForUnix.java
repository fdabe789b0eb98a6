/*
 * Builds the command lines that run a DB2 installer and uninstaller on Unix for the shared product
 * install base class. Before uninstalling, it stops and drops DB2 instances and, in one case, the
 * administration server. resolveProperties reads installer variables and stores the install
 * location, the drop-instances flag and the response file through PropertiesUtil. In an uninstall
 * run, resolveProperties4Uninstall reloads them, and performActionAfterActualUninstall deletes
 * them. The pre-uninstall step uses the stored location to find instances and the product registry
 * to decide whether the administration server belongs to this copy alone. verifyInstallation turns
 * the installer's exit code into a log message or a fatal install error.
 */
package com.ibm.infosphere.install.product.plugin.common.db2setupForUnix;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.DB2AdministrationServerViper;
import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2InstanceUnixImpl;
import com.ibm.infosphere.install.util.DB2InstanceViper;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.PropertiesUtil;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.action.AbstractProductInstallAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.io.IOException;

/**
 * This class installs and uninstalls a DB2 product on unix
 */
public class DB2SetupForUnix
    extends AbstractProductInstallAction {

    /**
     * Static and shared by every instance; it is resolved in resolveProperties but is not stored
     * and is not used in either command built here.
     */
    public static String   productAbbr                     = "CLIENT";
    private String         db2InstallerPath                = ""; //  $db2InstallerPath$
    public  String         db2InstallationLocation         = ""; //  $db2InstallationLocation$
    private String         responseFile                    = ""; //  $responseFile$
    private String         logFile                         = ""; //  $logFile$
    private String         productName                     = ""; //  $productName$
    private String         productVersion                  = ""; //  $productVersion$
    /**
     * Decides whether performActionBeforeActualUninstall stops and drops the instances under the
     * install location.
     */
    boolean                dropInstancesAtUninstall        = true;//  $dropInstancesAtUninstall$
    private int            estimatedTimeToInstall          = 0;
    private int            estimatedTimeToUninstall        = 0;

    private PropertiesUtil pUtil                           = new PropertiesUtil();

    @Override
    protected void resolveProperties() {
        db2InstallerPath = getVariableManager().getVar(
        "$db2InstallerPath$");
        db2InstallationLocation = getVariableManager().getVar(
        "$db2InstallationLocation$");
        responseFile = getVariableManager().getVar("$responseFile$");
        logFile = getVariableManager().getVar("$logFile$");
        productName = getVariableManager().getVar("$productName$");
        productVersion = getVariableManager().getVar(
        "$productVersion$");
        productAbbr = getVariableManager().getVar("$productAbbr$");
        
        // parseBoolean is true only for "true" in any case; a null or other value gives false, so
        // a missing variable replaces the default true with false.
        dropInstancesAtUninstall = Boolean.parseBoolean(getVariableManager().getVar("$dropInstancesAtUninstall$"));

		// The flag is written as "true" or "false", so Boolean.valueOf in
		// resolveProperties4Uninstall reads back the same value.
		String[] keyValuePairs = {
				"DB2SetupForUnix.db2InstallationLocation="
						+ db2InstallationLocation,
				"DB2SetupForUnix.dropInstancesAtUninstall="
						+ String.valueOf(dropInstancesAtUninstall),
				"DB2SetupForUnix.responseFile=" 
                    + responseFile
		};
		pUtil.addProperties(keyValuePairs);
    }

    @Override
    protected void resolveProperties4Uninstall() {
        db2InstallationLocation = pUtil.getProperty("DB2SetupForUnix.db2InstallationLocation");  
        String dropFlag = pUtil.getProperty("DB2SetupForUnix.dropInstancesAtUninstall"); 
        // Boolean.valueOf gives false for a null string, so a missing stored key turns instance
        // dropping off.
        dropInstancesAtUninstall  = Boolean.valueOf(dropFlag);
        responseFile = pUtil.getProperty("DB2SetupForUnix.responseFile"); 
    }
    
    protected String[] getCommandForInstall() {
        // With installer db2setup, response r.rsp and log l.log this yields {db2setup, -r, r.rsp,
        // -l, l.log, -f, sysreq}.
        String[] cmdarray = new String[] { db2InstallerPath,
            "-r",
            responseFile,
            "-l",
            logFile,
            "-f",
            "sysreq"};
        return cmdarray;
    }

    protected String[] getCommandForUninstall() {

        File uninstaller = null;
        String db2UninstallerPath = "";
        // Without a stored location the command is still built, with an empty program path.
        if (db2InstallationLocation != null) {
            // Location /opt/db2 gives /opt/db2/install/db2_deinstall; getAbsolutePath resolves a
            // relative location against the working directory.
            uninstaller = new File(db2InstallationLocation, "install/db2_deinstall");
            db2UninstallerPath = uninstaller.getAbsolutePath();
        }
        // Only the response file is passed, after -r.
        String[] cmdarray = new String[] { db2UninstallerPath, "-r", responseFile
        };
        return cmdarray;
    }

    @Override
    protected void performActionAfterActualInstall() {

    }

    @Override
    protected void performActionAfterActualUninstall() {
        // Mirrors the keys written in resolveProperties, so a later run starts without this
        // install's stored values.
        String[] keys = {
                "DB2SetupForUnix.db2InstallationLocation",
                "DB2SetupForUnix.dropInstancesAtUninstall",
                "DB2SetupForUnix.responseFile"
        };
        pUtil.removeProperties(keys);
    }

    @Override
    protected void performActionBeforeActualInstall() throws InstallException {

    }

    @Override
    protected void performActionBeforeActualUninstall() throws InstallException {

        // Both catch blocks log the failure from the instance, registry or server calls and
        // rethrow it as FatalInstallException, so it surfaces as a fatal install error.
        try {
            
            /*
             * Stop and drop DB2 instances of current DB2 installation 
             */
            if (dropInstancesAtUninstall) {
                CommonLogger.log(INFO, Messages.getFormatted("DB2Instance.list",
                        new String[] { db2InstallationLocation }));

                DB2InstanceViper[] instances = DB2InstanceViper
                        .getInstances(db2InstallationLocation);
                // A null result means nothing is logged or dropped for instances; the
                // administration server check below still runs.
                if (instances != null) {
                    CommonLogger.log(INFO,
                            Messages.getFormatted("DB2Instance.count",
                                    new String[] { String
                                            .valueOf(instances.length) }));
                    // Each instance is stopped and then dropped; the return codes are only logged,
                    // so a nonzero stop code does not prevent the drop or the next instance.
                    for (int i = 0; i < instances.length; i++) {
                        DB2InstanceViper instance = instances[i];
                        int returnCode = 0;

                        CommonLogger.log(INFO,
                                Messages.getFormatted("DB2Instance.stopping",
                                        new String[] { instance.getName() }));

                        returnCode = instance.stop();
                        CommonLogger.log(INFO, Messages.getFormatted(
                                "ProcessUtil.returned", new String[] { String
                                        .valueOf(returnCode) }));

                        CommonLogger.log(INFO,
                                Messages.getFormatted("DB2Instance.dropping",
                                        new String[] { instance.getName() }));

                        // Logs the DB2IDROP value of the instance, viewed as DB2InstanceUnixImpl,
                        // before drop runs.
                        CommonLogger
                                .log(
                                        INFO,
                                        Messages
                                                .getFormatted(
                                                        "ProcessUtil.executing",
                                                        new String[] { String
                                                                .valueOf(((DB2InstanceUnixImpl) instance).DB2IDROP) }));

                        returnCode = instance.drop();
                        CommonLogger.log(INFO, Messages.getFormatted(
                                "ProcessUtil.returned", new String[] { String
                                        .valueOf(returnCode) }));

                    }
                }
            }

            /*
             * Stop and drop DB2 Administration Server (DAS) of current DB2 installation
             */
            boolean dropDASAtUninstall = false;
            String ESELocation = "";
            UnixDB2ProductRegistry db2Registry = UnixDB2ProductRegistry
                    .getInstance();

            // Counts every ESE product entry across all registered copies; ESELocation ends as the
            // location of the last copy where one was found.
            int multipleDB2ESENum = 0;
            DB2Component[] copies = db2Registry.getCopies();
            for (int i = 0; i < copies.length; i++) {
                DB2Component[] products = db2Registry
                        .getProducts(copies[i]);
                for (int j = 0; j < products.length; j++) {
                    if (DB2ProductRegistry
                            .ESE.equals(products[j].getName())) {
                        multipleDB2ESENum++;
                        ESELocation = copies[i].getInstallLocation();
                    }
                }
            }

            // The server is dropped only when exactly one ESE entry exists and it lives at this
            // location, ignoring case: ESE in /opt/a alone while uninstalling /opt/a gives true;
            // ESE in /opt/a and /opt/b gives a count of 2 and keeps the server.
            if (multipleDB2ESENum == 1
                    && db2InstallationLocation
                            .equalsIgnoreCase(ESELocation)) {
                dropDASAtUninstall = true;
            }

            if (dropDASAtUninstall) {
                DB2AdministrationServerViper das = DB2AdministrationServerViper
                        .getInstance(db2InstallationLocation);
                // A null server skips the stop and drop.
                if (das != null) {
                    int returnCode = 0;
                    CommonLogger
                            .log(INFO,
                                    Messages.getFormatted("DB2DAS.stopping",
                                            new String[] { das.getUserName() }));

                    // As with instances, the stop and drop return codes are only logged and do not
                    // stop the sequence.
                    returnCode = das.stop();
                    CommonLogger.log(INFO, Messages.getFormatted(
                            "ProcessUtil.returned", new String[] { String
                                    .valueOf(returnCode) }));

                    CommonLogger
                            .log(INFO,
                                    Messages.getFormatted("DB2DAS.dropping",
                                            new String[] { das.getUserName() }));

                    returnCode = das.drop();
                    CommonLogger.log(INFO, Messages.getFormatted(
                            "ProcessUtil.returned", new String[] { String
                                    .valueOf(returnCode) }));
                }
            }

        } catch (InterruptedException e) {
            CommonLogger.log(ERR, e.getMessage());
            e.printStackTrace();
            throw new FatalInstallException(e.getMessage());
        } catch (IOException e) {
            CommonLogger.log(ERR, e.getMessage());
            e.printStackTrace();
            throw new FatalInstallException(e.getMessage());
        }
    }

    @Override
    protected String resolveProductName() {
        return productName;
    }

    @Override
    protected String resolveProductVersion() {
        return productVersion;
    }

    @Override
    protected String resolveResponseFile() {
        return responseFile;
    }

    @Override
    public void verifyInstallation(final int exitCode) throws InstallException {

        String message = null;

        // The key prefix uses "UNIX" in capitals, unlike the "DB2SetupForUnix." property keys; for
        // example, exit 0 gives "DB2SetupForUNIX.errorCode.0".
        String key = "DB2SetupForUNIX.errorCode." + exitCode;

        switch (exitCode) {
        case 0:
            message = Messages.getFormatted(key);
            CommonLogger.log(INFO, message);
            break;

        case 1:
        case 18:
        case 16:
        case 17:
        case 22:
        case 20:
        case 21:
            // For these codes the outcome depends on the log file. If it is missing, the key
            // becomes errorCode.300 and the exit code is the argument, so exit 18 gives
            // errorCode.300 formatted with "18"; this is logged as an error and thrown. If the log
            // file exists, the code's own key is logged as a warning and the method returns.
            if (!(new File(logFile).exists())) {
                key = "DB2SetupForUNIX.errorCode.300";
                String[] arguments = { String.valueOf(exitCode) };
                message = Messages.getFormatted(key, arguments);

                CommonLogger.log(ERR, message);

                throw new FatalInstallException(message);
            } else {

                String[] arguments = { String.valueOf(exitCode) };
                message = Messages.getFormatted(key, arguments);

                CommonLogger.log(WARN, message);
            }
            break;

        case 86:
        case 19:
        case 74:
        case 67:
        case 66:
        case 76:
        case 82:
        case 103:
        case 102:
        case 97:
        case 96:
        case 143:
        case 87:
        case 10:
        case 13:
        case 5:
        case 3:
            // This message comes from the variable manager's value for the key rather than from
            // Messages; it is logged as an error and then thrown.
            message = getVariableManager().getValue(key);

            CommonLogger.log(ERR, message);

            throw new FatalInstallException(message);
            
        }
    }

    @Override
    protected void verifyUninstallation(final int exitCode)
        throws InstallException {

    }

    @Override
    public String getInstallStatusMessage() {
        return productName;
    }

    @Override
    public String getUninstallStatusMessage() {
        return productName;
    }

    @Override
    protected int getEstimatedTimeToInstall() {
        // Evaluates to 9600, the same figure returned for replace.
        return 160 * 60;
    }

    @Override
    protected int getEstimatedTimeToReplace() {
        return 160 * 60;
    }

    @Override
    protected int getEstimatedTimeToUninstall() {
        // Fixed uninstall estimate, independent of how many instances are dropped first.
        return 4400;
    }
}
