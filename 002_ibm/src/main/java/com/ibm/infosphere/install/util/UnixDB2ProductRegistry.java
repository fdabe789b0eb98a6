package com.ibm.infosphere.install.util;

import com.installshield.product.SoftwareVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The copies of DB2 version 9 and later on Unix, as db2ls (on the PATH) lists them in its
 * colon-separated form: a header line naming the columns, starting with '#', then one line a
 * copy, product or feature.
 * <ul>
 * <li>db2ls -c: the copies (columns PATH, VRMF, FIXPACK);</li>
 * <li>db2ls -q -p -c -b &lt;path&gt;: the products of a copy (PRODUCT_RSP_FILE_ID, VRMF);</li>
 * <li>db2ls -q -a -c -b &lt;path&gt;: all its products and features (FEATURE_RSP_FILE_ID, VRMF).</li>
 * </ul>
 */
public class UnixDB2ProductRegistry extends DB2ProductRegistry {

	private static final String DB2LS = "db2ls";

	/**
	 * The shared registry (the one DB2RegistryFactory hands out).
	 */
	public static UnixDB2ProductRegistry getInstance() {
		return DB2RegistryFactory.getDB2Registry(UnixDB2ProductRegistry.class);
	}

	@Override
	public DB2Component[] getCopies() {
		List<DB2Component> copies = new ArrayList<DB2Component>();
		for (Map<String, String> row : query(DB2LS, "-c")) {
			UnixDB2Copy copy = new UnixDB2Copy();
			copy.setName(row.get("PATH"));
			copy.setInstallLocation(row.get("PATH"));
			copy.setVersion(new SoftwareVersion(row.get("VRMF")));
			copy.setFixpack(row.get("FIXPACK"));
			copy.setExisting(true);
			copies.add(copy);
		}
		return copies.toArray(new DB2Component[copies.size()]);
	}

	@Override
	protected DB2Component[] readProducts(DB2Component copy) {
		return components(copy, "PRODUCT_RSP_FILE_ID", query(DB2LS, "-q", "-p", "-c", "-b", copy.getInstallLocation()));
	}

	@Override
	protected DB2Component[] readFeatures(DB2Component copy) {
		return components(copy, "FEATURE_RSP_FILE_ID", query(DB2LS, "-q", "-a", "-c", "-b", copy.getInstallLocation()));
	}

	private static DB2Component[] components(DB2Component copy, String idColumn, List<Map<String, String>> rows) {
		List<DB2Component> found = new ArrayList<DB2Component>();
		for (Map<String, String> row : rows) {
			DB2Component component = new DB2Component();
			component.setName(row.get(idColumn));
			component.setInstallLocation(copy.getInstallLocation());
			component.setVersion(new SoftwareVersion(row.get("VRMF")));
			component.setExisting(true);
			found.add(component);
		}
		return found.toArray(new DB2Component[found.size()]);
	}

	/**
	 * The rows of the program's colon-separated output, each a map from column name to value.
	 * Lines before the header, and lines after it that start with '#', are left out. A program
	 * that cannot be run gives no rows.
	 */
	static List<Map<String, String>> query(String... command) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<String> lines;
		try {
			lines = ProgramRunner.output(command);
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "DB2 could not be asked with " + command[0] + ": " + e.getMessage());
			return rows;
		}
		String[] header = null;
		for (String line : lines) {
			if (line.startsWith("#")) {
				if (header == null) {
					header = line.substring(1).split(":");
				}
			} else if (header != null && line.trim().length() > 0) {
				String[] values = line.split(":", -1);
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < header.length && i < values.length; i++) {
					row.put(header[i].trim(), values[i].trim());
				}
				rows.add(row);
			}
		}
		return rows;
	}
}
