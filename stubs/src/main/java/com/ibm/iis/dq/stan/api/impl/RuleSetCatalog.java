// Stand-in for the standardization engine (com.ibm.iis.dq.stan.api.impl), which no registry serves.
// Written from its callers in 004_stan; only the members they call.
package com.ibm.iis.dq.stan.api.impl;

import com.ibm.iis.dq.stan.api.RuleSetHandle;
import com.ibm.iis.dq.stan.api.StanException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rule sets a service knows. Each rule set is a plain table on the class path,
 * {@code com/ibm/iis/dq/stan/tables/<NAME>.txt}, of {@code WORD CLASS} lines: a word or a phrase
 * (words separated by single blanks, upper case) and then its one-character class. Blank lines and
 * lines starting with {@code ;} are skipped. Tables are read once and kept.
 */
public class RuleSetCatalog {

	private static final String TABLE_FOLDER = "/com/ibm/iis/dq/stan/tables/";

	private final Map<String, Table> tables = new ConcurrentHashMap<String, Table>();

	/**
	 * @param name the rule set name, e.g. NCLASS
	 * @return a handle naming the rule set
	 * @throws StanException if there is no table for the rule set or it cannot be read
	 */
	public RuleSetHandle getRuleSet(String name) throws StanException {
		table(name);
		return new RuleSetHandle(name);
	}

	Table table(String name) throws StanException {
		Table table = tables.get(name);
		if (table == null) {
			table = read(name);
			tables.put(name, table);
		}
		return table;
	}

	private static Table read(String name) throws StanException {
		InputStream in = RuleSetCatalog.class.getResourceAsStream(TABLE_FOLDER + name + ".txt");
		if (in == null) {
			throw new StanException("Unknown rule set: " + name);
		}
		Table table = new Table();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";")) {
					continue;
				}
				String[] fields = line.split("\\s+");
				if (fields.length < 2 || fields[fields.length - 1].length() != 1) {
					throw new StanException("Rule set " + name + ": bad line '" + line + "'");
				}
				StringBuilder phrase = new StringBuilder(fields[0]);
				for (int i = 1; i < fields.length - 1; i++) {
					phrase.append(' ').append(fields[i]);
				}
				table.words.put(phrase.toString().toUpperCase(Locale.ROOT), fields[fields.length - 1].charAt(0));
				table.longest = Math.max(table.longest, fields.length - 1);
			}
		}
		catch (IOException e) {
			throw new StanException("Rule set " + name + " cannot be read", e);
		}
		return table;
	}

	/** The words of one rule set and the number of words in its longest phrase. */
	static class Table {
		final Map<String, Character> words = new HashMap<String, Character>();
		int longest = 1;
	}
}
