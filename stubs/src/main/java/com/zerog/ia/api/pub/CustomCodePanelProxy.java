/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the proxy the host hands to a
 * custom code panel; getService(GUIAccess.class) gives the wizard window. Its members are in
 * HostProxy.
 */
package com.zerog.ia.api.pub;

public class CustomCodePanelProxy extends HostProxy {
}
