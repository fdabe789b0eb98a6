package com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel;

import com.ibm.infosphere.install.util.panel.CopyInfo;
import com.ibm.infosphere.install.util.panel.ReusePanelCoreTemplate;
import com.ibm.infosphere.install.util.panel.ReusePanelSubjectTemplate;
import com.ibm.infosphere.install.util.service.ServiceException;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.action.WASSelectionPanelWizardAction;
import com.installshield.product.SoftwareVersion;

import java.io.File;
import java.util.Observer;

/**
 * See {@link WASSelectionPanel} javadoc block.
 * 
 */
public class WASSelectionCorePanel extends ReusePanelCoreTemplate implements Observer {

	public static String WAS_CE_KEY = "IBMWASCE";
	public static final String DSW_FILE = "warehouse.ast";
	
	// default information
	public static String DEFAULT_WAS_LOCATION;
	/**
	 * Each version's formatted string must agree with its major, minor, maintenance and update
	 * parts.
	 */
	public static final SoftwareVersion DEFAULT_WAS_VERSION = new SoftwareVersion();
	static {
		DEFAULT_WAS_VERSION.setMajor("7");
		DEFAULT_WAS_VERSION.setMinor("0");
		DEFAULT_WAS_VERSION.setMaintenance("0");
		DEFAULT_WAS_VERSION.setUpdate("3");
		DEFAULT_WAS_VERSION.setFormatted("7.0.0.3");
	}
	public static final SoftwareVersion MINIMUM_WAS_VERSION = new SoftwareVersion();
	static {
		MINIMUM_WAS_VERSION.setMajor("6");
		MINIMUM_WAS_VERSION.setMinor("1");
		MINIMUM_WAS_VERSION.setMaintenance("0");
		MINIMUM_WAS_VERSION.setUpdate("23");
		MINIMUM_WAS_VERSION.setFormatted("6.1.0.23");
	}
	public static final SoftwareVersion WAS_VERSION_7 = new SoftwareVersion();
	static {
		WAS_VERSION_7.setMajor("7");
		WAS_VERSION_7.setMinor("0");
		WAS_VERSION_7.setMaintenance("0");
		WAS_VERSION_7.setUpdate("0");
		WAS_VERSION_7.setFormatted("7.0.0.0");
	}
	
	// default name
	public static final String DEFAULT_WAS_NAME = "WebSphere Application Server";
    /**
     * Holds an object of type <code>WASSelectionPanel</code> which is a wrapper for calling 
     * methods in this core panel.
     */
	private static WASSelectionPanel helper;
	
	/**
     * The default CopyInfo object. 
     */
    private CopyInfo defaultCopyInfo = new CopyInfo();
    
    /**
     * The CopyInfo objects retrieved through the service.
     */
    protected CopyInfo[] wasInstances;
    
    /**
     * The constructor. 
     */
    public WASSelectionCorePanel(WASSelectionPanel helper) {
        // helper is static, so constructing another core panel repoints every instance at the
        // newest helper.
        WASSelectionCorePanel.helper = helper;
    }

    /**
	 * Chooses the bundled WAS copy if the current instance is bundled, otherwise updates the status of the given copy.
	 * @param copy the copy to check
	 * @return false if the bundled copy was chosen and no further validation is needed, true otherwise. 
	 */
	@Override
	public boolean checkCopyInfo(Object copy) {
		
		// If we already found a bundled WAS copy, there is not really a need for any further validation
		boolean isCurrentInstanceBundled = VariableManagerProxy.getInstance().getVar("$CURRENT_INSTANCE_BUNDLED_FOR_WAS$").equals("true");
		if (isCurrentInstanceBundled) {
			// setNewInstance(false) makes setChosenValues record was.installed as "true" for the
			// bundled copy.
			CopyInfo bundledWASCopy = ((CopyInfo)VariableManagerProxy.getInstance().getObjVar("$BUNDLED_WAS_COPY$"));
			setChosenCopyInfo(bundledWASCopy);
			helper.setNewInstance(false);
			// Bundled instances are automatically valid, so bypass the remaining validation steps
			return false;
		}
		
		// If not bundled, then update status of the copy
		updateCopyStatus(copy);
		return true;
	}
    
    @Override
    public Object[] getCopies() {
        // initialCopyInfos reads this array, so this must run first and store a non-null array.
        wasInstances = (CopyInfo[])VariableManagerProxy.getInstance().getObjVar("$RETRIEVED_WAS_COPIES$");
        return wasInstances;
    }
    
	@Override
	public void initialCopyInfos() {
	    // Null entries leave null slots, but i still advances, so names keep their original index.
	    // For example, if the second entry is null, the third is still named "WebSphere
	    // Application Server[2]".
	    CopyInfo[] copyInfos = new CopyInfo[wasInstances.length];
		int i = 0;
	    for (Object instance : wasInstances) {
		    if (instance instanceof CopyInfo) {
		        copyInfos[i] = (CopyInfo)instance;
		        copyInfos[i].setName("WebSphere Application Server" + "[" + i + "]");
		    }
		    i++;
		}
	    helper.setCopyInfos(copyInfos);
	}
    
    /**
     * Initializes panel, marks it as a new instance and sets up the default copy info
     * with the default WAS name, location and version.
     */
    @Override
    public void initialize() {
	    helper.setNewInstance(true);
	    defaultCopyInfo.setName(DEFAULT_WAS_NAME);
	    // This static is reassigned on every initialize, so it reflects the latest panel only.
	    DEFAULT_WAS_LOCATION = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$$/$appServer");
	    defaultCopyInfo.setLocation(DEFAULT_WAS_LOCATION);
	    defaultCopyInfo.setVersion(DEFAULT_WAS_VERSION.toString());
	    
	    helper.setDefault_copy_info(defaultCopyInfo);
	}
    
	/**
     * Registers the WAS install location variable for the response file.
     */
    @Override
    public void recordResponseFile() {
        // This is the same variable that setChosenValues and setDefaultValues write as
        // was.installLocation.
        String[] variables = new String[]{"$was.installLocation$"};   
        String title = "WebSphere Applicaiton Server";
  
        try {
            ServiceProxy.getInstance().invoke("registerDecoration", variables, title);
        } catch (ServiceException e) {
            // A failed registration is only printed, and the panel carries on.
            e.printStackTrace();
         }

    }

	/**
	 * Fills variables with information of the chosen copy, namely path, installed flag and version.
	 */
	@Override
	public void setChosenValues () {
	    VariableManagerProxy.getInstance().setVar("was.installLocation", getAbsoluteLocation(
	            helper.getChosen_copy_info().getLocation()));
	    // "false" when a new copy is being installed, "true" when an existing copy is reused.
	    VariableManagerProxy.getInstance().setVar("was.installed", String.valueOf(!helper.isNewInstance()));
	    VariableManagerProxy.getInstance().setVar("was.version", helper.getChosen_copy_info().getVersion());
	    VariableManagerProxy.getInstance().setVar("WAS_COPY_VALIDATION_PASSED", "true");
	}
	
	@Override
	public void setDefaultValues() {
	    VariableManagerProxy.getInstance().setVar("was.installLocation", getAbsoluteLocation(
	            helper.getDefault_copy_info().getLocation()));
	    VariableManagerProxy.getInstance().setVar("was.installed", String.valueOf(!helper.isNewInstance()));
	    VariableManagerProxy.getInstance().setVar("was.version", helper.getDefault_copy_info().getVersion());
	    VariableManagerProxy.getInstance().setVar("WAS_COPY_VALIDATION_PASSED", "true");
	}
	
	/**
	 * Marks the WAS copy validation as passed and, when reusing an existing copy, looks for an installed data tools web location.
	 */
	@Override
	public boolean validateNext() {
		// Set whatever the outcome of the lookup below; this method always returns true.
		VariableManagerProxy.getInstance().setVar("WAS_COPY_VALIDATION_PASSED","true");
		if (!helper.isNewInstance()) {
			
			/* On a reuse panel: look for data tools web - if it exists, record its location and that it is already installed*/
			File flagFile = new File(VariableManagerProxy.getInstance().getVar("$was.installLocation$"), DSW_FILE);
			String dsWebLocation = WASSelectionPanelWizardAction.getBundledISWLocation(flagFile, "datatoolsweb.installLocation");
			// A null, blank or nonexistent location leaves both DSWEB variables untouched.
			if ((dsWebLocation != null) && !"".equals(dsWebLocation.trim()) && (new File(dsWebLocation).exists())) {
				VariableManagerProxy.getInstance().setVar("DSWEB_INSTALL_DIR", dsWebLocation);
				VariableManagerProxy.getInstance().setVar("DSWEB_INSTALLED_FLAG", "true");
			}
		}
		return true;
	}
	
	/**
     * Sets the status of a non-bundled CopyInfo to AVAILABLE or UNSUPPORTEDCOPY depending on its version. 
     * @param instance the copy to update
     */
	private void updateCopyStatus(Object instance) {
		CopyInfo copyInfo = (CopyInfo)instance;
		// Bundled copies keep their status; only other copies are rated by version.
		if (copyInfo.getStatus() != ReusePanelSubjectTemplate.Status.BUNDLEDCOPY) {
    		String installLocation = copyInfo.getLocation();
    		if (!isVersionValid(copyInfo)) {
    			// The status goes on the helper's copy with the same location, not on the object
    			// passed in.
    			helper.getCopyInfoByLocation(installLocation).setStatus(ReusePanelSubjectTemplate.Status.UNSUPPORTEDCOPY);
    			return;
    		}
    		helper.getCopyInfoByLocation(installLocation).setStatus(ReusePanelSubjectTemplate.Status.AVAILABLE);
		}
    }

	/**
	 * @param copyInfo
	 * @return true if the version is at least the minimum version and, for version 7, at least the default version; false otherwise. 
	 */
	public static boolean isVersionValid(CopyInfo copyInfo) {
		SoftwareVersion actualVersion = new SoftwareVersion(copyInfo.getVersion());
		
		// Check if the version is:
		//    	1. At least 6.1.0.23 and below 7.0.0.0
		//      or 2. At least 7.0.0.3
		if (actualVersion.compareTo(MINIMUM_WAS_VERSION) >= 0 
			&& (actualVersion.compareTo(WAS_VERSION_7) < 0
					|| actualVersion.compareTo(DEFAULT_WAS_VERSION) >= 0 )) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @param copyInfo
	 * @return true if the copyInfo is BUNDLEDCOPY. 
	 */
	public static boolean isWASCopyBundled(CopyInfo copyInfo) {
		if (copyInfo.getStatus() == ReusePanelSubjectTemplate.Status.BUNDLEDCOPY) {
			return true;
		} 
		return false;
	}
	
	/**
     * Sets the chosen copy info of the helper panel.
     * @param copy the copyInfo
     */
	private void setChosenCopyInfo(CopyInfo copy) {
		helper.setChosen_copy_info(copy);
	}
	
	/**
	 * Resolves a relative location against the user install dir.
	 * @param location location entered by user.
	 * @return absolute install location path.
	 */
	private String getAbsoluteLocation(String location) {
		// location must not be null. Absolute paths come back unchanged. For example, "appServer"
		// with $USER_INSTALL_DIR$ /opt/prod becomes /opt/prod/appServer.
		File selectedDirectory = new File(location);
        if (!selectedDirectory.isAbsolute()) {
            String productLocation = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");
            selectedDirectory = new File(productLocation, location);
            location = selectedDirectory.getAbsolutePath();
        }
        return location;
	}

}
