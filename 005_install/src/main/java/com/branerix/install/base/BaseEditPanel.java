package com.branerix.install.base;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A panel of text fields (m_tf), one for each of getLabels(), holding getTexts()[i] or, when
 * that is empty, getDefaultText(i); a field may be a password field, and may have a button beside.
 */
public abstract class BaseEditPanel extends BasePanel {
	static final long serialVersionUID = 42;

	/**
	 * Empty, not null, before setupUI.
	 */
	protected JTextField[] m_tf = new JTextField[0];

	protected abstract String[] getLabels();

	protected abstract String[] getTexts();

	protected abstract String getDefaultText(int index);

	protected abstract boolean isPasswordField(int index);

	/** The texts of the buttons beside the fields; null for no button. */
	protected abstract String[] getButtonTexts();

	/** The text of a button beside every field, when getButtonTexts() gives none; null for no button. */
	@Deprecated
	protected abstract String getButtonText();

	/** Puts the focus on the field to be filled in first. */
	protected abstract void setFocus();

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		String[] labels = getLabels();
		String[] texts = getTexts();
		String[] buttonTexts = getButtonTexts();
		// One field per label; getTexts() and getButtonTexts() may be null or shorter.
		m_tf = new JTextField[labels.length];
		JPanel rows = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < labels.length; i++) {
			// A missing, null or empty text takes getDefaultText(i).
			String text = texts != null && i < texts.length ? texts[i] : null;
			if (text == null || text.isEmpty()) {
				text = getDefaultText(i);
			}
			// m_tf[i] may be a JPasswordField, depending on isPasswordField(i).
			m_tf[i] = isPasswordField(i) ? new JPasswordField(text) : new JTextField(text);
			gbc.gridy = i;
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			rows.add(new JLabel(labels[i]), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			rows.add(m_tf[i], gbc);
			// Where getButtonTexts() is null or too short, getButtonText() decides for that row.
			String buttonText = buttonTexts != null && i < buttonTexts.length ? buttonTexts[i] : getButtonText();
			if (buttonText != null) {
				JButton button = new JButton(buttonText);
				// The button's text is its action command, so the listener tells buttons apart by
				// text; two equal texts give the same command.
				button.setActionCommand(buttonText);
				button.addActionListener(this);
				gbc.gridx = 2;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				rows.add(button, gbc);
			}
		}
		getCenterPane().add(rows, BorderLayout.NORTH);
		// Called after the fields exist, so setFocus can use m_tf.
		setFocus();
		return result;
	}
}
