package com.ibm.infosphere.install.wizard.action;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.annotation.RecordAs;
import com.ibm.infosphere.install.util.annotation.RunInSilent;
import com.ibm.infosphere.install.util.panel.CorePanel;
import com.ibm.infosphere.install.util.panel.PanelSubject;
import com.ibm.infosphere.install.util.service.ServiceProxy;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.ibm.infosphere.install.wizard.plugin.db2UnixInstancePanel.DB2UnixInstanceCorePanel;
import com.ibm.infosphere.install.wizard.plugin.db2UnixInstancePanel.DB2UnixInstancePanel;
import com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel.ExtendEclipsePanel;
import com.ibm.infosphere.install.wizard.plugin.extendEclipsePanel.ExtendEclipsePanelCore;
import com.ibm.infosphere.install.wizard.plugin.metaDataPanel.MetaDataCorePanel;
import com.ibm.infosphere.install.wizard.plugin.metaDataPanel.MetaDataPanel;
import com.ibm.infosphere.install.wizard.plugin.selectInstallPackagePanel.SelectInstallPackagePanel;
import com.ibm.infosphere.install.wizard.plugin.selectInstallPackagePanel.SelectInstallPackagePanelCore;
import com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel.SelectSharedDirPanel;
import com.ibm.infosphere.install.wizard.plugin.selectSharedDirPanel.SelectSharedDirPanelCore;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LogicLauncherDuringSilent extends CustomCodeAction
{
	private List<Pair> logicList = new ArrayList<Pair>();
	
	/**
	 * The varFlag is a rule for evaluateRule. Null or blank means the pair always runs.
	 */
	public void addCorePanel( Class core, Class subject, String varFlag )
	{
		logicList.add( new Pair( core, subject, varFlag ) );
	}
	
	private class Pair
	{
		public Pair( Class<CorePanel> core, Class<PanelSubject> subject, String varFlag )
		{
			_core = core;
			_subject = subject;
			_varFlag = varFlag;
		}
		
		public Class<CorePanel> _core;
		public Class<PanelSubject> _subject;
		public String _varFlag;
	}
	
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

    @Override
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    	
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
    	/* Addressing the methods is only done in silent mode
    	 */
    	if( ! "silent".equalsIgnoreCase( VariableManagerProxy.getInstance().getVar( "$INSTALLER_UI$" ) ) )
    	{
    		return;
    	}
    	
    	CommonLogger.log( CommonLogger.LogLevel.INFO, "Enter core panel methods launcher..." );
    	
    	/*
    	 * Only if the variable is true, then address the Core panel
    	 */
    	addCorePanel( DB2UnixInstanceCorePanel.class, DB2UnixInstancePanel.class, "$DB2UnixInstancePanel.active$" );
    	// These names have no $, so they are matched as substrings of
    	// $CHOSEN_INSTALL_FEATURE_LIST$: the pair runs if DSWeb or Cubing was chosen.
    	addCorePanel( MetaDataCorePanel.class, MetaDataPanel.class, "DSWeb|Cubing" );
    	addCorePanel( SelectSharedDirPanelCore.class, SelectSharedDirPanel.class, "$FIRST_PROD_INSTALLED$" );
    	addCorePanel( SelectInstallPackagePanelCore.class, SelectInstallPackagePanel.class, "DSW_Main" );
    	//We need to address core class logic for Eclipse again if not running in GUI panel
    	addCorePanel( ExtendEclipsePanelCore.class, ExtendEclipsePanel.class, "$ExtendEclipsePanel.active$");
        
        // Pairs run in registration order. An exception in one pair is logged and asks for an
        // abort, as a false answer does, and the loop moves on to the next pair.
        for( Pair pair : logicList )
        {
        	try
        	{
        		/*
        		 * Only if the variable is true, then address the Core panel
        		 */
        		boolean needAddress = ( pair._varFlag == null || pair._varFlag.trim().length() == 0 ) ? true : evaluateRule( pair._varFlag );
        		if( ! needAddress )
        		{
        			continue;
        		}
        		
	        	// The subject needs a public no-argument constructor. The core needs a constructor
	        	// taking exactly the subject's class.
	        	PanelSubject subject = pair._subject.newInstance();
		        
		        // first : addressing the subject in silent mode
	            Method[] methods = subject.getClass().getDeclaredMethods();
	            for( Method m : methods )
	            {
	            	if( m.getAnnotation( RecordAs.class ) != null )
	            	{
	            		// An unrecorded variable yields null, and that null is still passed to the
	            		// setter.
	            		String value = VariableManagerProxy.getInstance().getVar( "$" + m.getAnnotation( RecordAs.class ).key() + "$" );
	            		CommonLogger.log( CommonLogger.LogLevel.DEBUG, m.getAnnotation( RecordAs.class ).key() + "=" + ( value == null ? "null" : value ) );
	            		CommonLogger.log( CommonLogger.LogLevel.DEBUG, "Addressing method:" + m.getName() );
	            		
	            		// e.g. getRemoteHSName, to setRemoteHSName, we delete the "get"
	            		String getMethodName = m.getName();
	            		// "isActive" becomes "setActive", and "getRemoteHSName" becomes
	            		// "setRemoteHSName". Any name not starting with "is" loses its first three
	            		// characters.
	            		String setMethodName = "set" + ( "is".equals(getMethodName.substring(0, 2))?getMethodName.substring(2, getMethodName.length()):getMethodName.substring(3, getMethodName.length()) );
	            		
	            		Method setMethod = null;
	        			try 
	        			{
	        				// Only a public setter taking one String is found; otherwise this
	        				// method is skipped.
	        				setMethod = subject.getClass().getMethod( setMethodName, String.class );
	        			} 
	        			catch (SecurityException e) 
	        			{
	        				CommonLogger.log(CommonLogger.LogLevel.DEBUG, "exceptions when getMethod:", e);
	        				continue;
	        			} 
	        			catch (NoSuchMethodException e) 
	        			{
	        				CommonLogger.log(CommonLogger.LogLevel.DEBUG, "exceptions when getMethod:", e);
	        				continue;
	        			}
	        			
	        			if( setMethod != null )
	        			{
	        				CommonLogger.log( CommonLogger.LogLevel.DEBUG, "Invoking:" + setMethod.getName() );
	        				CommonLogger.log( CommonLogger.LogLevel.DEBUG, "annotation=:" + m.getAnnotation( RecordAs.class ).key() );
	        				CommonLogger.log( CommonLogger.LogLevel.DEBUG, "arg=" + VariableManagerProxy.getInstance().getVar( "$" + m.getAnnotation( RecordAs.class ).key() + "$" ) );
	        				setMethod.invoke( subject, value );
	        			}
	            	}
	            }
	            
	            // second : addressing the method to run in core panel
	            CorePanel core = pair._core.getConstructor( subject.getClass() ).newInstance( subject );
		        methods = core.getClass().getDeclaredMethods();
		        for( Method m : methods )
		        {
		        	// getDeclaredMethods gives no fixed order, so several @RunInSilent methods may
		        	// run in any order.
		        	if( m.getAnnotation( RunInSilent.class ) != null )
		            {
		        		CommonLogger.log( CommonLogger.LogLevel.DEBUG, "Addressing method to run:" + m.getName() );
		            	// should set variables first
		        		Object retValue = m.invoke( core );
		        		/* if the method returns false,
		        		 * abort the silent installation
		        		 */
		        		if ( ! ( (Boolean) retValue ) )
		        		{
		        			// Each such method must return a Boolean. False asks for an abort, and
		        			// the remaining methods still run.
		        			ServiceProxy.getInstance().invoke("abortInstallation", 0);
		        		}
		            }
		        }
        	}
        	catch( Exception e )
        	{
        		e.printStackTrace();
        		CommonLogger.log( CommonLogger.LogLevel.ERROR, "Got errors when launch CorePanel logic during silent installation", e );
        		try
        		{
        			ServiceProxy.getInstance().invoke("abortInstallation", 0);
        		}
        		catch( Exception ae )
        		{
        			CommonLogger.log( CommonLogger.LogLevel.ERROR, "Got errors when aborting silent installation", ae );
        		}
        	}
        }
        
        
        CommonLogger.log( CommonLogger.LogLevel.INFO, "Finished core panel methods launcher." );
    }
    
    private List<String> getRulsAsList( String ruleString )
    {
    	/* split the and/or condition strings using logic &/|
    	 */
    	String[] as = ruleString.split( "&|\\|" );
    	/* get the and/or condition symbol
    	 */
    	List<String> symbols = getSymbols(ruleString);
    	
    	/* if the symbol array is empty, indite the condition string just have one condition
    	 * 
    	 */
    	if ( symbols.size() == 0 )
    	{
    		// Without & or |, the split yields the whole rule as its single element.
    		return Arrays.asList( as );
    	}
    	
    	/* interleave the conditions with the symbols
    	 */
    	for ( int i=0; i<symbols.size(); i++ )
    	{
    		if ( i < as.length )
    			/* insert the as[i] at index i*2 */
    			symbols.add( i*2 , as[i] );
    	}
    	
    	return symbols;
    }

    /* 
     * return the method evaluate result
     *   
     */
    
    public boolean evaluateRule( String ruleString )
    {
    	// Evaluates terms left to right with no precedence. "$X$" reads a boolean variable, and
    	// "!$X$" negates it. Any other term is a substring test against
    	// $CHOSEN_INSTALL_FEATURE_LIST$. Terms are not trimmed.
    	List<String> ruleList = getRulsAsList( ruleString );
        boolean currentResult = false;
        String currentLogic = null;
        for ( String var : ruleList )
        {
        	boolean midResult = false;
        	
        	/* if the conditon variable is logic &/|, then continue */
        	if ( "&".equals(var) || "|".equals(var) )
        	{
        		currentLogic = var;
        		continue;
        	}
        	
        	if ( var.charAt(0) == '$' || var.charAt(0) == '!' )
        		midResult = var.charAt(0) == '!' ? !Boolean.valueOf( VariableManagerProxy.getInstance().getVar( var.substring(1, var.length()) ) ).booleanValue() : Boolean.valueOf( VariableManagerProxy.getInstance().getVar( var ) ).booleanValue();
        	/* else the condition value is CHOSEN_INSTALL_FEATURE_LIST, then get the choosen feature in  it */
            else
            	/* if choosen install feature list is include the feature name, then return true */
            	midResult = VariableManagerProxy.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$").indexOf( var ) != -1;
        	
        	/* if the symbol is and, then make currentResult = currentResult && midResult */
        	if ( "&".equals( currentLogic ) )
        	{
        		currentResult = currentResult & midResult;
        		continue;
        	}
        	else if( "|".equals( currentLogic ) )
        	{
        		/* symbol is or */
    			currentResult = currentResult | midResult;
    			continue;
        	}
        	
        	/* has only one condition */
        	currentResult = midResult;
        }
        return currentResult;
    }
    
    /**
     * Returns the & and | characters in the order they appear in the rule.
     */
    private List<String> getSymbols( String str )
    {
    	List<String> retList = new LinkedList<String>();
        char[] cs = new char[ str.length() ];
        str.getChars( 0, cs.length, cs, 0 );
        
        for ( char c : cs )
        {
        	/* retun the char is &/| into the list
        	 */
        	if ( c == '|' || c =='&' )
        	retList.add( String.valueOf(c) );
        }
        return retList;
    }
}
