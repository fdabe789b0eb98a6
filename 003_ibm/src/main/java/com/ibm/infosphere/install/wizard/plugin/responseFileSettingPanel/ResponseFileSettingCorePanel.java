package com.ibm.infosphere.install.wizard.plugin.responseFileSettingPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.FileUtils;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Interacts with the variable manager and "provides the variable" to the view (/panel) which means value retrieval from
 * the variableManager etc.
 */
public class ResponseFileSettingCorePanel
  implements CorePanel, Observer, CommonLogger.ILogLevel {

  /** The helper. */
  private ResponseFileSettingPanel helper;

  /** The default response file option. */
  private final int DEFAULT_RESPONSE_FILE_OPTION = ResponseFileSettingPanel.INSTALL_AND_RECORD;

  /** The default response file name. */
  private final String DEFAULT_RESPONSE_FILE_NAME = FileUtils
    .appendFileSeparatorSuffix(System.getProperty("user.home"))
    + "PROC_DSW.rsp";

  /**
   * Constructor.
   * 
   * @param helper
   *          the helper
   */
  public ResponseFileSettingCorePanel(
    ResponseFileSettingPanel helper) {
    this.helper = helper;
  }
  
  /**
   * Every call resets both the option and the file name to these defaults.
   */
  public boolean initial() {
    helper.setResponseFileOption(DEFAULT_RESPONSE_FILE_OPTION);
    helper.setResponseFileName(DEFAULT_RESPONSE_FILE_NAME);
    return true;
  }

  public boolean okToContinue() {
    return validateNext();
  }

  public boolean okToGoPrevious() {
    return true;
  }

  /**
   * Validates the response file.
   * 
   * @return true if valid, false otherwise.
   */
  private boolean validateNext() {
    switch (helper.getResponseFileOption()) {
      case ResponseFileSettingPanel.INSTALL_ONLY:
        // Stored as a decimal string, so INSTALL_ONLY becomes "0".
        VariableManagerProxy.getInstance().setVar(
          "RESPONSE_FILE_OPTION",
          new Integer(helper.getResponseFileOption()).toString());
        // No need to record the response file.
        return true;

      case ResponseFileSettingPanel.INSTALL_AND_RECORD:
        /*
         * Go to the next panel i.e. record response file to capture response file mode with "Installation" All the
         * interaction with "Back" will be handled in the RecordRspFileSummaryPanel.
         */
      case ResponseFileSettingPanel.RECORD_ONLY:
        // The option is stored before validation, so it stays set even when Next is then refused.
        VariableManagerProxy.getInstance().setVar(
          "RESPONSE_FILE_OPTION",
          new Integer(helper.getResponseFileOption()).toString());

        // Validates the response file or check whether the file exists.
        if (helper.getResponseFileName() == null
          || helper.getResponseFileName().equals("")) {
          helper.displayMessage(ERR,
            VariableManagerProxy.getInstance().getVar(
              Messages.getFormatted("VALIDATION_TITLE")),
            "ResponseFileSettingPanel.rspfile.empty", null);
          return false;
        } else {
          // Validates the regular expression of response file.
          String rspfile = helper.getResponseFileName();
          // Any os.name containing "windows", in any case, uses the drive-letter rule below.
          if (!System.getProperty("os.name").matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
            // Absolute path of one or more "/segment" parts made of letters, digits, '.', '_' or
            // '-'. "/home/u/a.rsp" passes; "/tmp/my file.rsp" and "a.rsp" fail.
            if (!rspfile.matches("^(/[a-zA-Z0-9\\._\\-]+)+")) {
              helper.displayMessage(ERR,
                VariableManagerProxy.getInstance().getVar(
                  Messages.getFormatted("VALIDATION_TITLE")),
                "ResponseFileSettingPanel.rspfile.invalid",
                new String[] {rspfile});
              return false;
            }
          } else {
            // Drive letter and colon, then segments split by '\' or '/', with spaces allowed.
            // "C:\Temp\a b.rsp" passes; "C:" alone fails.
            if (!rspfile
              .matches("[a-zA-Z]:((\\\\|/)[a-zA-Z0-9_.\\-\\s]+)+")) {
              helper.displayMessage(ERR,
                VariableManagerProxy.getInstance().getVar(
                  Messages.getFormatted("VALIDATION_TITLE")),
                "ResponseFileSettingPanel.rspfile.invalid",
                new String[] {rspfile});
              return false;
            }
          }
          // check whether the response file exists.
          if (new File(helper.getResponseFileName()).exists()) {
            int userChoice = helper.displayConfirmMessage(WARN,
              VariableManagerProxy.getInstance().getVar(
                Messages.getFormatted("VALIDATION_TITLE")),
              "ResponseFileSettingPanel.rspfile.exist", null);
            // 0 means the user accepted the existing file.
            if (userChoice == 0) {
              VariableManagerProxy.getInstance().setVar(
                "RESPONSE_FILE_NAME",
                helper.getResponseFileName());
              return true;
            } else {
              return false;
            }
          } else {
            // Both patterns need at least one separator, so the parent is at least the root or
            // drive.
            File responseFile = new File(helper.getResponseFileName());
            File parentDirectory = responseFile.getParentFile();

            if (!parentDirectory.exists()) {
              parentDirectory.mkdirs();
            }

            boolean parentDirectoryWritable = true;

            try {
              // Any failure, including a result that is not a Boolean, counts as not writable.
              parentDirectoryWritable = ((Boolean) ServiceProxy
                .getInstance().invoke(
                  "isDirectoryWritable",
                  parentDirectory.getCanonicalPath())).booleanValue();
            }
            catch (Exception e) {
              parentDirectoryWritable = false;
            }

            if (!parentDirectoryWritable) {
              helper.displayMessage(ERR,
                VariableManagerProxy.getInstance().getVar(
                  Messages.getFormatted("VALIDATION_TITLE")),
                "ResponseFileSettingPanel.rspfile.isnotWritable",
                null);
              return false;
            }
            // The name is stored only once every check has passed.
            VariableManagerProxy.getInstance().setVar(
              "RESPONSE_FILE_NAME",
              helper.getResponseFileName());
            return true;
          }
        }
      // Unknown option values keep the user on this panel.
      default:
        return false;
    }
  }

  public void update(Observable o, Object arg) {
    // no observables
  }

  public void recordResponseFile() {
  }
}
