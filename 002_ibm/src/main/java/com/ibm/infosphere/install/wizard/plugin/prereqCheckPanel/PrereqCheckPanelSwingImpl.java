/*
 * Builds the Swing view of the prerequisite check result from the state held by the
 * PrereqCheckPanel helper. setupUI stacks components in a one-column GridBagLayout: the title, the
 * check result message wrapped in HTML font markup, a help-link pane that opens in a browser, an
 * optional bypass note when checking is disabled, and three blank filler areas. A static counter
 * hands out successive grid rows and is reset at each setupUI, so components appear in the order
 * their add methods are called. The helper's result message and disabled flag are read during
 * setupUI, so they must be set before the UI is built.
 */
package com.ibm.infosphere.install.wizard.plugin.prereqCheckPanel;

import com.ibm.infosphere.install.util.BrowserLauncher;
import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.CommonLogger.LogLevel;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * PrereqCheckPanelSwingImpl is the UI part of the PrereqCheckPanel. It is GUI
 * based. Really concerns about the visual effect of the panel in this class.
 * This class should extends SwingPanel. And must implements Observer and
 * ActionListener.
 * 
 */
public class PrereqCheckPanelSwingImpl extends SwingPanel implements Observer,
        ActionListener {
    private static final long serialVersionUID = 1L;

    private JTextPane topInst;

    private JTextPane failureMessage;

    private JTextPane bypassInfo;

    private JEditorPane icLinkInfo;

    private JTextArea blankArea;

    /**
     * One constraints object is reused for every component; GridBagLayout copies the constraints
     * on add, so later changes do not affect rows already placed.
     */
    private GridBagConstraints gbc;

    private Font defaultFont;

    private PrereqCheckPanel helper;

    /**
     * Next free grid row, shared by all instances because it is static; setupUI resets it to 0
     * before adding rows.
     */
    private static int count;

    /**
     * Constructor PrereqCheckPanelSwingImpl creates an instance of this
     * PrereqCheckPanelSwingImpl using the provided PrereqCheckPanel.
     * 
     * @param helper
     *            PrereqCheckPanel which has the main logic of this core panel.
     */
    public PrereqCheckPanelSwingImpl(PrereqCheckPanel helper) {
        this.helper = helper;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.infosphere.install.util.panel.SwingPanel#setupUI()
     */
    @Override
    protected void setupUI() {
        // set layout
        setLayout(new GridBagLayout());
        this.gbc = new GridBagConstraints();
        // Read once during setup and applied to the HTML text panes.
        defaultFont = getCurrentFont();

        // instantiate count
        PrereqCheckPanelSwingImpl.count = 0;

        // add components
        addTopInst();

        addFailureMessage();

        addInstruction();

        // check whether should add information about ignoring prereq check.
        if (helper.isPrereqCheckDisabled()) {
            addByPassInformation();
        }

        addBlankArea();

    }

    private void addTopInst() {
        topInst = new JTextPane();
        topInst.setContentType("text/html");
        topInst.setText(Messages.getFormatted("osPrereqCheck.title"));
        topInst.setEditable(false);
        topInst.setBackground(this.getBackground());
        topInst.setFont(defaultFont);
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        // Each row spans the full width (REMAINDER) and takes the next row number with weights 100
        // and 10.
        add(topInst, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);

    }

    private void addFailureMessage() {
        failureMessage = new JTextPane();
        failureMessage.setContentType("text/html");

        // The result text is inserted as is inside a 12pt Dialog font tag, so any HTML markup in
        // the message is rendered rather than shown.
        failureMessage.setText("<html><font style=\"FONT-SIZE: 12pt\" "
                + "  face=\"Dialog\">" + helper.getCheckResultMessage()
                + "</font></html>");

        failureMessage.setEditable(false);
        failureMessage.setBackground(this.getBackground());
        failureMessage.setFont(defaultFont);
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(failureMessage, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);

    }

    private void addInstruction() {

        icLinkInfo = new JEditorPane();
        icLinkInfo.setEditable(false);
        icLinkInfo.setBackground(this.getBackground());
        icLinkInfo.setContentType("text/html");
        icLinkInfo.setText(Messages.getFormatted(
                "osPrereqCheck.checkIC"));
        icLinkInfo
                .addHyperlinkListener(new HyperlinkListener() {
                    // Hovering over a link shows a hand cursor and a help tooltip, and leaving it
                    // restores the default cursor and clears the tooltip.
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        JEditorPane pane = (JEditorPane) e.getSource();
                        if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                            pane.setCursor(Cursor
                                    .getPredefinedCursor(Cursor.HAND_CURSOR));
                            pane
                                    .setToolTipText("http://docs.example/"
                                            + "install/install_reqs.html");
                        }

                        if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                            pane.setCursor(Cursor
                                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            pane.setToolTipText(null);
                        }

                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            try {
                                pane
                                        .setCursor(Cursor
                                                .getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // The desktop browser is used when BROWSE is supported; otherwise
                                // BrowserLauncher opens the URL.
                                if (Desktop.isDesktopSupported()
                                        && Desktop.getDesktop().isSupported
                                                (Desktop.Action.BROWSE)) {
                                    Desktop.getDesktop().browse(e.getURL().
                                            toURI());
                                } else {
                                    BrowserLauncher.displayURL(e.getURL()
                                            .toString());
                                }
                            } catch (Exception newPageExc) {
                                // Any failure from Desktop, including a URL that cannot be turned
                                // into a URI, falls back to BrowserLauncher.
                                BrowserLauncher.displayURL(e.getURL()
                                        .toString());
                            }
                            finally {
                                // The wait cursor set before opening is always replaced by the
                                // default cursor, whether opening succeeded or not.
                                pane
                                        .setCursor(Cursor
                                                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                            return;
                        }
                    }
                });
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(icLinkInfo, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);
}

    private void addByPassInformation() {
        bypassInfo = new JTextPane();
        bypassInfo.setContentType("text/html");
        bypassInfo.setText(Messages
                .getFormatted("osPrereqCheck.byPassInfo"));
        bypassInfo.setEditable(false);
        bypassInfo.setBackground(this.getBackground());
        bypassInfo.setFont(defaultFont);
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(bypassInfo, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);
    }

    private void addBlankArea() {
        // Each call creates a new text area, so the field ends up referencing only the third
        // filler. Insets are not set here and keep the (0, 5, 0, 0) value left on the shared
        // constraints.
        blankArea = setJTextArea(blankArea, "");
        gbc.anchor = GridBagConstraints.PAGE_START;
        // Fillers fill in both directions, while the text rows above fill only horizontally.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(blankArea, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);

        blankArea = setJTextArea(blankArea, "");
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(blankArea, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);

        blankArea = setJTextArea(blankArea, "");
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(blankArea, gbc, 0, PrereqCheckPanelSwingImpl.count++, 100, 10);
    }

    // add the passed component to this panel
    private void add(Component c, GridBagConstraints gbc, int x, int y,
            int wx, int wy) {
        // Places the component at column x and row y with the given weights by changing the shared
        // constraints, then delegates to Container.add.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add(c, gbc);
    }

    private JTextArea setJTextArea(JTextArea textArea, String text) {
        // The passed-in area is not used; a new JTextArea is always built and returned.
        textArea = new JTextArea(text);

        // Blank filler areas should not take focus
        textArea.setFocusable(false);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        // wraps lines at word boundaries (whitespace)
        textArea.setWrapStyleWord(true);

        // Matches the panel's colours so the filler looks like empty space.
        textArea.setForeground(this.getForeground());
        textArea.setBackground(this.getBackground());
        return textArea;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, Object arg) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
     * )
     */
    public void actionPerformed(ActionEvent e) {
    }

    private Font getCurrentFont() {
        try {
            Font font = this.getFont();
            Container container = this.getParent();

            // Walks up the parent chain and takes the first non-null font found.
            while (font == null && container != null) {
                font = container.getFont();
                container = container.getParent();
            }

            if (font != null) {
                return font;
            }

            // System default.
            return new Font("Dialog", Font.PLAIN, 11);
        } catch (Exception e) {
            CommonLogger.log(LogLevel.ERROR, e.getMessage(), e);
            // System default.
            return new Font("Dialog", Font.PLAIN, 11);
        }

    }

    /**
     * Method setHelper.
     * 
     * @param helper
     *            PrereqCheckPanel
     */
    public void setHelper(PrereqCheckPanel helper) {
        this.helper = helper;
    }

    /**
     * Method getHelper.
     * 
     * @return PrereqCheckPanel
     */
    public PrereqCheckPanel getHelper() {
        return helper;
    }

    /**
     * Only to test the GUI appearance of the panel. <br>
     * Do not delete this.
     * 
     * @param args
     *            array of String
     */
    public static void main(String[] args) {
        // Uses a fresh helper on which no check has run, so the panel shows whatever result
        // message and disabled flag the helper starts with.
        PrereqCheckPanel helper = new PrereqCheckPanel();
        PrereqCheckPanelSwingImpl impl =
                new PrereqCheckPanelSwingImpl(helper);
        impl.showUI(600, 500);
    }
}
