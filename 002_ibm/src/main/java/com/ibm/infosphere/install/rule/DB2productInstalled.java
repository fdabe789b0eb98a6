/*
 * Rule that checks whether the product named by $DB2_PRODUCT$ is installed in the DB2 copy from
 * $DB2_COPY$. It can also test the product's version against a target from the
 * $DB2_COMPARE_COPY_*$ variables, using the operator from $COMPARE_OPERATOR$. On Windows one
 * registry is searched. On other systems the Unix registry is searched first, then the V8
 * registry. The first product whose name matches and whose operator is recognised decides the
 * result; otherwise, or on any exception, the answer is false.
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
 * CustomCodeRule checking whether a DB2 product is installed in the DB2 copy
 */
public class DB2productInstalled extends CustomCodeRule {
	/**
	 * Short names accepted, in any case, in $DB2_PRODUCT$; getProductName maps them to the
	 * DB2ProductRegistry constants.
	 */
	static final String ESE = "ESE";
	static final String QP = "QP";
	static final String DOCE = "DOCE";
	static final String CLIENT = "CLIENT";
	static final String CONEE = "CONEE";
	static final String ADMCL = "ADMCL";
	static final String RCON = "RCON";
	/**
	 * Codes for the result of version.compareTo(installed): LESS_THAN needs target greater than
	 * installed, EXACTLY needs equal, AT_LEAST needs target not greater, and NO_COMPARE ignores
	 * the version.
	 */
	public static final int LESS_THAN = -1;
	public static final int EXACTLY = 0;
	public static final int AT_LEAST = 1;
	public static final int NO_COMPARE = 2;

	private transient DB2ProductRegistry db2Registry = null;
	/**
	 * Static and shared by all instances; a change of copy location since the previous call makes
	 * each registry reset.
	 */
	private static String db2InstallLocationBuf = null;

	/**
	 * check whether expected product is installed
	 * 
	 * @param db2Copy
	 * @param operator
	 *            0:equal ;1:compare the version not greater than
	 *            db2product;-1:compare the version greater than db2product;
	 *            2:no version comparison
	 * @param version
	 * @param productName
	 *            name of the expected product
	 * @return true or false
	 */
	public boolean isProductInstalled(DB2Component db2Copy, int operator,
			SoftwareVersion version, String productName) {
		try {
			
			if (db2Copy == null)
				return false;
			// True on the first call or when the copy location has changed since the previous
			// call.
			boolean resetFlag = (db2InstallLocationBuf == null || !db2InstallLocationBuf
					.equals(db2Copy.getInstallLocation())) ? true : false;
			db2InstallLocationBuf = db2Copy.getInstallLocation();
			
			String osName = System.getProperty("os.name");
			if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*")) {
				try {
					// get location of the product
					db2Registry = DB2RegistryFactory
							.getDB2Registry(WindowsDB2ProductRegistry.class);
					db2Registry.reset = resetFlag;

					DB2Component[] products = db2Registry
							.getProducts(db2Copy);
					// if is there the expected product
					if (products != null) {
						for (int j = 0; j < products.length; j++) {
							// Only the first matching product is compared; a match with an
							// operator outside the four codes returns nothing here, and the loop
							// goes on.
							if (productName.equals(products[j].getName())) {
								// Example: target 10.1 against installed 9.7 gives a positive
								// result, so LESS_THAN returns true and AT_LEAST returns false.
								int comparisonResult = version
										.compareTo(products[j].getVersion());
								switch (operator) {
								case LESS_THAN:
									return comparisonResult>0;
								case EXACTLY:
									return comparisonResult==0;
								case AT_LEAST:
									return comparisonResult<=0;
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
			} else { // for unix
				// On Unix the newer registry is tried first; if no match returns, control falls
				// through to the V8 lookup below.
				db2Registry = DB2RegistryFactory
								.getDB2Registry(UnixDB2ProductRegistry.class);
				db2Registry.reset = resetFlag;
				DB2Component[] v9products = db2Registry
										.getProducts(db2Copy);
				// if is there the expected product
				if (v9products != null) {
					for (int j = 0; j < v9products.length; j++) {
						if (productName.equals(v9products[j].getName())) {
							int comparisonResult = version.compareTo(v9products[j].getVersion());
							switch (operator) {
							case LESS_THAN:
								return comparisonResult>0;
							case EXACTLY:
								return comparisonResult==0;
							case AT_LEAST:
								return comparisonResult<=0;
							case NO_COMPARE:
								return true;
							}
						}
					}
				}
				
				//check v8 products if can't find products
				DB2ProductRegistry db2V8Reg = DB2RegistryFactory
								.getDB2Registry(UnixDB2V8ProductRegistry.class); 
				// The V8 registry gets the same reset decision, so both registries see the same
				// copy change.
				db2V8Reg.reset = resetFlag; 
				DB2Component[] v8products = db2V8Reg.getProducts(db2Copy);
				// A null V8 result ends the search as not installed; an empty one skips the loop
				// and also reaches false.
				if (v8products == null) {  // product not found
			            return false; 
			    }
				if (v8products.length!=0)
					for (int j = 0; j < v8products.length; j++) {
						if(productName.equals(v8products[j].getName())) {   
							int comparisonResult = version
									.compareTo(v8products[j].getVersion());
							switch (operator) {
							case LESS_THAN:
								return comparisonResult>0;
							case EXACTLY:
								return comparisonResult==0;
							case AT_LEAST:
								return comparisonResult<=0;
							case NO_COMPARE:
								return true;
							}
						}	         
					}
			}
		} catch (Exception se) {
			se.printStackTrace();
		}
		return false;
	}

	/**
	 * @return true or false
	 */
	public boolean evaluateRule() {

		// The default is replaced by getOperator, which itself falls back to NO_COMPARE.
		int operator = NO_COMPARE;
		DB2Component db2Copy = (DB2Component) VariableManagerProxy
				.getInstance().getObjVar("$DB2_COPY$");
		operator = getOperator();
		SoftwareVersion version = getVersion();
		String productName = getProductName();
		// The decision rests entirely on installer variables, so they must be set before this rule
		// is evaluated.
		return isProductInstalled(db2Copy, operator, version, productName);

	}

	public String getProductName() {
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
		}

		// Unset or unknown values give null; isProductInstalled then returns false, because no
		// name can match and any exception there is caught.
		return null;
	}

	/**
	 * Same mapping as in DB2FeatureInstalled; unset or unrecognised values fall back to
	 * NO_COMPARE.
	 */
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
		}
		return NO_COMPARE;
	}

	protected SoftwareVersion getVersion() {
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
