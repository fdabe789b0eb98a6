package com.ibm.infosphere.install.wizard.plugin.recordRspFileSummaryPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.zerog.ia.api.pub.GUIAccess;

/**
 * The record response file mode summary panel to display the location of the
 * response file that should be used for Installation using response file next time.
 */
public class RecordRspFileSummaryPanel
  extends PanelSubject {

  private static final long serialVersionUID = 1L;

  /** The response file. */
  private String responseFile;

  /**
   * Wires this panel to its core and view; both receive this object as the helper that holds the
   * response file name.
   */
  protected void initial() {
    core = new RecordRspFileSummaryCorePanel(this);
    panel = new RecordRspFileSummaryPanelSwingImpl(this);
  }

  /**
   * Sets the response file.
   * 
   * @param responseFile
   *          the responseFile.
   */
  public void setResponseFile(
    String responseFile) {
    this.responseFile = responseFile;
  }

  /**
   * Gets the response file.
   * 
   * @return the response file
   */
  public String getResponseFile() {
    return responseFile;
  }

  /**
   * The Next button is hidden so the view's own Done button is the only way forward.
   */
  public void panelIsDisplayed() {
    panel.panelIsDisplayed();
    hideNextButton();
  }

  /**
   * Called from the Done button. A service failure is logged, not thrown, so the click never
   * raises an error.
   */
  public void abortInstallation() {
    try {
      ServiceProxy.getInstance().invoke("abortInstallation", 0);
    }
    catch (ServiceException e) {
      CommonLogger.log(CommonLogger.LogLevel.ERROR, e.getMessage());
    }
  }

  /**
   * Hides the next button for displaying "Done" button.
   */
  private void hideNextButton() {
    GUIAccess gui = (GUIAccess) customCodePanelProxy
      .getService(GUIAccess.class);
    gui.setNextButtonVisible(false);
  }
}
