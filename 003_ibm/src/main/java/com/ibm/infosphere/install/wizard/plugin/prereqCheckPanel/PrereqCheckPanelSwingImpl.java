package com.ibm.infosphere.install.wizard.plugin.prereqCheckPanel;

import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Stacks one full-width label per GridBag row from the top. The set of labels depends on the
 * helper state filled in by the core panel.
 */
public class PrereqCheckPanelSwingImpl extends SwingPanel implements Observer,
        ActionListener {
    private static final long serialVersionUID = 1L;

    private JLabel topInst;
    private JLabel prereqCheckResult;
    private JLabel failureMessage;
    private JLabel instruction;
    private JLabel logFileInst;
    private JLabel cancelInst;
    private JLabel nextInst;
    private JTextArea blankArea;
    private GridBagConstraints gbc;
    private PrereqCheckPanel helper;

    /**
     * Row counter for placing labels. Each added label takes the next row, so
     * new labels are always placed below the last one. Blank areas at the
     * bottom keep the last label at a constant distance from the panel bottom.
     *
     */
    private static int count = 0;

    public PrereqCheckPanelSwingImpl(final PrereqCheckPanel helper) {
        this.helper = helper;
    }


    /**
     * (non-Javadoc).
     *
     * @see com.ibm.infosphere.install.util.panel.SwingPanel#setupUI()
     *
     * The panel is added by stages, so it is more readable and easier to
     * modify.
     *
     * Utility of two functions: [setJTextArea] and [add] function can make
     * init() be looks very simple and easy to understand.
     *
     */
    @Override
    protected void setupUI() {
        // /////////////////////// Initial ////////////////////////
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        // count is static and so shared by every instance. Resetting it here makes each build
        // start again at row 0.
        count = 0;

        // add top instruction
        addTopInst();
        // add failed clue
        addPrereqCheckResult();
        // add detaild error message
        addFailureMessage();
        // add instruction to continue
        addInstruction();
        // whether add log file instruction
        if (helper.getLogFile().length() != 0) {
            // The log path is non-empty only when the check failed and was not disabled, as set by
            // the core panel.
            addLogFileInst();
        }
        // add cancel installation instruction
        addCancelInst();
        // if disable this check.
        if (helper.isPrereqCheckDisabled()) {
            // Shown only when the check is disabled, which is also the only case where
            // panelIsDisplayed leaves Next enabled.
            addNextInst();
        }
        addBlankArea();
    }

    // Method to add top install instruction into panel.
    private void addTopInst() {
        topInst = new JLabel(Messages.getFormatted("osPrereqCheck.title"));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        // Each row takes count and then increments it. Every row has weighty 10, so extra height
        // is shared equally among all rows.
        add(topInst, gbc, 0, count++, 100, 10);
    }

    // Method to add the check result into panel.
    private void addPrereqCheckResult() {
        // This label always uses the failed text, because setupUI adds it whatever the check
        // outcome.
        prereqCheckResult =
                new JLabel(Messages.getFormatted("osPrereqCheck.failed"));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(prereqCheckResult, gbc, 0, count++, 100, 10);
    }

    // Method to add failure detailed message into panel.
    private void addFailureMessage() {
        failureMessage = new JLabel(helper.getCheckResultMessage());
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(failureMessage, gbc, 0, count++, 100, 10);
    }

    // Method to add a instruction into panel.
    private void addInstruction() {
        // select message based on prereq check have or not been disabled.
        if (!helper.isPrereqCheckDisabled()) {
            instruction =
                    new JLabel(
                            Messages.getFormatted("osPrereqCheck.instruction"));
        }
        else {
            instruction =
                    new JLabel(Messages.getFormatted("osPrereqCheck.instruction.disabled"));
        }

        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(instruction, gbc, 0, count++, 100, 10);
    }

    // Method to add log file instruction into panel.
    private void addLogFileInst() {
        logFileInst =
                new JLabel(Messages.getFormatted(
                        "osPrereqCheck.logFileLocation",
                        new String[] {helper.getLogFile()}));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(logFileInst, gbc, 0, count++, 100, 10);
    }

    // Method to add cancel installation instruction into panel.
    private void addCancelInst() {
        cancelInst =
                new JLabel(Messages.getFormatted("osPrereqCheck.cancelMsg"));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(cancelInst, gbc, 0, count++, 100, 10);
    }

    // Method to add next installation instruction into panel.
    private void addNextInst() {
        nextInst = new JLabel(Messages.getFormatted("osPrereqCheck.nextMsg"));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(nextInst, gbc, 0, count++, 100, 10);
    }

    // Method to add three blank area(each area has one line space) at the
    // bottom of panel. To keep the very last label have at a constant distance
    // from the bottom of the panel.
    private void addBlankArea() {
        // Three blank rows with fill BOTH and the same weight absorb part of the extra height,
        // keeping the last label a steady distance from the bottom. They keep the insets left on
        // gbc by the previous label.
        blankArea = setJTextArea(blankArea, "");
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(blankArea, gbc, 0, count++, 100, 10);
        // to left more space between button and the last instruction, add 2
        // more blank panel
        blankArea = setJTextArea(blankArea, "");
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(blankArea, gbc, 0, count++, 100, 10);
        blankArea = setJTextArea(blankArea, "");
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(blankArea, gbc, 0, count++, 100, 10);
    }

    /**
     * This is the method that will be used to add the components.
     *
     * @param c
     *            is the Component.
     * @param gbc
     *            is the constraints used for the component.
     * @param x
     *            is gb.gridx.
     * @param y
     *            is gb.gridy.
     * @param wx
     *            is gb.weightx
     * @param wy
     *            is gb.weighty
     */
    private void add(final Component c, final GridBagConstraints gbc,
            final int x, final int y, final int wx, final int wy) {
        // GridBagLayout stores a copy of the constraints, so reusing the one gbc for every row
        // leaves earlier rows unchanged.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wx;
        gbc.weighty = wy;
        add(c, gbc);
    }

    /**
     * Creates a read-only, word-wrapping JTextArea with the panel's colours.
     *
     * @param textArea
     *            replaced by the new text area.
     * @param text
     *            the text of the area.
     * @return a setted JTextArea
     */
    private JTextArea setJTextArea(JTextArea textArea, final String text) {
        // The passed-in area is never used and a new one is always created, so callers must keep
        // the return value.
        textArea = new JTextArea(text);
        textArea.setFocusable(false);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Copying the panel colours makes the blank areas invisible against the panel.
        textArea.setForeground(getForeground());
        textArea.setBackground(getBackground());
        return textArea;
    }

    /**
     * (non-Javadoc).
     *
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(final Observable o, final Object arg) {
    }

    /**
     *(non-Javadoc).
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent e) {
    }

    public static void main(final String[] args) {
        PrereqCheckPanelSwingImpl impl = new PrereqCheckPanelSwingImpl(null);
        impl.showUI(600, 500);
    }

    public void setHelper(final PrereqCheckPanel helper) {
        this.helper = helper;
    }

    public PrereqCheckPanel getHelper() {
        return helper;
    }
}
