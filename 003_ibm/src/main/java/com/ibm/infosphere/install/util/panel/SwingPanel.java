/*
 * Base for installer panels: initial builds the subclass UI through setupUI and records the owning
 * frame, which showDialog and showConfirmDialog then use as their parent. exiting and
 * panelIsDisplayed are empty hooks for subclasses, and showUI runs a panel alone in its own
 * centred window.
 */
package com.ibm.infosphere.install.util.panel;

import com.ibm.infosphere.install.util.CommonLogger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class SwingPanel extends JPanel implements Observer {

    /**
     * Set by initial only after setupUI has returned.
     */
    public boolean initialized = false;

    private Frame _frame;

    public abstract void update(Observable o, Object arg);

    public boolean initial(Frame frame) {
        // setupUI runs before the frame is stored, so during it _frame still holds its earlier
        // value, null on first use.
        this.setupUI();
        this._frame = frame;
        this.initialized = true;
        return true;
    }

    protected void exiting() {
    }

    protected abstract void setupUI();

    public void panelIsDisplayed() {
    }

    public void showUI(int w, int h) {
        _frame = new JFrame("Unit Testing...");
        ((JFrame) _frame).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _frame.setSize(w, h);
        Toolkit toolkit = _frame.getToolkit();// The next three lines are just to center the frame on the screen
        Dimension size = toolkit.getScreenSize();
        // Centres the window: a 1920x1080 screen and an 800x600 frame give location (560, 240).
        _frame.setLocation(size.width / 2 - _frame.getWidth() / 2,
                size.height / 2 - _frame.getHeight() / 2);
        this.setupUI();
        ((JFrame) _frame).getContentPane().add(this);
        _frame.setVisible(true);
    }

    public void showDialog(CommonLogger.LogLevel level, String title, String msg) {

        // Starts at 0, which equals JOptionPane.ERROR_MESSAGE, so any level other than ERROR or
        // INFO also shows as an error.
        int type = 0;

        if (CommonLogger.LogLevel.ERROR.equals(level)) {
            type = JOptionPane.ERROR_MESSAGE;
        } else if (CommonLogger.LogLevel.INFO.equals(level)) {
            type = JOptionPane.INFORMATION_MESSAGE;
        }

        JOptionPane.showMessageDialog(_frame, msg, title, type);
    }

    public int showConfirmDialog(CommonLogger.LogLevel level, String title, String msg) {
        // Returns JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION; level does not affect the
        // dialog.
        int result = JOptionPane.showConfirmDialog(_frame, msg, title,
                                                JOptionPane.YES_NO_OPTION);
      
        return result;
    }

}
