package com.ibm.infosphere.install.wizard.plugin.copyCreationPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Picks a copy name from the copies recorded under NODE_NAME in the system preferences.
 */
public class CopyCreationCorePanel implements CorePanel, Observer, CommonLogger.ILogLevel {

	CopyCreationPanel copyCreationPanel;
	
	private String copyName = "ISWCOPY01";
	
	public static final String NODE_NAME = "com/ibm/dsw/install";

	public CopyCreationCorePanel (CopyCreationPanel copyCreationPanel) {
		this.copyCreationPanel = copyCreationPanel;
	}

	public boolean initial() {		
		copyName = copyCreationPanel.getCopyName();
		if (File.pathSeparatorChar == '/') {
			return false;
		}
		try {
			// read the history copy instance info from registry 
			if(Preferences.systemRoot().nodeExists(NODE_NAME)){
				Preferences prefs = Preferences.systemRoot().node(NODE_NAME);
				String[] copyNames = prefs.childrenNames();
				String tempcopy="";
				// The loop variable hides the field, so the field can be reached here only as
				// this.copyName.
				for (String copyName : copyNames) {
					if (prefs.nodeExists(copyName) ) {
						String path = prefs.node(copyName).get("path", null);

						if (path!=null) {
							File pathDir = new File(path);
							String destination = VariableManagerProxy.getInstance().getVar("$USER_INSTALL_DIR$");

							//If there is a previous copy with the same destination, we don't need a new copyName
							if (destination!=null && pathDir.equals(new File(destination))){
								this.copyName = copyName;
								// Reusing a copy returns false and leaves the panel's name
								// unchanged.
								return false;
							}else if(copyName.startsWith("ISWCOPY")&&copyName.substring(7).matches("[0-9]{2}")){
								//if not, we should generate the next one
								tempcopy = generateCopyName(new Integer(copyName.substring(7))+1);
								//compare with copyName generated, find out the max number
								if(tempcopy.compareTo(this.copyName)>0){
									// Zero padding makes string order match numeric order. With
									// ISWCOPY03 and ISWCOPY07 recorded, the result is ISWCOPY08 if
									// that name is free.
									this.copyName = tempcopy;
								}
							}
						}
					}
				}
			}

			//If it is the initial run, we don't get any copies
			if(copyName.length()==0){
				copyName = generateCopyName(1);
			}
		} catch (BackingStoreException e) {
			// The name found so far is still passed to the panel.
			e.printStackTrace();
		}
		copyCreationPanel.setCopyName(copyName); 
		return true;
	}

	/**
	 * Tries ISWCOPY plus i padded to two digits and moves up past registered names. An i of 99 or
	 * more gives ISWCOPY99 without a check.
	 */
	public static String generateCopyName(int i) throws BackingStoreException {
		if(i>=99){
			return "ISWCOPY99";
		}
		//generate the tentative copyName
		String desiredName = String.format("ISWCOPY%02d", i);
		
		//check whether the tentative name is already in the registry
		if(Preferences.systemRoot().nodeExists(NODE_NAME)){
			Preferences prefs = Preferences.systemRoot().node(NODE_NAME);
			String[] copyNames = prefs.childrenNames();
			for(int j=0;j<copyNames.length;j++){
				if(copyNames[j].equals(desiredName)){
					i++;
					desiredName = generateCopyName(i);
				}
			}
		}
		
		return desiredName;
	}

	public boolean okToContinue() {		
		// Publishes the panel's name rather than this class's field.
		VariableManagerProxy.getInstance().setVar("ISW_COPYNAME", copyCreationPanel.getCopyName());
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public void recordResponseFile() {		

	}

	public void update(Observable o, Object arg) {
		
	}

	/**
	 * @return the copyName
	 */
	public String getCopyName() {
		return copyName;
	}

	/**
	 * @param copyName the copyName to set
	 */
	public void setCopyName(String copyName) {
		this.copyName = copyName;
	}
}
