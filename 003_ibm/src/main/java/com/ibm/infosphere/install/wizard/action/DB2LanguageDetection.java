package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Locale;

/**
 * Detects language packs to install based on the locale of the operating
 * system. The locale is retrieved and the DB2_LANG variable is set to the DB2
 * language code.
 */
public class DB2LanguageDetection extends CustomCodeAction {

	/**
	 * Used when the default locale's language matches none of the checks below.
	 */
	private String language = "EN";

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		// Get the locale of this user.
		Locale osLocale = Locale.getDefault();

		// Set the language based on the system locale
		if (osLocale.getLanguage().equals("pt")) {
			this.language = "BR";
		} else if (osLocale.getLanguage().equals("zh")) {
			// Chinese is split on country only: zh_TW gives TW, and every other zh locale gives
			// CN.
			if (osLocale.getCountry().equals("TW")) {
				this.language = "TW";
			} else {
				this.language = "CN";
			}
		} else if (osLocale.getLanguage().equals("cs")) {
			this.language = "CZ";
		} else if (osLocale.getLanguage().equals("de")) {
			this.language = "DE";
		} else if (osLocale.getLanguage().equals("en")) {
			this.language = "EN";
		} else if (osLocale.getLanguage().equals("es")) {
			this.language = "ES";
		} else if (osLocale.getLanguage().equals("fr")) {
			this.language = "FR";
		} else if (osLocale.getLanguage().equals("it")) {
			this.language = "IT";
		} else if (osLocale.getLanguage().equals("ja")) {
			this.language = "JP";
		} else if (osLocale.getLanguage().equals("ko")) {
			this.language = "KR";
		} else if (osLocale.getLanguage().equals("pl")) {
			this.language = "PL";
		} else if (osLocale.getLanguage().equals("ru")) {
			this.language = "RU";
		}

		// DB2_LANG is always set, even when no check above matched.
		VariableManagerProxy.getInstance().setVar("DB2_LANG", language);
	}

	@Override
	public void uninstall(UninstallerProxy ip) throws InstallException {
		// noop
	}
}
