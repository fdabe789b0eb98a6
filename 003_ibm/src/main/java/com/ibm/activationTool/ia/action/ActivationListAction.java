/*
 * In silent installs, writes the names of the features reported by the engine's doList to
 * features.txt in the installer launch directory, after a localized description line that mentions
 * the product location. Any other UI mode returns at once without writing.
 */
package com.ibm.activationTool.ia.action;

import com.ibm.activationTool.engine.PricedFeature;
import com.ibm.activationTool.ia.EngineFactory;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class ActivationListAction extends CustomCodeAction implements CommonLogger.ILogLevel{

	/**
	 * Resolved once, when the class is initialised, so the launch directory variable must be
	 * readable by then; later changes to it are not seen.
	 */
	private static final File LIST_FILE = new File(
			VariableManagerProxy.getInstance().getVar(
					"$INSTALLER_LAUNCH_DIR$"), "features.txt");
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		if(!"silent".equalsIgnoreCase(VariableManagerProxy.getInstance()
					.getVar("$INSTALLER_UI$"))){
			return;
		}
		String productLocation = VariableManagerProxy.getInstance().getVar(
				"$PRODUCT_LOCATION$");
		String des=Messages.getFormatted("listActiveFeaturePanel.desc", new String[]{productLocation});
		List<PricedFeature> features = new ArrayList<PricedFeature>();
		EngineFactory.getInstance().createEngine().doList(features);
		StringBuffer sb=new StringBuffer();
		sb.append(des);
		sb.append("\n");
		// One name per line: features A and B give the description, then A, then B, each followed
		// by a newline.
		for(PricedFeature feature:features){
			sb.append(feature.getName());
			sb.append("\n");
		}
		recordToFile(LIST_FILE,sb.toString());		
	}

	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {
		
	}

	/**
	 * Replaces any existing file with the content. Failures are logged rather than thrown, so the
	 * install goes on. The close in finally repeats the one in try; closing an already closed
	 * BufferedWriter has no effect.
	 */
	public static void recordToFile(File f,String content) {
		BufferedWriter output = null;
		try {
			if (f.exists()) {
				f.delete();
			}
			output = new BufferedWriter(new FileWriter(f));
			output.write(content);
			output.close();
		} catch (Exception e) {
			CommonLogger.log(ERR, "exceptions found when record features into file", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					CommonLogger.log(ERR, "exceptions found when record features into file", e);
				}
			}
		}
	}
}
