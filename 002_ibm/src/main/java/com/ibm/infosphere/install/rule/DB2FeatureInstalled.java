/*
 * Rule that checks whether the DB2 copy stored in $DB2_COPY$ contains every feature listed in the
 * comma-separated $DB2_INSTALLED_FEATURES$. It can also compare the installed feature version with
 * a target built from the $DB2_COMPARE_COPY_*$ variables. evaluateRule splits the list and passes
 * it to installed. installed chooses the Windows or Unix registry by os.name, matches names, and
 * applies the operator read from $COMPARE_OPERATOR$. Any exception makes the rule false.
 */
package com.ibm.infosphere.install.rule;

import com.ibm.infosphere.install.util.DB2Component;
import com.ibm.infosphere.install.util.DB2ProductRegistry;
import com.ibm.infosphere.install.util.DB2RegistryFactory;
import com.ibm.infosphere.install.util.UnixDB2ProductRegistry;
import com.ibm.infosphere.install.util.WindowsDB2ProductRegistry;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.installshield.product.SoftwareVersion;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;

/**
 * CustomCodeRule checking whether DB2 features are installed in the DB2 copy
 */
public class DB2FeatureInstalled extends CustomCodeRule
{
    /**
     * These codes interpret target.compareTo(installed); for example, with target 9.5 and
     * installed 9.1 the result is positive, so LESS_THAN holds.
     */
    static final int LESS_THAN = -1;
    static final int EXACTLY = 0;
    static final int AT_LEAST = 1;
    static final int NO_COMPARE = 2;

    private String[] featureArray = new String[0];
    private int operator = NO_COMPARE;
    private SoftwareVersion version = new SoftwareVersion();
    private transient DB2ProductRegistry db2Registry = null;
    private transient DB2Component[] copies = null;
    /**
     * Static, so all instances share it; it records the copy location seen by the previous call.
     */
    private static String db2InstallLocationBuf = null;

    /**
     * Rule Name
     * @return rule name
     */
    public String defaultName()
    {
        return "db2FeatureInstalled";
    }

    /**
     * @return true or false
     */
    public boolean evaluateRule()
    {
    	String features = VariableManagerProxy.getInstance().getVar(
				"$DB2_INSTALLED_FEATURES$");
    	
    	// The split does not trim entries, so "A, B" looks for " B" and will not match a feature
    	// named B.
    	return installed( features.split (","));
    }

    /**
     * check feature installation
     * @param chooseFeature the features that must all be installed
     * @return true or false
     */
    public boolean installed( String[] chooseFeature)
    {
        try
        {

            DB2Component db2Copy = (DB2Component) VariableManagerProxy
    					.getInstance().getObjVar("$DB2_COPY$");

            // With no copy selected, no feature can be installed.
            if(db2Copy==null)  
                return false;
            
            
            // parseBoolean is true only for "true" in any case; an unset variable means the update
            // level is compared too.
            boolean ignore_update =  
            Boolean.parseBoolean(VariableManagerProxy.getInstance().getVar("$IGNORE_DB2_COPY_UPDATE$"));
            // The registry is told to reset on the first call and whenever the copy location
            // differs from the previous call.
            boolean resetFlag = (db2InstallLocationBuf ==null || !db2InstallLocationBuf.equals(db2Copy.getInstallLocation()))?true:false;
            db2InstallLocationBuf = db2Copy.getInstallLocation();
            
            operator=getOperator();
            SoftwareVersion version = getVersion();
            
            
            
            String osName = System.getProperty("os.name");
            // Case-insensitive match for "windows" anywhere in the OS name; every other OS uses
            // the Unix registry.
            if (osName.matches(".*[Ww][Ii][Nn][Dd][Oo][Ww][Ss].*"))
            {
                db2Registry = DB2RegistryFactory.getDB2Registry(WindowsDB2ProductRegistry.class);
                db2Registry.reset = resetFlag;
            }
            else
            {
                db2Registry = DB2RegistryFactory.getDB2Registry(UnixDB2ProductRegistry.class);
                db2Registry.reset = resetFlag;
            }
            
            int existAllFeatures = 0;
            File existedPath = new File (db2Copy.getInstallLocation());
            DB2Component[] features = db2Registry.getFeatures(db2Copy);
            SoftwareVersion currentVerision = null;
            // Each equal (installed, chosen) pair adds one; for example, chosen {A,B} against
            // installed A,B,C counts 2, which equals the length. The version is taken from the
            // first matching feature in registry order.
            for (int j = 0; j < features.length; j++) {
                for (int k = 0; k < chooseFeature.length; k++) {
                    if (chooseFeature[k].equals(features[j].getName())) {
                        existAllFeatures++;
                        if (currentVerision == null)
                            currentVerision = features[j].getVersion();
                    }
                }
            }
            // A missing feature makes the count fall short, so the rule fails before any version
            // check.
            if (existAllFeatures != chooseFeature.length)
                return false;
            
            // Copying the installed update level into the target leaves only major, minor and
            // maintenance to decide the comparison.
            if(ignore_update){
                version.setUpdate(currentVerision.getUpdate());
            }
            
            int comparisonResult=version.compareTo(currentVerision);
            switch (operator)
            {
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
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return false;
    }
    
    /**
     * Unset or unrecognised values fall back to NO_COMPARE, which accepts any version.
     */
    public int getOperator()
    {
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
        
    /**
     * Each version part is set from the string held in its installer variable.
     */
    protected SoftwareVersion getVersion()
    {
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
