package com.ibm.infosphere.install.wizard.plugin.responseFileSettingPanel;

import com.ibm.infosphere.install.util.panel.PanelSubject;

/**
 * Response file setting panel: asks the user whether to install only, record the operations to a response file only,
 * or install and record, and which response file to use.
 */
public class ResponseFileSettingPanel
  extends PanelSubject {

  private static final long serialVersionUID = 1L;

  /** The response file option. */
  private int responseFileOption = ResponseFileSettingPanel.INSTALL_AND_RECORD;

  /** The response file name. */
  private String responseFileName;

  /** Installation only option. */
  public final static int INSTALL_ONLY = 0;

  /** Record only option. */
  public final static int RECORD_ONLY = 1;

  /** Installation and record option. */
  public final static int INSTALL_AND_RECORD = 2;

  /**
   * No range check here. A value outside 0 to 2 makes the core panel refuse Next.
   */
  public void setResponseFileOption(
    int option) {
    responseFileOption = option;
  }

  public int getResponseFileOption() {
    return responseFileOption;
  }

  public void setResponseFileName(
    String responseFileName) {
    this.responseFileName = responseFileName;
  }

  public String getResponseFileName() {
    return responseFileName;
  }

  @Override
  protected void initial() {
    setCorePanel(new ResponseFileSettingCorePanel(this));
    setSwingPanel(new ResponseFileSettingPanelSwingImpl(this));
  }
}
