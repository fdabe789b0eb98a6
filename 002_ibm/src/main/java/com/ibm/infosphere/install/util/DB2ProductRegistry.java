package com.ibm.infosphere.install.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an installed DB2 tells about itself: its copies, and the products and features installed
 * in a copy. Each platform and DB2 generation reads this its own way (the subclasses); get a
 * registry from DB2RegistryFactory. The products and features of a copy are read once and kept
 * until reset is set.
 */
public abstract class DB2ProductRegistry {

	/**
	 * Product names (response file IDs) as the registries give them.
	 */
	public static final String ESE = "ENTERPRISE_SERVER_EDITION";
	public static final String DOCE = "DB2_DOCUMENTATION";
	public static final String QP = "QUERY_PATROLLER";
	public static final String CLIENT = "CLIENT";
	public static final String CONEE = "CONNECT_ENTERPRISE_EDITION";
	public static final String ADMCL = "ADMINISTRATION_CLIENT";
	public static final String RCON = "II_RELATIONAL_WRAPPERS";

	/**
	 * When true, the next getProducts or getFeatures forgets what was kept and reads DB2 again.
	 */
	public boolean reset = true;

	private final Map<String, DB2Component[]> products = new HashMap<String, DB2Component[]>();

	private final Map<String, DB2Component[]> features = new HashMap<String, DB2Component[]>();

	/**
	 * The installed copies, read afresh on every call; none when DB2 cannot be asked.
	 */
	public abstract DB2Component[] getCopies();

	/**
	 * The products installed in the copy.
	 */
	public DB2Component[] getProducts(DB2Component copy) {
		forgetIfReset();
		DB2Component[] found = products.get(copy.getInstallLocation());
		if (found == null) {
			found = readProducts(copy);
			products.put(copy.getInstallLocation(), found);
		}
		return found;
	}

	/**
	 * The features installed in the copy.
	 */
	public DB2Component[] getFeatures(DB2Component copy) {
		forgetIfReset();
		DB2Component[] found = features.get(copy.getInstallLocation());
		if (found == null) {
			found = readFeatures(copy);
			features.put(copy.getInstallLocation(), found);
		}
		return found;
	}

	private synchronized void forgetIfReset() {
		if (reset) {
			products.clear();
			features.clear();
			reset = false;
		}
	}

	protected abstract DB2Component[] readProducts(DB2Component copy);

	protected abstract DB2Component[] readFeatures(DB2Component copy);
}
