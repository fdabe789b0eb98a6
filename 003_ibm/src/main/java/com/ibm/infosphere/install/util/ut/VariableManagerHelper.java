package com.ibm.infosphere.install.util.ut;

import com.ibm.infosphere.install.util.variable.VariableManager;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * used to help a easy construction of a VariableManager for unit test
 * 
 *
 */
public class VariableManagerHelper {
    /**
     * construct a mock VariableManager
     * 
     * @param strVariableMap
     *            Map for string variables
     * @param objVariableMap
     *            Map for Object variables
     * @return mock VariableManager
     */
    public static VariableManager getMockVariableManager(Map<String, String> strVariableMap, Map<String, Object> objVariableMap) {
        // The mock keeps values in its own maps and reads or writes only para[0] and para[1].
        // getValue always returns null.
        VariableManager variableManagerMock = new VariableManager() {
            private Map<String, String> _strVariableMap = new HashMap<String, String>();
            private Map<String, Object> _objVariableMap = new HashMap<String, Object>();

            public Object getObjVar(String... para){
				return _objVariableMap.get(para[0]);
			}
			public String getValue(String... para){
				return null;
			}
			public String getVar(String... para){
				return _strVariableMap.get(para[0]);
			}
			public void setObjVar(Object... para){
				this._objVariableMap.put((String)para[0], para[1]);
			}
			public void setVar(String... para){
				this._strVariableMap.put(para[0], para[1]);
			}
        };
        // A null map is skipped, so either argument may be null.
        if (strVariableMap != null) {
            for (Iterator<Map.Entry<String, String>> it = strVariableMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                variableManagerMock.setVar(entry.getKey(), entry.getValue());
            }
        }

        if (objVariableMap != null) {
            for (Iterator<Map.Entry<String, Object>> it = objVariableMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> entry = it.next();
                variableManagerMock.setObjVar(entry.getKey(), entry.getValue());
            }
        }
        // Applied last, so it overrides any $INSTALLER_UI$ value given in strVariableMap.
        variableManagerMock.setVar("$INSTALLER_UI$", "silent");
        return variableManagerMock;
    }
    
    public static void setSilentModel(){
    	Map<String,String> vars = new HashMap<String,String>();
    	vars.put("$INSTALLER_UI$","silent");
    	VariableManager vm = VariableManagerHelper.getMockVariableManager(vars, null);
    	// getInstance makes any VariableManager argument the IA side of a new shared proxy. From
    	// here on callers' $-variables come from this mock.
    	VariableManagerProxy.getInstance(vm);
    }
}
