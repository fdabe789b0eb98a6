package com.ibm.infosphere.install.wizard.plugin.recordRspFileSummaryPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Interacts with the variable manager and "provides the variable" to the view (/panel) which means value retrieval from
 * the variableManager etc.
 */
public class RecordRspFileSummaryCorePanel
  implements CorePanel, Observer {

  /** The helper. */
  private RecordRspFileSummaryPanel helper;

  /**
   * Constructor.
   * 
   * @param helper
   *          the helper
   */
  public RecordRspFileSummaryCorePanel(
    RecordRspFileSummaryPanel helper) {
    this.helper = helper;
  }

  /**
   * Copies the recorded response file name into the helper so the view and the Back handler can
   * use it.
   */
  public boolean initial() {
    String responseFile = VariableManagerProxy.getInstance().getVar(
      "$RESPONSE_FILE_NAME$");
    helper.setResponseFile(responseFile);
    return true;
  }

  /**
   * Never blocks Next. In silent mode it also ends the installation; a failure to do that is only
   * logged.
   */
  public boolean okToContinue() {
    String installerUI = VariableManagerProxy.getInstance().getVar(
      "$INSTALLER_UI$");
    if (installerUI.equalsIgnoreCase("SILENT")) {
      try {
        ServiceProxy.getInstance().invoke("abortInstallation", 0);
      } catch (ServiceException e) {
        CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
      }
    }
    return true;
  }

  /**
   * Never blocks Back. The response file is removed only if it exists.
   */
  public boolean okToGoPrevious() {
    // Cleanup the generated response file on pressing "Back".
    File rspFile = new File(helper.getResponseFile());
    if (rspFile.exists()) {
      rspFile.delete();
    }
    return true;
  }

  public void update(Observable o, Object arg) {
    // no observables
  }

  public void recordResponseFile() {
  }
}
