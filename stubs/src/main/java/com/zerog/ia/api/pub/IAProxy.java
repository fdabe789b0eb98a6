/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): what every proxy the host hands to
 * custom code offers. Only the members the installer plug-ins call.
 */
package com.zerog.ia.api.pub;

import java.util.Locale;

public interface IAProxy {

	/** Replaces each $NAME$ reference in text by the variable's value; unknown names give "". */
	String substitute(String text);

	Object getVariable(String name);

	void setVariable(String name, Object value);

	/** The host's own text for a key, in the installer locale. */
	String getValue(String key);

	String getValue(String key, Locale locale);

	Object getService(Class serviceClass);
}
