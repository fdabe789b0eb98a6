package com.ibm.infosphere.install.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the installer plug-ins. They live in the bundle Warehouse/messages on the class
 * path; a product may add bundles of its own whose texts come first. A key found in no bundle
 * gives "!key!".
 */
public class Messages {

	private static final String BUNDLE_NAME = "Warehouse/messages";

	private static List<ResourceBundle> bundles = null;

	private Messages() {
	}

	/**
	 * Loads the texts for the installer locale (such as "en" or "zh_CN"; empty for the default
	 * locale). Extra bundles that are missing are logged and left out.
	 */
	public static synchronized void init(String locale, String... extraBundles) {
		Locale l = toLocale(locale);
		List<ResourceBundle> loaded = new ArrayList<ResourceBundle>();
		for (String name : extraBundles) {
			try {
				loaded.add(ResourceBundle.getBundle(name, l));
			} catch (MissingResourceException e) {
				CommonLogger.log(CommonLogger.LogLevel.WARN, "Message bundle " + name + " not found");
			}
		}
		loaded.add(ResourceBundle.getBundle(BUNDLE_NAME, l));
		bundles = loaded;
	}

	/**
	 * The text of the key as it stands in the bundle.
	 */
	public static String getString(String key) {
		String text = lookup(key);
		return text == null ? '!' + key + '!' : text;
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments (java.text.MessageFormat).
	 */
	public static String getFormatted(String key, Object... args) {
		String text = lookup(key);
		return text == null ? '!' + key + '!' : MessageFormat.format(text, args);
	}

	private static synchronized String lookup(String key) {
		if (bundles == null) {
			init("");
		}
		for (ResourceBundle bundle : bundles) {
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		}
		return null;
	}

	private static Locale toLocale(String locale) {
		if (locale == null || locale.trim().length() == 0) {
			return Locale.getDefault();
		}
		String[] parts = locale.trim().split("[_-]");
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
