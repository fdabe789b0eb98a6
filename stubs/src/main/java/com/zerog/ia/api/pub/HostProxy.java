/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the part that the host's proxies
 * share in this stand-in. The host keeps one variable table per run, so every proxy (installer,
 * uninstaller, rule, panel) reads and writes the same table. The static members at the end belong
 * to the stand-in only: the launcher and tests use them to set up a run and to read it back.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HostProxy implements IAProxy {

	private static final Pattern REFERENCE = Pattern.compile("\\$([^$\\s]+)\\$");

	private static final SortedMap<String, Object> variables = new TreeMap<String, Object>();
	private static final Map<Class, Object> services = new HashMap<Class, Object>();
	private static Integer abortCode = null;

	/** "$NAME$" and "NAME" name the same variable. */
	private static String name(String variable) {
		String n = variable.trim();
		if (n.length() > 1 && n.startsWith("$") && n.endsWith("$")) {
			n = n.substring(1, n.length() - 1);
		}
		return n;
	}

	/**
	 * A set variable first; then the host's built-in ones: $/$ and $;$ (file and path separator),
	 * $prop.NAME$ (system property) and $lax.nl.env.NAME$ (environment variable).
	 */
	private static Object lookup(String n) {
		synchronized (variables) {
			if (variables.containsKey(n)) {
				return variables.get(n);
			}
		}
		if (n.equals("/")) {
			return File.separator;
		}
		if (n.equals(";")) {
			return File.pathSeparator;
		}
		if (n.startsWith("prop.")) {
			return System.getProperty(n.substring("prop.".length()));
		}
		if (n.startsWith("lax.nl.env.")) {
			return System.getenv(n.substring("lax.nl.env.".length()));
		}
		return null;
	}

	public String substitute(String text) {
		return substitute(text, new HashSet<String>());
	}

	/** Values may hold references themselves; a name already being resolved gives "". */
	private static String substitute(String text, Set<String> resolving) {
		Matcher m = REFERENCE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String n = m.group(1);
			Object value = resolving.contains(n) ? null : lookup(n);
			String replacement = "";
			if (value != null) {
				resolving.add(n);
				replacement = substitute(value.toString(), resolving);
				resolving.remove(n);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(out);
		return out.toString();
	}

	public Object getVariable(String variable) {
		return lookup(name(variable));
	}

	public void setVariable(String variable, Object value) {
		synchronized (variables) {
			if (value == null) {
				variables.remove(name(variable));
			} else {
				variables.put(name(variable), value);
			}
		}
	}

	/** The host's own texts live in HostText.properties beside this class; a missing key gives the key. */
	public String getValue(String key) {
		return getValue(key, Locale.getDefault());
	}

	public String getValue(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle("com.zerog.ia.api.pub.HostText", locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** A service is made the first time it is asked for; GUIAccess is the launcher's (setService). */
	public Object getService(Class serviceClass) {
		synchronized (services) {
			if (!services.containsKey(serviceClass)) {
				Object service = null;
				if (!serviceClass.isInterface()) {
					try {
						service = serviceClass.newInstance();
					} catch (Exception e) {
						throw new IllegalArgumentException("The host has no service " + serviceClass.getName(), e);
					}
				}
				services.put(serviceClass, service);
			}
			return services.get(serviceClass);
		}
	}

	/** A resource of the installer: looked up on the class path. */
	public URL getResource(String path) {
		return Thread.currentThread().getContextClassLoader().getResource(path);
	}

	/**
	 * The host ends the run with this exit code once the current action returns; called while a
	 * panel is shown, it ends the wizard at once.
	 */
	public void abortInstallation(int exitCode) {
		abortCode = Integer.valueOf(exitCode);
		System.out.println("[host] installation aborted, exit code " + exitCode);
	}

	public void setProgressPercentage(float percent) {
		System.out.println("[host] progress " + percent + "%");
	}

	public void setProgressStatusText(String text) {
		System.out.println("[host] status: " + text);
	}

	public void setProgressTitle(String title) {
		System.out.println("[host] title: " + title);
	}

	public void setProgressDescription(String description) {
		System.out.println("[host] description: " + description);
	}

	// ---- the stand-in's own members, for the launcher and tests ----

	/** Starts a new run: no variables, no services, not aborted. */
	public static void resetHost() {
		synchronized (variables) {
			variables.clear();
		}
		synchronized (services) {
			services.clear();
		}
		abortCode = null;
	}

	/** A copy of the variable table, sorted by name (names without the $ signs). */
	public static SortedMap<String, Object> getVariables() {
		synchronized (variables) {
			return new TreeMap<String, Object>(variables);
		}
	}

	/** Puts the object that getService hands out for a service class. */
	public static void setService(Class serviceClass, Object service) {
		synchronized (services) {
			services.put(serviceClass, service);
		}
	}

	/** The exit code given to abortInstallation, or null when the run was not aborted. */
	public static Integer getAbortCode() {
		return abortCode;
	}
}
