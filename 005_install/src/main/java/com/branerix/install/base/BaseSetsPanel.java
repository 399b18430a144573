package com.branerix.install.base;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel choosing one of a few sets: a radio button with text, image and description for every
 * set that setButtonData() adds with addButton(); the one of getCurrentComboSelection() is chosen
 * at first, else the first.
 */
public abstract class BaseSetsPanel extends BasePanel {
	static final long serialVersionUID = 42;

	/** A set: its key and whether it is chosen. */
	public class ButtonData {
		public String key = "";
		public boolean selected = false;
		JRadioButton button = null;
	}

	protected Vector<ButtonData> m_Data = new Vector<ButtonData>();
	private JPanel m_buttonPanel = null;
	private ButtonGroup m_group = null;

	/** Adds the sets with addButton(). */
	public abstract void setButtonData();

	/** The key of the set chosen at first. */
	public abstract String getCurrentComboSelection();

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		m_Data = new Vector<ButtonData>();
		m_buttonPanel = new JPanel(new GridBagLayout());
		m_group = new ButtonGroup();
		setButtonData();
		ButtonData chosen = m_Data.isEmpty() ? null : m_Data.firstElement();
		for (ButtonData data : m_Data) {
			if (data.key.equals(getCurrentComboSelection())) {
				chosen = data;
			}
		}
		if (chosen != null) {
			chosen.selected = true;
			chosen.button.setSelected(true);
		}
		getCenterPane().add(m_buttonPanel, BorderLayout.NORTH);
		return result;
	}

	/**
	 * Adds a set.
	 * @param image - the image file shown on the button
	 * @param key - the key of the set
	 * @param text - the text of the button
	 * @param desc - the description beside it
	 */
	public void addButton(String image, String key, String text, String desc) {
		ButtonData data = new ButtonData();
		data.key = key;
		data.button = new JRadioButton("<html><b>" + text + "</b></html>");
		data.button.setActionCommand(key);
		data.button.addActionListener(this);
		m_group.add(data.button);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 5, 10, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = m_Data.size();
		m_buttonPanel.add(data.button, gbc);
		if (new File(image).isFile()) {
			m_buttonPanel.add(new JLabel(new ImageIcon(image)), gbc);
		}
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		m_buttonPanel.add(new JLabel("<html>" + desc + "</html>"), gbc);
		m_Data.addElement(data);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		for (ButtonData data : m_Data) {
			data.selected = data.button.isSelected();
		}
	}
}
