/*
 * Install rule that looks up the copy stored in $DB2_COPY$ in a product registry and checks the
 * product named by $DB2_PRODUCT$. Its installed version is compared with a version built from the
 * $DB2_COMPARE_COPY_*$ variables, using the relation named by $COMPARE_OPERATOR$. Windows uses one
 * registry; other systems try the Unix registry and fall back to the V8 registry when nothing
 * matches. The static db2InstallLocationBuf keeps the last install location across evaluations, so
 * registries reset only when it changes. Any exception makes the rule false.
 */
package com.ibm.infosphere.install.rule;

import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.DB2RegistryFactory;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.UnixDB2V8ProductRegistry;
import com.ibm.infosphere.install.util.WindowsDB2ProductRegistry;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;
import com.zerog.ia.api.pub.CustomCodeRule;

/**
 * This rule is true if product with a given version is installed at a certain
 * level compared to the given version.
 * 
 */
public class DB2productInstalled extends CustomCodeRule {

	static final String ESE = "ESE";
	static final String QP = "QP";
	static final String DOCE = "DOCE";
	static final String CLIENT = "CLIENT";
	static final String CONEE = "CONEE";
	static final String ADMCL = "ADMCL";
	static final String RCON = "RCON";

	/**
	 * Codes returned by getOperator; missing or unknown operator text maps to NO_COMPARE.
	 */
	static final int LESS_THAN = -1;
	static final int EXACTLY = 0;
	static final int AT_LEAST = 1;
	static final int NO_COMPARE = 2;

	private transient DB2ProductRegistry db2Registry = null;
	/**
	 * Static, so shared by every instance and evaluation; it stays null until the first evaluation
	 * with a non-null copy.
	 */
	private static String db2InstallLocationBuf;


	/*
	 * Evaluates this product rule.
	 * 
	 * @see com.zerog.ia.api.pub.RuleEvaluator#evaluateRule()
	 */
	public boolean evaluateRule() {

		try {

			int operator = NO_COMPARE;
			// A missing copy object makes the rule false before the cached location is read or
			// changed.
			DB2Component db2Copy = (DB2Component) VariableManagerProxy.getInstance().getObjVar("$DB2_COPY$");

			if (db2Copy == null) {
				return false;
			}
			
			// To optimize performance, only load Registry objects once
			boolean resetFlag = (db2InstallLocationBuf == null) || !db2InstallLocationBuf.equals(db2Copy.getInstallLocation());
			// resetFlag is computed from the previous location before it is overwritten. For
			// example, evaluating /opt/a twice gives true and then false, and switching to /opt/b
			// gives true again.
			db2InstallLocationBuf = db2Copy.getInstallLocation();

			operator = getOperator();
			
			SoftwareVersion version = getVersion();
			String osName = System.getProperty("os.name");
			String productName = getProductName();
			
			if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {

				try {
					db2Registry = DB2RegistryFactory
							.getDB2Registry(WindowsDB2ProductRegistry.class);
					db2Registry.reset = resetFlag;
					
					DB2Component[] products = db2Registry
							.getProducts(db2Copy);
					if (products != null) {
						for (int j = 0; j < products.length; j++) {
							// If getProductName returned null and at least one product is listed,
							// this call throws NullPointerException, which the catch blocks turn
							// into false.
							if (productName.equals(products[j].getName())) {
								// With the usual compareTo sign, a positive result means the
								// compare version is higher than the installed one. For example,
								// comparing 9.5 with an installed 9.7 gives a negative result, so
								// AT_LEAST is true and LESS_THAN is false.
								int comparisonResult = version
										.compareTo(products[j].getVersion());

								// The first product with a matching name decides the result; later
								// entries are not examined.
								switch (operator) {
								case LESS_THAN:
									return comparisonResult > 0;
								case EXACTLY:
									return comparisonResult == 0;
								case AT_LEAST:
									return comparisonResult <= 0;
								case NO_COMPARE:
									return true;
								}
							}
						}
					}
				} catch (ClassCastException cce) {
					cce.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			} else {
				// Unix system
				
				DB2Component[] v9products;
				// This branch has no inner try, so registry failures reach the outer catch and
				// give false.
				db2Registry = DB2RegistryFactory
						.getDB2Registry(UnixDB2ProductRegistry.class);
				db2Registry.reset = resetFlag;
				v9products = db2Registry
						.getProducts(db2Copy);
				
				if (v9products != null) {
					for (int j = 0; j < v9products.length; j++) {
						if (productName
								.equals(v9products[j].getName())) {
							int comparisonResult = version
									.compareTo(v9products[j].getVersion());
							switch (operator) {
							case LESS_THAN:
								return comparisonResult > 0;
							case EXACTLY:
								return comparisonResult == 0;
							case AT_LEAST:
								return comparisonResult <= 0;
							case NO_COMPARE:
								return true;
							}
						}
					}
				}

				// no DB2 9.x case, try DB2 8
				DB2ProductRegistry db2V8Reg = DB2RegistryFactory.getDB2Registry(UnixDB2V8ProductRegistry.class);
				// The V8 registry is reached only when the Unix registry returned null, an empty
				// array, or no entry with the product name; it gets the same reset flag.
				db2V8Reg.reset = resetFlag;
				DB2Component[] v8products = db2V8Reg.getProducts(db2Copy);
				if (v8products != null && v8products.length != 0){
					for (int j = 0; j < v8products.length; j++) {
						if(productName.equals(v8products[j].getName())){
							int comparisonResult = version.compareTo(v8products[j].getVersion());
							switch (operator) {
							case LESS_THAN:
								return comparisonResult > 0;
							case EXACTLY:
								return comparisonResult == 0;
							case AT_LEAST:
								return comparisonResult <= 0;
							case NO_COMPARE:
								return true;
							}
						}
					}
				}
				return false;
			}
		} catch (Exception se) {
			se.printStackTrace();
			return false;
		}
		// Reached only on Windows when the registry returned null or no product with the name.
		return false;

	}

	public String getProductName() {
		// Maps the variable case-insensitively to the registry constant, e.g. "ese" gives
		// DB2ProductRegistry.ESE; any other value, including null, gives null.
		String product = VariableManagerProxy.getInstance().getVar(
				"$DB2_PRODUCT$");

		if (ESE.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.ESE;
		} else if (QP.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.QP;
		} else if (DOCE.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.DOCE;
		} else if (CLIENT.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.CLIENT;
		} else if (CONEE.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.CONEE;
		} else if (ADMCL.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.ADMCL;
		} else if (RCON.equalsIgnoreCase(product)) {
			return DB2ProductRegistry.RCON;
		} else {
			return null;
		}

	}

	public int getOperator() {
		String oper = VariableManagerProxy.getInstance().getVar(
				"$COMPARE_OPERATOR$");

		if ("LESS_THAN".equalsIgnoreCase(oper)) {
			return LESS_THAN;
		} else if ("EXACTLY".equalsIgnoreCase(oper)) {
			return EXACTLY;
		} else if ("AT_LEAST".equalsIgnoreCase(oper)) {
			return AT_LEAST;
		} else if ("NO_COMPARE".equalsIgnoreCase(oper)) {
			return NO_COMPARE;
		} else {
			// default is no compare
			return NO_COMPARE;
		}

	}

	protected SoftwareVersion getVersion() {
		// A new version is built on every call from the four comparison variables, one per part.
		SoftwareVersion version = new SoftwareVersion();

		version.setMajor(VariableManagerProxy.getInstance().getVar(
				"$DB2_COMPARE_COPY_MAJOR$"));
		version.setMinor(VariableManagerProxy.getInstance().getVar(
				"$DB2_COMPARE_COPY_MINOR$"));
		version.setMaintenance(VariableManagerProxy.getInstance().getVar(
				"$DB2_COMPARE_COPY_MAINTENANCE$"));
		version.setUpdate(VariableManagerProxy.getInstance().getVar(
				"$DB2_COMPARE_COPY_UPDATE$"));

		return version;
	}
	
}
