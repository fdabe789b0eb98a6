/*
 * Stand-in for the installer host: its wizard window, which shows one custom code panel at a time
 * with Previous and Next buttons, and is the GUIAccess that panels reach through
 * CustomCodePanelProxy.getService(GUIAccess.class). As the host does, it sizes the panel, calls
 * setupUI (false: the panel is skipped), shows the panel and calls panelIsDisplayed; Next asks
 * okToContinue and Previous okToGoPrevious, and the panel is left only when the answer is true.
 * Without a display (headless) nothing is shown and the window presses a button itself: Next, or
 * Previous when asked; a panel that refuses, or a Next button the panel disabled or hid, ends the
 * run (REFUSED). abortInstallation called while the panel is shown leaves it at once (ABORTED).
 */
package stubs.launcher;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.HostProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class WizardWindow implements GUIAccess {

	/** How a panel was left. */
	public enum Outcome {
		/** setupUI returned false; the panel was not shown */
		SKIPPED,
		NEXT,
		PREVIOUS,
		/** headless: the pressed button's check said no */
		REFUSED,
		/** the window was closed */
		CANCELLED,
		/** abortInstallation was called while the panel was shown */
		ABORTED
	}

	/** The size the host gives a panel. */
	private static final Dimension PANEL_SIZE = new Dimension(560, 380);

	private final boolean headless;

	private JFrame frame;
	private JLabel title;
	private JPanel panelArea;
	private JButton previousButton;
	private JButton nextButton;

	private boolean nextEnabled;
	private boolean nextVisible;

	private CustomCodePanel current;
	private final BlockingQueue<Outcome> outcomes = new LinkedBlockingQueue<Outcome>();

	public WizardWindow(boolean headless) throws Exception {
		this.headless = headless;
		HostProxy.setService(GUIAccess.class, this);
		if (!headless) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					build();
				}
			});
		}
	}

	private void build() {
		frame = new JFrame("Installer");
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				outcomes.add(Outcome.CANCELLED);
			}
		});
		title = new JLabel();
		title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panelArea = new JPanel(new BorderLayout());
		panelArea.setPreferredSize(PANEL_SIZE);
		previousButton = new JButton("Previous");
		nextButton = new JButton("Next");
		previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previous();
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goNext();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(previousButton);
		buttons.add(nextButton);
		frame.getContentPane().add(title, BorderLayout.NORTH);
		frame.getContentPane().add(panelArea, BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationRelativeTo(null);
	}

	/** Shows the panel until it is left; pressPrevious is the button pressed when headless. */
	public Outcome show(final CustomCodePanel panel, boolean pressPrevious) throws Exception {
		outcomes.clear();
		current = panel;
		nextEnabled = true;
		nextVisible = true;
		final boolean[] shown = new boolean[1];
		onUiThread(new Runnable() {
			public void run() {
				panel.setSize(PANEL_SIZE);
				shown[0] = panel.setupUI(new CustomCodePanelProxy());
				if (shown[0] && !headless) {
					title.setText(panel.getTitle());
					panelArea.removeAll();
					panelArea.add(panel, BorderLayout.CENTER);
					nextButton.setEnabled(true);
					nextButton.setVisible(true);
					frame.setVisible(true);
					frame.validate();
					frame.repaint();
				}
				if (shown[0]) {
					panel.panelIsDisplayed();
				}
			}
		});
		if (!shown[0]) {
			return Outcome.SKIPPED;
		}
		if (headless && outcomes.isEmpty()) {
			boolean left = pressPrevious ? previous() : nextEnabled && nextVisible && next();
			if (!left && HostProxy.getAbortCode() == null) {
				return Outcome.REFUSED;
			}
		}
		Outcome outcome;
		while ((outcome = outcomes.poll(100, TimeUnit.MILLISECONDS)) == null && HostProxy.getAbortCode() == null) {
		}
		return outcome == null ? Outcome.ABORTED : outcome;
	}

	private void onUiThread(Runnable r) throws Exception {
		if (headless || SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	private boolean next() {
		if (current.okToContinue()) {
			outcomes.add(Outcome.NEXT);
			return true;
		}
		return false;
	}

	private boolean previous() {
		if (current.okToGoPrevious()) {
			outcomes.add(Outcome.PREVIOUS);
			return true;
		}
		return false;
	}

	public void close() throws Exception {
		if (!headless) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}

	// ---- GUIAccess ----

	public Frame getFrame() {
		return frame;
	}

	/** As if the user pressed Next. */
	public void goNext() {
		next();
	}

	public void setNextButtonEnabled(boolean enabled) {
		nextEnabled = enabled;
		if (!headless) {
			nextButton.setEnabled(enabled);
		}
		System.out.println("[host] Next button " + (enabled ? "enabled" : "disabled"));
	}

	public void setNextButtonVisible(boolean visible) {
		nextVisible = visible;
		if (!headless) {
			nextButton.setVisible(visible);
		}
		System.out.println("[host] Next button " + (visible ? "shown" : "hidden"));
	}
}
