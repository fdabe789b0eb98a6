/*
 * Runs the chosen operation at the installer's install step: activate reads $AMPED_ACTION$, gets
 * an engine from EngineFactory, and performs activation or deactivation of the feature. For either
 * action the engine's message is logged as error or info, and $FINISH_DESPLAY$ receives a success
 * or failure message naming $OPERATION_FEATURE_NAME$. getInstallStatusMessage gives the progress
 * text for the same two actions.
 */
package com.ibm.activationTool.ia.plugin.product.activation;

import com.ibm.activationTool.engine.Engine;
import com.ibm.activationTool.engine.OperationResult;
import com.ibm.activationTool.ia.EngineFactory;
import com.ibm.activationTool.ia.plugin.panel.introduction.IntroductionPanel;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.action.AbstractPluginAction;
import com.ibm.infosphere.install.util.annotation.Install;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

public class ActivationAction extends AbstractPluginAction implements CommonLogger.ILogLevel{

	Engine engine = null;

	@Install
	public void activate(){
		String action = VariableManagerProxy.getInstance().getVar("$AMPED_ACTION$");
		// For an action matching neither option, the engine is still created, but no operation
		// runs and $FINISH_DESPLAY$ is left as it was.
		engine = EngineFactory.getInstance().createEngine();
		if(action.equals(IntroductionPanel.OPTIONS.Activation.toString())){
			OperationResult or = engine.doActivation();
			
			String key = "finshPanel.desc.activation";
			// A false result switches to the failed key, e.g. finshPanel.desc.activation becomes
			// finshPanel.desc.activation.failed, and logs the engine message at ERR.
			if(!or.getResult()){
				key = "finshPanel.desc.activation.failed";
				CommonLogger.log(ERR, or.getReturnMsg());
			}else{
				CommonLogger.log(INFO, or.getReturnMsg());
			}
			VariableManagerProxy.getInstance().setVar("$FINISH_DESPLAY$", 
					Messages.getFormatted(key, new String[]{VariableManagerProxy.getInstance().getVar("$OPERATION_FEATURE_NAME$")}));
		}else if(action.equals(IntroductionPanel.OPTIONS.Deactivation.toString())){
			// Deactivation targets the feature by $OPERATION_FEATURE_ID$, while the finish message
			// still names it by $OPERATION_FEATURE_NAME$.
			OperationResult or = engine.doDeactivation(VariableManagerProxy.getInstance().getVar("$OPERATION_FEATURE_ID$"));
			
			String key = "finshPanel.desc.deactivation";
			if(!or.getResult()){
				key = "finshPanel.desc.deactivation.failed";
				CommonLogger.log(ERR, or.getReturnMsg());
			}else{
				CommonLogger.log(INFO, or.getReturnMsg());
			}
			VariableManagerProxy.getInstance().setVar("$FINISH_DESPLAY$", 
					Messages.getFormatted(key, new String[]{VariableManagerProxy.getInstance().getVar("$OPERATION_FEATURE_NAME$")}));
		}
	}

	@Override
	public String getInstallStatusMessage() {
		String action = VariableManagerProxy.getInstance().getVar("$AMPED_ACTION$");
		if(action.equals(IntroductionPanel.OPTIONS.Activation.toString())){
			return Messages.getFormatted("activationTool.activation.message",
					new String[]{VariableManagerProxy.getInstance().getVar("$OPERATION_FEATURE_NAME$")} );
		}else if(action.equals(IntroductionPanel.OPTIONS.Deactivation.toString())){
			return Messages.getFormatted("activationTool.deActivation.message",
					new String[]{VariableManagerProxy.getInstance().getVar("$OPERATION_FEATURE_NAME$")} );
		}
		// Any other action, such as List, yields an empty status message.
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}

}
