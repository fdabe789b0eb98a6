/*
 * Builds an Engine from the engine.xml resource found by the system class loader, configuring its
 * parser with the product location, the data directory and the activation kit directory. The two
 * locations come from installer variables read on every createEngine call, so each engine reflects
 * the values set at that moment. getInstance always returns the one IAXmlEngineFactory instance.
 */
package com.ibm.activationTool.ia;

import com.ibm.activationTool.engine.ActivationEngineXMLPasrer;
import com.ibm.activationTool.engine.Engine;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.io.InputStream;

public  abstract class EngineFactory {
	

	static EngineFactory engineFactory = new IAXmlEngineFactory();
	
	static String engineLocation ="com/ibm/activationTool/engine.xml";
	static String dataDir = "data/";

	public static EngineFactory getInstance(){
		return engineFactory;
	}

	public abstract Engine createEngine();
	
	static class IAXmlEngineFactory extends EngineFactory{
		

		public  Engine createEngine() {
			ActivationEngineXMLPasrer activationEngineXMLPasrer=null; 
			InputStream is = ClassLoader
			.getSystemResourceAsStream(engineLocation);
			// Relative path handed to the parser as the activation tool location.
			String activationToolLocation = dataDir;

			activationEngineXMLPasrer = new ActivationEngineXMLPasrer(
					is);		
			activationEngineXMLPasrer
					.setINSTALLATION_DIR_VALUE(VariableManagerProxy
							.getInstance().getVar("$PRODUCT_LOCATION$"));
			activationEngineXMLPasrer
					.setACTIVATION_TOOL_VALUE(activationToolLocation);
			activationEngineXMLPasrer.setACTVIATION_KIT_VALUE(VariableManagerProxy.getInstance().getVar("$ACTIVATION_KIT_DIR_LOCATION$"));
			Engine engine = new Engine(activationEngineXMLPasrer);
			return engine;
		}
		
	}
}
