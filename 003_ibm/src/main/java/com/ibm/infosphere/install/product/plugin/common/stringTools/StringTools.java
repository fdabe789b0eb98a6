package com.ibm.infosphere.install.product.plugin.common.stringTools;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

/**
 * 
 * The output varaible supported different actions. Such as string replace 
 * and string combine etc...
 * 
 */
public class StringTools extends AbstractPluginAction
{    
    /* define the input value as the following variable name. */
    private String ACTIONS = "1";  /* Defined actions. */
    
    private String INPUT = "";       /* Input string. */
    
    private String OUTPUT = "";      /* Output string. */
    
    private String PARAM1 = "";      /* The first parameter.*/
    
    private String PARAM2 = "";      /* The second parameter.*/

    @Override
    public String getInstallStatusMessage()
    {
        return null;
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return null;
    }
    
    protected void resolveProperties()
    {
        ACTIONS = getVariableManager().getVar("$ACTIONS$");
        
        INPUT = getVariableManager().getVar("$INPUT$");
        
        OUTPUT = getVariableManager().getVar("$OUTPUT$");
        
        PARAM1 = getVariableManager().getVar("$PARAM1$");
        
        PARAM2 = getVariableManager().getVar("$PARAM2$");

        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "ACTIONS=" + ACTIONS);
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "INPUT=" + INPUT);
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "OUTPUT=" + OUTPUT);
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "PARAM1=" + PARAM1);
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "PARAM2=" + PARAM2);
    }
    
    /**
     * set the output variable with the input and the parameter
     * 
     * @parameter ACTIONS, INPUT, OUTPUT, PARAM1, PARAM2
     * @exception none
     */
    @Install
    public void StringManipulate() 
    {
    	CommonLogger.log(CommonLogger.LogLevel.DEBUG, "ENTER StringManipulate function" );
    	
    	String resultString = "";
    	
    	resolveProperties();
        
        // ACTIONS picks the operation. "1" replaces PARAM1 with PARAM2 in INPUT, "2" joins PARAM1
        // and PARAM2, and "3" changes the case of INPUT. Any other value leaves the result empty,
        // and that empty string is still written to OUTPUT.
        if(ACTIONS.equals("1"))  /* PERFORMING STRING REPLACE */
        {
        	CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Performing string replace" );
        	
        	// This replaces every literal occurrence, not a pattern match. Example: INPUT "a-b-c",
        	// PARAM1 "-" and PARAM2 "_" give "a_b_c".
        	resultString = INPUT.replace(PARAM1, PARAM2);
        }
        else if(ACTIONS.equals("2")) /* PERFORMING STRING COMBINE */
        {
        	CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Performing string combine" );
        	
        	resultString = PARAM1 + PARAM2;
        }
        else if(ACTIONS.equals("3")) /* PERFORMING STRING UPPER/LOWER */
        {
        	CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Performing string switch case" );
        	
        	// PARAM1 "1" selects upper case. Every other value selects lower case.
        	if(PARAM1.equals("1"))
        	{
        	    resultString = INPUT.toUpperCase();
        	}
        	else
        	{
        		resultString = INPUT.toLowerCase();
        	}
        }
       
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "OUTPUT is set to :" + resultString);
        
        // OUTPUT holds the name of the variable to set, not the value itself.
        VariableManagerProxy.getInstance().setVar(OUTPUT, resultString, "IA");
                
        CommonLogger.log(CommonLogger.LogLevel.DEBUG, "EXIT StringManipulate function");
    }
}
