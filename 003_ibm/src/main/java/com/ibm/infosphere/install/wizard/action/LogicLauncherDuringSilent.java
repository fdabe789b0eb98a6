/*
 * In silent installs, runs the checks that interactive panels would otherwise perform. install
 * registers six pairs of a core panel class and its subject class, each with a rule. For every
 * pair whose rule holds, it creates the subject, fills it from installer variables through its
 * RecordAs getters and matching String setters, then builds the core panel around it and calls its
 * RunInSilent methods. A false result or any exception calls the abortInstallation service, and
 * processing goes on with the remaining methods and pairs.
 */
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
import com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel.WASSelectionCorePanel;
import com.ibm.infosphere.install.wizard.plugin.wasSelectionPanel.WASSelectionPanel;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LogicLauncherDuringSilent extends CustomCodeAction{
	/**
	 * Filled by addCorePanel; each call to install appends its six pairs to this same list.
	 */
	private List<Pair> logicList;
	public LogicLauncherDuringSilent(){
		logicList = new ArrayList<Pair>();
	}
	public void addCorePanel(Class c, Class s,String varFlag){
		logicList.add(new Pair(c,s,varFlag));
	}
	
	/**
	 * Holds raw classes, since addCorePanel accepts unchecked Class arguments.
	 */
	private class Pair{
		public Class<CorePanel> _core;
		public Class<PanelSubject> _subject;
		public String _varFlag;
		public Pair(Class<CorePanel> c,Class<PanelSubject> s, String varFlag){
			_core = c;
			_subject = s;
			_varFlag = varFlag;
		}
		
	}
	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}
	
	@Override
	public void install(InstallerProxy ip) throws InstallException {
	    if(!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance().getVar("$INSTALLER_UI$"))){
	      return ;
	    }
	    CommonLogger.log(CommonLogger.LogLevel.INFO,"Enter core panel methods launcher...");
	    // Pairs run in this order. Rules starting with $ read a boolean variable, while plain
	    // words such as "WAS" test the chosen feature list.
	    addCorePanel(WASSelectionCorePanel.class,WASSelectionPanel.class,"WAS");
	    addCorePanel(DB2UnixInstanceCorePanel.class,DB2UnixInstancePanel.class,"$DB2UnixInstancePanel.active$");
	    addCorePanel(MetaDataCorePanel.class,MetaDataPanel.class,"DSWeb|Cubing");
	    addCorePanel(SelectSharedDirPanelCore.class,SelectSharedDirPanel.class,"$FIRST_PROD_INSTALLED$");
	    addCorePanel(SelectInstallPackagePanelCore.class,SelectInstallPackagePanel.class,"DSW_Main");
	    addCorePanel(ExtendEclipsePanelCore.class,ExtendEclipsePanel.class,"$ExtendEclipsePanel.active$");
	    for(Pair pair:logicList){
    		try{
    			// A null or blank rule means the pair always runs.
    			boolean needAddress = 
    					(pair._varFlag == null || pair._varFlag.trim().length() == 0)?
    					true:this.evaluateRule(pair._varFlag);
    			if(!needAddress)
    				continue;
    			PanelSubject subject = pair._subject.newInstance();
    			Method methods[] = subject.getClass().getDeclaredMethods();
    			for(Method m:methods){
    				if(m.getAnnotation(RecordAs.class)!=null){
    					// A null value is passed to the setter unchanged.
    					String value = VariableManagerProxy.getInstance().getVar("$"+m.getAnnotation(RecordAs.class).key()+"$");
    					CommonLogger.log(CommonLogger.LogLevel.DEBUG, m.getAnnotation(RecordAs.class).key()+"="+(value==null?"null":value));
    					CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Addressing method:"+m.getName());
    					//Get the property name according to the getter name and construct the setter name
    					String getMethodName = m.getName();
    					// The setter name comes from the getter name: "isActive" gives "setActive"
    					// and "getPath" gives "setPath". A getter with no public one-argument
    					// String setter is skipped.
    					String setMethodName = "set" + ("is".equals(getMethodName.substring(0, 2))?
    							getMethodName.substring(2,getMethodName.length()):
    							getMethodName.substring(3,getMethodName.length()));
    					Method setMethod = null;
    					try {
							setMethod = subject.getClass().getMethod(setMethodName, String.class);
						} catch (SecurityException e) {
							CommonLogger.log(CommonLogger.LogLevel.DEBUG, "exceptions when getMethod:",e);
							continue;
						} catch (NoSuchMethodException e) {
							CommonLogger.log(CommonLogger.LogLevel.DEBUG, "exceptions when getMethod:",e);
							continue;
						}
						if(setMethod!=null){
		    				CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Invoking:"+setMethod.getName());
		    				CommonLogger.log(CommonLogger.LogLevel.DEBUG, "annotation=:"+m.getAnnotation(RecordAs.class).key());
	    					CommonLogger.log(CommonLogger.LogLevel.DEBUG, "arg="+VariableManagerProxy.getInstance().getVar("$"+m.getAnnotation(RecordAs.class).key()+"$"));
	    					setMethod.invoke(subject, value);
	    				}
    				}
    			}
    			// The core class needs a public constructor whose single parameter type is exactly
    			// the subject's class.
    			CorePanel core = pair._core.getConstructor(subject.getClass()).newInstance(subject);
    			methods = core.getClass().getDeclaredMethods();
    			// getDeclaredMethods returns methods in no set order, so the order in which
    			// RunInSilent methods run is not fixed.
    			for(Method m:methods){
    				if(m.getAnnotation(RunInSilent.class) != null){
    					CommonLogger.log(CommonLogger.LogLevel.DEBUG, "Addressing method to run:"+m.getName());
	    				Object retValue = m.invoke(core);
						// Each RunInSilent method must take no arguments and return a Boolean. A
						// false result requests an abort, but the remaining methods still run.
						if (! (Boolean) retValue){
	    					ServiceProxy.getInstance().invoke("abortInstallation",0);
	    				}
    				}
    				
    			}
    		}catch(Exception e){
    			// Any failure in this pair, such as a missing constructor or a non-Boolean result,
    			// aborts the installation and moves on to the next pair.
    			e.printStackTrace();
    			CommonLogger.log(CommonLogger.LogLevel.ERROR, "Got errors when launch CorePanel logic during silent installation", e);
    			try{
    				ServiceProxy.getInstance().invoke("abortInstallation",0);
    			}catch(Exception ae){
    				CommonLogger.log(CommonLogger.LogLevel.ERROR, "Got errors when aborting silent installation", ae);
    			}
    		}
	    }
	   CommonLogger.log(CommonLogger.LogLevel.INFO,"Finished core panel methods launcher.");
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}
	
	/**
	 * Splits the rule on & and | and interleaves the operands with the operators. For "A|B&C",
	 * parts are [A, B, C] and symbols are [|, &]. Because size() grows with each insert, the loop
	 * places A at 0, B at 2 and C at 4, giving [A, |, B, &, C]. A rule without operators is
	 * returned as its single part.
	 */
	private List<String> getRulsAsList(String ruleString){
	    String [] parts = ruleString.split("&|\\|");
	    List<String> symbols = this.getSymbols(ruleString);
	    if(symbols.size() ==0){
	      return Arrays.asList(parts);
	    }
	    // Interleave operands with the operators: operand, symbol, operand, ...
	    for(int i=0;i<symbols.size();i++){
	      if(i<parts.length){
	        symbols.add(i*2,parts[i]);
	      }
	    }
	    return symbols;
	  }
	
	/**
	 * Evaluates left to right with no precedence, so "A|B&C" means (A|B)&C. An operand starting
	 * with $ is true when its variable reads "true" in any case, and a leading ! negates the
	 * variable named after it. Any other operand is true when $CHOSEN_INSTALL_FEATURE_LIST$
	 * contains it as a substring, so "DSWeb|Cubing" holds if either name appears.
	 */
	public boolean evaluateRule(String ruleString){
	    List<String> ruleList = this.getRulsAsList(ruleString);
	    boolean currentResult = false;
	    String currentLogic = null;
	    for(String var : ruleList){
	      boolean midResult = false;
	      if(!"&".equals(var) && !"|".equals(var)){
	        if(var.charAt(0) == '$' || var.charAt(0) == '!'){
	          if(var.charAt(0) == '!')
	            midResult = !Boolean.valueOf(VariableManagerProxy.getInstance().getVar(var.substring(1,var.length()))).booleanValue();
	          else
	            midResult = Boolean.valueOf(VariableManagerProxy.getInstance().getVar(var)).booleanValue();
	        }else{
	          midResult = VariableManagerProxy.getInstance().getVar("$CHOSEN_INSTALL_FEATURE_LIST$").indexOf(var) !=-1;
	        }
	        if("&".equals(currentLogic)){
	          currentResult &= midResult; 
	        }else if("|".equals(currentLogic)){
	          currentResult |= midResult;
	        }else{
	          currentResult = midResult;
	        }
	        
	      }else{
	        currentLogic = var;
	      }
	    }
	    return currentResult;
	 }
	 /**
	  * Collects each & and | in the order they appear. The returned list is mutable, which
	  * getRulsAsList needs for its positional inserts.
	  */
	 private List<String> getSymbols(String ruleString){
	    List<String> retList = new LinkedList<String>();
	    char[] chars = new char[ruleString.length()];
	    ruleString.getChars(0, chars.length, chars, 0);
	    for(char c:chars){
	      if(c=='|' || c =='&'){
	        retList.add(String.valueOf(c));
	      }
	    }
	    return retList;
	  }
}
