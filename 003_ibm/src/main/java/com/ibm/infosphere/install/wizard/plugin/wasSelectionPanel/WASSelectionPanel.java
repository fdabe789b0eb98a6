/*
 * Wires the WAS selection step: initial creates the core logic and the Swing view, giving both
 * this panel as their shared helper.
 */
package com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel;

import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;

public class WASSelectionPanel extends ReusePanelSubjectTemplate {
    private static final long serialVersionUID = 1L;

    @Override
    protected void initial() {
        this.setCorePanel(new WASSelectionCorePanel(this));
        this.setSwingPanel(new WASSelectionPanelSwingImpl(this));
    }
}
