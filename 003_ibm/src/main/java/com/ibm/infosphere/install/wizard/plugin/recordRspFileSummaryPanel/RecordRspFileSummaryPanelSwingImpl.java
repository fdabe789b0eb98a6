/*
 * Builds the summary view as stacked rows: two instruction labels, a link label that shows the
 * response file path and opens it in a text editor when clicked, a closing label, spacer text
 * areas and a "Done" button. setupUI adds the components top to bottom through one shared
 * GridBagConstraints, so fields one step sets carry over to the next. The path comes from the
 * helper, which the core panel fills in its initial(); panelIsDisplayed re-reads it. Pressing
 * "Done" asks the helper to abort the installation.
 */
package com.ibm.infosphere.install.wizard.plugin.recordRspFileSummaryPanel;

import com.ibm.infosphere.install.util.CommonLogger;
import com.ibm.infosphere.install.util.Messages;
import com.ibm.infosphere.install.util.panel.SwingPanel;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Represents the view and linked with the view representation logic.
 */
public class RecordRspFileSummaryPanelSwingImpl
  extends SwingPanel implements Observer, ActionListener {

  private static final long serialVersionUID = 1L;

  /** The top instruction. */
  private JLabel topInst;

  /** The instruction. */
  private JLabel instruction;

  /** The response file. */
  private JLabel fileLink;

  /** The bottom instruction. */
  private JLabel bottomInst;

  /** The blank area text-1. */
  private JTextArea blankArea;

  /** The button "Done"*/
  private JButton button;

  /** The GridBagConstraints. */
  private GridBagConstraints gbc;
  
  /** The helper. */
  private RecordRspFileSummaryPanel helper;

  /**
   * Constructor.
   */
  public RecordRspFileSummaryPanelSwingImpl(RecordRspFileSummaryPanel helper) {
    this.helper = helper;
  }

  /**
   * Steps set only some constraint fields, so order matters: addBlankArea sets no insets and
   * inherits (0, 5, 0, 0) from addBottomInst.
   */
  protected void setupUI() {
    setLayout(new GridBagLayout());
    // GridBagLayout copies the constraints on each add, so this single object can be changed and
    // reused for every component.
    gbc = new GridBagConstraints();
    addTopInst();
    addInstruction();
    addFileLink();
    addBottomInst();
    addBlankArea();
    addDoneButton();
  }

  /**
   * Adds the top inst.
   */
  private void addTopInst() {
    topInst = new JLabel(Messages
        .getFormatted("RecordRspFileSummaryPanel.topInstruction"));
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(0, 5, 0, 0);
    add(topInst, gbc, 0, 0, 100, 10);
  }

  /**
   * Adds the instruction.
   */
  private void addInstruction() {
    // The formatted message is used as a variable name, so the label shows whatever the variable
    // manager returns for it, not the message text.
    instruction = new JLabel(VariableManagerProxy.getInstance().getVar(
        Messages.getFormatted("RecordRspFileSummaryPanel.instruction")));
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(0, 5, 0, 0);
    add(instruction, gbc, 0, 1, 100, 10);
  }

  /**
   * Adds the file link.
   */
  private void addFileLink() {
    // The empty href only gives the label link styling; clicks are handled by the mouse listener
    // below.
    fileLink = new JLabel("<html><a href=''> "
        + helper.getResponseFile() + "</a></html>");
    fileLink.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        try {
          Runtime rt = Runtime.getRuntime();
          String exePath = "";
          // A '/' separator selects gedit; otherwise notepad.exe is used, e.g. on a system whose
          // separator is '\\'.
          if (File.separatorChar == '/') {
            exePath = "gedit";

          } else {
            exePath = "notepad.exe";
          }
          // The file is passed as a separate argument so paths with spaces stay intact.
          rt.exec(new String[] {exePath, helper.getResponseFile()});
        }
        catch (Exception ex) {
          // Any failure to start the editor is only logged; the panel stays as it is.
          CommonLogger.log(CommonLogger.LogLevel.ERROR, "Cannot open the file: "
            + helper.getResponseFile());
        }
      }

      @Override
      public void mouseEntered(
        MouseEvent e) {
        // MouseAdapter has no setCursor, so this changes the cursor of the whole enclosing panel
        // while the pointer is over the link.
        setCursor(new Cursor(Cursor.HAND_CURSOR));
      }

      @Override
      public void mouseExited(
        MouseEvent e) {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    });
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = fileLink.getWidth();
    gbc.insets = new Insets(0, 25, 0, 0);
    add(fileLink, gbc, 0, 2, 100, 10);
  }

  /**
   * Adds the bottom inst.
   */
  private void addBottomInst() {
    bottomInst = new JLabel(Messages
        .getFormatted("RecordRspFileSummaryPanel.bottomInst"));
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(0, 5, 0, 0);
    add(bottomInst, gbc, 0, 3, 100, 10);
  }

  /**
   * Adds the blank area.
   */
  private void addBlankArea() {
    // Two separate spacer areas fill rows 4 and 5; the field keeps only the last one created.
    blankArea = setJTextArea(blankArea, "");
    gbc.anchor = GridBagConstraints.PAGE_START;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(blankArea, gbc, 0, 4, 100, 10);
    blankArea = setJTextArea(blankArea, "");
    gbc.anchor = GridBagConstraints.PAGE_START;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(blankArea, gbc, 0, 5, 100, 10);
  }

  /**
   * Adds the "Done" button.
   */
  private void addDoneButton() {
    blankArea = setJTextArea(blankArea, "");
    gbc.anchor = GridBagConstraints.PAGE_END;
    gbc.fill = GridBagConstraints.BOTH;
    // RELATIVE lets the spacer fill row 6 up to the last cell, which the button then takes at
    // column 1 with REMAINDER.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    add(blankArea, gbc, 0, 6, 100, 10);
    button = new JButton("Done");
    button.addActionListener(this);
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(10, 10, 10, 10);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(button, gbc, 1, 6, 100, 10);
  }

  /**
   * Adds the component specified by using GridBagLayout.
   */
  private void add(
    Component c,
    GridBagConstraints gbc,
    int x,
    int y,
    int wx,
    int wy) {
    // Every component gets weights 100 and 10, so extra space is shared evenly across the rows and
    // columns.
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.weightx = wx;
    gbc.weighty = wy;
    add(c, gbc);
  }

  /**
   * Sets the JTextArea.
   * 
   * @param textArea
   *          the JTextArea.
   * @param text
   *          the text.
   */
  private JTextArea setJTextArea(JTextArea textArea,
    String text) {
    // The passed-in area is ignored and a new one is always created, so callers must use the
    // returned value.
    textArea = new JTextArea(text);
    textArea.setFocusable(false);
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // Matching the panel's colours makes the area look like empty space.
    textArea.setForeground(this.getForeground());
    textArea.setBackground(this.getBackground());
    return textArea;
  }

  public void update(Observable o, Object arg) {
    // no observables
  }

  /**
   * Rebuilds the link text from the helper each time, because the path may be set or changed after
   * setupUI created the label.
   */
  public void panelIsDisplayed() {
    fileLink
      .setText("<html><a href=''> " + helper.getResponseFile()
        + "</a></html>");
  }

  public void actionPerformed(ActionEvent ae) {
    // Only the "Done" button registers this listener; the source check keeps other events from
    // aborting.
    if (ae.getSource() == button) {
      helper.abortInstallation();
    }
  }
}
