package com.branerix.install.utils;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * A modal message with a button for each choice.
 */
public class ChoiceDialog {

	private String m_answer = "";

	/**
	 * Shows the message and waits for a choice. Without a display the message is logged and the
	 * first choice taken.
	 *
	 * @param title - the caption
	 * @param message - the message
	 * @param choices - the button texts
	 * @return the index of the choice made, -1 when the dialog was closed without one
	 */
	public int create(String title, String message, Vector<?> choices) {
		Object[] options = choices.toArray();
		int answer;
		if (GraphicsEnvironment.isHeadless()) {
			LogFile.Log(title + ": " + message, 0);
			answer = 0;
		} else {
			answer = JOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
					message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		}
		m_answer = answer >= 0 ? options[answer].toString() : "";
		return answer;
	}

	/** The text of the choice made, "" when none. */
	public String getAnswer() {
		return m_answer;
	}
}
