/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the wizard window, as a panel
 * reaches it through CustomCodePanelProxy.getService(GUIAccess.class).
 */
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {

	Frame getFrame();

	/** Acts as if the user pressed Next. */
	void goNext();

	void setNextButtonEnabled(boolean enabled);

	void setNextButtonVisible(boolean visible);
}
