/*
 * Custom installer action that prepares logging, message bundles, services and variables for both
 * install and uninstall. Each run picks a log level and chooses a log file: either the $log$ path
 * or a timestamped file under the user's home. It initialises CommonLogger on that file and
 * publishes its path as $TEMP_LOG_FILE$. It then loads two service classes by name and creates the
 * ServiceProxy and VariableManagerProxy instances from the installer or uninstaller proxy. Later
 * code, such as the panel below, then calls VariableManagerProxy.getInstance() with no argument.
 */
package com.ibm.activationTool.ia.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class InitEnvAction extends CustomCodeAction {

    /**
     * Computed once when the class loads, so $RIGHT_NOW$ and all three log file names in one run
     * share the same value.
     */
    private static final String TIMESTAMP;
    static {
        TIMESTAMP = getTimeStamp();
    }

    private static String getTimeStamp() {
        // Ten digits: two-digit year, month, day, hour on the 24-hour clock, minute.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmm");
        return fmt.format(new Date());
    }

    /**
     * temporary log directory under the user's home
     */
    private static final String TMP_LOG_PATH = System.getProperty("user.home") + "/WH21/logs/";
    /**
     * All three names embed the same TIMESTAMP, so the install detail and summary logs of one run
     * can be matched by name.
     */
    private final String TMP_UNINSTALL_LOG_FILE = "WHuninstall_detail_"+TIMESTAMP+".log";
    private final String TMP_INSTALL_DETAIL_LOG_FILE = "WHinstall_details_"+TIMESTAMP+".log";
    private final String TMP_INSTALL_SUMMARY_LOG_FILE = "WHinstall_summary_"+TIMESTAMP+".log";

    @Override
    public String getInstallStatusMessage() {
        return null;
    }

    @Override
    public String getUninstallStatusMessage() {
        return null;
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException {
        
        // Messages is initialised with the installer's locale and the single bundle base
        // Warehouse/pqat before any message lookup below.
        Messages.init(ip.substitute("$INSTALLER_LOCALE$"), new String[] { "Warehouse/pqat" });
        ip.setVariable("$RIGHT_NOW$", TIMESTAMP);
        String logLevel = ip.substitute("$LOGLEVEL$");

        Level level = null;
        // An empty $LOGLEVEL$ falls back to INFO. Any other text is converted by
        // CommonLogger.parseLevelByString.
        if (logLevel.length() == 0)
            level = Level.INFO;
        else
            level = CommonLogger.parseLevelByString(logLevel);

        CommonLogger.log(CommonLogger.LogLevel.INFO, "Using log level:" + level.getName());

        // Passing true selects the install detail name, so without a $log$ path the log is
        // TMP_LOG_PATH plus WHinstall_details_<TIMESTAMP>.log.
        String tmpLogFile = initLogSystem(level, ip.substitute("$log$"), true);

        CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");

        ip.setVariable("$TEMP_LOG_FILE$", tmpLogFile);
        
        // The summary log goes into a logs folder under $USER_INSTALL_DIR$ and uses the same
        // timestamp as the detail log.
        ip.setVariable("$INSTALL_LOG_DESTINATION$",ip.substitute("$USER_INSTALL_DIR$")+File.separator+"logs");
        ip.setVariable("$INSTALL_LOG_NAME$", TMP_INSTALL_SUMMARY_LOG_FILE);
        
        CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");

        // Loading both classes by name runs their static initialisation. If either class is
        // missing, the action fails with an InstallException before any proxy is created.
        try {
            Class.forName("com.ibm.infosphere.install.util.service.CustomerService");
            Class.forName("com.ibm.infosphere.install.util.service.IAService");
        } catch (Exception e) {
            throw new InstallException() {
            };
        }

        // The proxies are built here from the installer proxy. Later no-argument getInstance calls
        // rely on this having run first.
        ServiceProxy.getInstance(ip);
        CommonLogger.log(CommonLogger.LogLevel.INFO, "Service system initial complete");

        VariableManagerProxy.getInstance(ip);
        CommonLogger.log(CommonLogger.LogLevel.INFO, "Variable system initial complete");

    }

    @Override
    public void uninstall(UninstallerProxy up) throws InstallException {

        // Uninstall reads the level from the LOGLEVEL system property rather than an installer
        // variable. A missing or unparsable value ends as INFO through the null check below.
        String logLevel = System.getProperty("LOGLEVEL");
        
        Level level = null;
        if (logLevel == null)
            level = Level.INFO;
        else {
            try {
                level = Level.parse(logLevel);
            } catch (IllegalArgumentException e) {
                level = null;
            }
        }
        
        if (level == null)
            level = Level.INFO;
        
        try {
            // Unlike install, a runtime failure while setting up the log is also caught here and
            // turned into an InstallException.
            String tmpLogFile = initLogSystem(level, up.substitute("$log$"), false);

            CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");

            up.setVariable("$TEMP_LOG_FILE$", tmpLogFile);

            Class.forName("com.ibm.infosphere.install.util.service.CustomerService");
            Class.forName("com.ibm.infosphere.install.util.service.IAService");
        } catch (Exception e) {
            throw new InstallException() {
            };
        }

        ServiceProxy.getInstance(up);
        CommonLogger.log(CommonLogger.LogLevel.INFO, "Service system initial complete");

        VariableManagerProxy.getInstance(up);
        CommonLogger.log(CommonLogger.LogLevel.INFO, "Variable system initial complete");

    }

    /**
     * Returns the path of the log file actually in use. A null or blank paraTmpLog uses the
     * default file under TMP_LOG_PATH. Otherwise the given file is reset through its canonical
     * path. If resolving that path throws IOException, the default location is used instead and a
     * warning is logged.
     */
    private String initLogSystem(Level level, String paraTmpLog, boolean isInstall) {

        // default to use the home log folder
        String tmpLogFile = TMP_LOG_PATH
                + (isInstall ? TMP_INSTALL_DETAIL_LOG_FILE : TMP_UNINSTALL_LOG_FILE);

        if (paraTmpLog == null || paraTmpLog.trim().length() == 0) {

            createTmpLogDir();

            initCommonLogger(tmpLogFile, level);

        } else

        {
            File f = new File(paraTmpLog);
            if (f.exists())
                f.delete();

            try {
                initCommonLogger(f.getCanonicalPath(), level);
                // tmpLogFile is replaced only after the logger was set up on the given path, so in
                // the catch branch it still holds the default.
                tmpLogFile = f.getCanonicalPath();
            } catch (IOException e) {

                createTmpLogDir();

                initCommonLogger(tmpLogFile, level);

                CommonLogger.log(CommonLogger.LogLevel.WARN,
                        "The indicated log path is invalid, generating log in:" + tmpLogFile);
            }
        }

        return tmpLogFile;
    }

    /**
     * Each run starts from an empty file: an existing file is deleted and recreated. If creation
     * fails, the stack trace is printed and CommonLogger.init still runs on the same name.
     */
    private void initCommonLogger(String logFileName, Level level) {
        File tmpLog = new File(logFileName);

        if (tmpLog.exists())
            tmpLog.delete();

        try {
            tmpLog.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CommonLogger.init(logFileName, level);

        CommonLogger.log(CommonLogger.LogLevel.INFO, "Log system initial complete");

    }

    /**
     * Needed before the default path is used, because createNewFile does not create missing parent
     * folders. mkdirs creates the whole WH21/logs chain under the user's home.
     */
    private void createTmpLogDir() {
        File tmpLog = new File(TMP_LOG_PATH);

        if (!tmpLog.exists()) {
            tmpLog.mkdirs();
        }
    }
}
