package com.branerix.install.utils;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal list to choose one item from, with a button for each option.
 */
public class ListSelectDialog {

	private String m_answer = "";
	private String m_selected = "";

	/**
	 * @param caption - the caption and the text above the list
	 * @param items - the items to choose from
	 * @param options - the button texts
	 * @param selected - the index of the item selected at first, -1 for none
	 * @return the index of the option chosen, -1 when the dialog was closed without one
	 */
	public int create(String caption, Vector<String> items, Vector<String> options, int selected) {
		JList<String> list = new JList<String>(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (selected >= 0) {
			list.setSelectedIndex(selected);
		}
		int answer;
		if (GraphicsEnvironment.isHeadless()) {
			LogFile.Log(caption + ": " + items, 0);
			answer = 0;
		} else {
			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.add(new JLabel(caption), BorderLayout.NORTH);
			panel.add(new JScrollPane(list), BorderLayout.CENTER);
			Object[] buttons = options.toArray();
			answer = JOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
					panel, caption, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);
		}
		m_answer = answer >= 0 ? options.elementAt(answer) : "";
		m_selected = list.getSelectedValue() == null ? "" : list.getSelectedValue();
		return answer;
	}

	/** The text of the option chosen, "" when none. */
	public String getAnswer() {
		return m_answer;
	}

	/** The item selected, "" when none. */
	public String getSelected() {
		return m_selected;
	}
}
