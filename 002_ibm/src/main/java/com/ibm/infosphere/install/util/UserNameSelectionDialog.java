package com.ibm.infosphere.install.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * A dialog that lists the users of /etc/passwd, each with its primary group and home directory,
 * to pick an existing user from. The window itself is made when the dialog is first placed or
 * shown, so a panel can hold a dialog where no window can be made.
 */
public class UserNameSelectionDialog {

	private final JFrame owner;

	private final String title;

	private final boolean modal;

	private JDialog dialog;

	private JList userList;

	private List<UnixUser> users;

	private boolean okCancel = false;

	private String userName = "";

	private String groupName = "";

	private String homeName = "";

	private UserNameSelectionDialog(JFrame owner, String title, boolean modal) {
		this.owner = owner;
		this.title = title;
		this.modal = modal;
	}

	public static UserNameSelectionDialog getInstance(JFrame owner, String title, boolean modal) {
		return new UserNameSelectionDialog(owner, title, modal);
	}

	public void setLocationRelativeTo(Component c) {
		window().setLocationRelativeTo(c);
	}

	public void setLocation(int x, int y) {
		window().setLocation(x, y);
	}

	/**
	 * Showing a modal dialog returns once a user was chosen (OK) or the dialog was cancelled or
	 * closed.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			okCancel = false;
			users = EtcPasswdUnix.getUsers();
			String[] entries = new String[users.size()];
			for (int i = 0; i < entries.length; i++) {
				UnixUser user = users.get(i);
				entries[i] = user + " (" + user.getGroupName() + ", " + user.getHomeDirectory() + ")";
			}
			window();
			userList.setListData(entries);
		}
		window().setVisible(visible);
	}

	/**
	 * True when the dialog was left with OK and a user chosen.
	 */
	public boolean isOkCancel() {
		return okCancel;
	}

	public String getUserName() {
		return userName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getHomeName() {
		return homeName;
	}

	private JDialog window() {
		if (dialog == null) {
			dialog = new JDialog(owner, title, modal);
			userList = new JList();
			userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
			JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int chosen = userList.getSelectedIndex();
					if (chosen >= 0) {
						UnixUser user = users.get(chosen);
						userName = user.toString();
						groupName = user.getGroupName();
						homeName = user.getHomeDirectory();
						okCancel = true;
						dialog.setVisible(false);
					}
				}
			});
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setVisible(false);
				}
			});
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(ok);
			buttons.add(cancel);
			JScrollPane scroll = new JScrollPane(userList);
			scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
			dialog.getContentPane().add(scroll, BorderLayout.CENTER);
			dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
			dialog.setSize(420, 320);
		}
		return dialog;
	}
}
