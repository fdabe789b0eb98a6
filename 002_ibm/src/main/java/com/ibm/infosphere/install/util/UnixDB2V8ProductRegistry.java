package com.ibm.infosphere.install.util;

import com.installshield.product.SoftwareVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The copies of DB2 version 8 on Unix, which db2ls does not know: they are read from the DB2
 * global registry, as db2greg -dump (on the PATH) prints it, one comma-separated record a line.
 * A product installed in a copy is a service record S,&lt;product&gt;,&lt;VRMF&gt;,&lt;copy path&gt;; the
 * records of version 8 make the version 8 copies, in the order of the registry. The global
 * registry keeps no features.
 */
public class UnixDB2V8ProductRegistry extends DB2ProductRegistry {

	@Override
	public DB2Component[] getCopies() {
		Map<String, DB2Component> copies = new LinkedHashMap<String, DB2Component>();
		for (String[] record : records("S")) {
			if (isVersion8(record) && !copies.containsKey(record[3])) {
				UnixDB2Copy copy = new UnixDB2Copy();
				copy.setName(record[3]);
				copy.setInstallLocation(record[3]);
				SoftwareVersion version = new SoftwareVersion(record[2]);
				copy.setVersion(version);
				copy.setFixpack(version.getUpdate());
				copy.setExisting(true);
				copies.put(record[3], copy);
			}
		}
		return copies.values().toArray(new DB2Component[copies.size()]);
	}

	@Override
	protected DB2Component[] readProducts(DB2Component copy) {
		List<DB2Component> products = new ArrayList<DB2Component>();
		for (String[] record : records("S")) {
			if (isVersion8(record) && record[3].equals(copy.getInstallLocation())) {
				DB2Component product = new DB2Component();
				product.setName(record[1]);
				product.setInstallLocation(record[3]);
				product.setVersion(new SoftwareVersion(record[2]));
				product.setExisting(true);
				products.add(product);
			}
		}
		return products.toArray(new DB2Component[products.size()]);
	}

	@Override
	protected DB2Component[] readFeatures(DB2Component copy) {
		return new DB2Component[0];
	}

	private static boolean isVersion8(String[] record) {
		return record[2].startsWith("8.");
	}

	/**
	 * The records of the given type (S, I or V) in the DB2 global registry, each split at its
	 * commas and holding at least four fields; none when db2greg cannot be run.
	 */
	static List<String[]> records(String type) {
		List<String[]> records = new ArrayList<String[]>();
		List<String> lines;
		try {
			lines = ProgramRunner.output("db2greg", "-dump");
		} catch (Exception e) {
			CommonLogger.log(CommonLogger.LogLevel.WARN, "The DB2 global registry could not be read: " + e.getMessage());
			return records;
		}
		for (String line : lines) {
			String[] fields = line.split(",", -1);
			if (fields.length >= 4 && fields[0].trim().equals(type)) {
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				records.add(fields);
			}
		}
		return records;
	}
}
