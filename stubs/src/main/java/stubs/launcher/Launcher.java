/*
 * Stand-in for the installer host: the part of it that runs custom code. It takes custom code
 * class names and NAME=value variables, creates each class by name and calls it as the host
 * would, in the order given:
 *   - a CustomCodeAction: install(InstallerProxy), or uninstall(UninstallerProxy) with -uninstall;
 *   - a CustomCodeRule: evaluateRule() with CustomCodeRule.ruleProxy set; the answer is printed;
 *   - a CustomCodePanel: shown in a wizard window with Previous and Next (see WizardWindow).
 * Then it prints the variables. Usage:
 *   java -cp <classpath> stubs.launcher.Launcher [-uninstall] [-previous] <class> [<class> ...] [NAME=value ...]
 * Without a display (java.awt.headless) a panel is not shown: the launcher presses Next for the
 * user, or Previous with -previous. As the host does, the launcher sets $INSTALLER_UI$ ("SWING"
 * with a display, "SILENT" without, as "-i silent" gives it) and $INSTALLER_LAUNCH_DIR$ (the
 * working directory); a NAME=value argument overrides either. abortInstallation called while a
 * panel is shown ends the wizard, and the run ends with that code.
 */
package stubs.launcher;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.RuleProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Launcher {

	/** Exit code of a run that a custom code failure or a cancelled wizard stopped. */
	public static final int FAILED = 1;

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		int code = run(args);
		System.exit(code);
	}

	/**
	 * One run of the host: returns the exit code (0, FAILED, or the code given to
	 * abortInstallation). The variables stay readable through HostProxy.getVariables().
	 */
	public static int run(String[] args) throws Exception {
		boolean uninstall = false;
		boolean previous = false;
		List<String> classes = new ArrayList<String>();
		HostProxy.resetHost();
		InstallerProxy variables = new InstallerProxy();
		boolean headless = GraphicsEnvironment.isHeadless();
		variables.setVariable("INSTALLER_UI", headless ? "SILENT" : "SWING");
		variables.setVariable("INSTALLER_LAUNCH_DIR", System.getProperty("user.dir"));
		for (String arg : args) {
			if (arg.equals("-uninstall")) {
				uninstall = true;
			} else if (arg.equals("-previous")) {
				previous = true;
			} else if (arg.indexOf('=') > 0) {
				variables.setVariable(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				classes.add(arg);
			}
		}
		if (classes.isEmpty()) {
			System.err.println("usage: java -cp <classpath> " + Launcher.class.getName()
					+ " [-uninstall] [-previous] <custom code class> [...] [NAME=value ...]");
			return FAILED;
		}

		int code = 0;
		WizardWindow window = null;
		try {
			int i = 0;
			boolean forward = true;
			while (i >= 0 && i < classes.size()) {
				Object custom = Class.forName(classes.get(i)).newInstance();
				String name = custom.getClass().getName();
				if (custom instanceof CustomCodeAction) {
					InstallException failure = forward ? runAction((CustomCodeAction) custom, uninstall) : null;
					if (failure != null) {
						code = FAILED;
						if (failure instanceof FatalInstallException) {
							break;
						}
					}
				} else if (custom instanceof CustomCodeRule) {
					CustomCodeRule.ruleProxy = new RuleProxy();
					boolean answer = ((CustomCodeRule) custom).evaluateRule();
					System.out.println("[host] " + name + ".evaluateRule() = " + answer);
				} else if (custom instanceof CustomCodePanel) {
					if (window == null) {
						window = new WizardWindow(headless);
					}
					WizardWindow.Outcome outcome = window.show((CustomCodePanel) custom, previous);
					System.out.println("[host] panel " + name + ": " + outcome);
					if (outcome == WizardWindow.Outcome.SKIPPED) {
						// not shown: the wizard moves on in the direction it was going
					} else if (outcome == WizardWindow.Outcome.PREVIOUS) {
						forward = false;
					} else if (outcome == WizardWindow.Outcome.NEXT) {
						forward = true;
					} else if (outcome != WizardWindow.Outcome.ABORTED) {
						code = FAILED;
						break;
					}
				} else {
					throw new IllegalArgumentException(name + " is no custom code action, rule or panel");
				}
				if (HostProxy.getAbortCode() != null) {
					code = HostProxy.getAbortCode().intValue();
					break;
				}
				i += forward ? 1 : -1;
			}
		} finally {
			if (window != null) {
				window.close();
			}
		}

		System.out.println("[host] variables:");
		for (Map.Entry<String, Object> v : HostProxy.getVariables().entrySet()) {
			Object value = v.getValue();
			String text = value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
			System.out.println("  " + v.getKey() + "=" + text);
		}
		System.out.println("[host] exit code " + code);
		return code;
	}

	private static String status(String message) {
		return message == null ? "" : " (" + message + ")";
	}

	/** The InstallException the action threw, or null. */
	private static InstallException runAction(CustomCodeAction action, boolean uninstall) {
		String name = action.getClass().getName();
		try {
			if (uninstall) {
				UninstallerProxy up = new UninstallerProxy();
				System.out.println("[host] uninstall " + name + status(action.getUninstallStatusMessage())
						+ ", estimated time " + action.getEstimatedTimeToUninstall(up));
				action.uninstall(up);
			} else {
				InstallerProxy ip = new InstallerProxy();
				System.out.println("[host] install " + name + status(action.getInstallStatusMessage())
						+ ", estimated time " + action.getEstimatedTimeToInstall(ip));
				action.install(ip);
			}
			return null;
		} catch (InstallException e) {
			System.out.println("[host] " + name + " failed (" + (e instanceof FatalInstallException ? "fatal" : "nonfatal")
					+ "): " + e.getMessage());
			return e;
		}
	}
}
