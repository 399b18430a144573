/*
 * Lays out a subclass's components in a grid that goes at the top of the centre pane. setupUI
 * reads getLabels and getComps and keeps the components in m_comps. Row i puts label i in column 0
 * and the component in column 1, or lets the component span both columns when its label is null,
 * empty or missing.
 */
package com.branerix.install.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of rows: the label getLabels()[i] beside the component getComps()[i]; a component
 * whose label is empty takes the whole row.
 */
public abstract class BaseCustomPanel extends BasePanel {
	static final long serialVersionUID = 42;

	protected Vector<Object> m_comps = null;

	protected abstract String[] getLabels();

	protected abstract Vector<Object> getComps() throws Exception;

	/** Saves the entries; called by the subclasses. */
	protected void writeData() {
	}

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		String[] labels = getLabels();
		m_comps = getComps();
		JPanel rows = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < m_comps.size(); i++) {
			// A label array shorter than the component list leaves the extra components
			// unlabelled, so they span the row; with 2 labels and 3 components, row 2 is full
			// width.
			String label = i < labels.length ? labels[i] : "";
			gbc.gridy = i;
			if (label == null || label.isEmpty()) {
				gbc.gridx = 0;
				gbc.gridwidth = 2;
			} else {
				gbc.gridx = 0;
				gbc.gridwidth = 1;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				rows.add(new JLabel(label), gbc);
				gbc.gridx = 1;
			}
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			rows.add((Component) m_comps.elementAt(i), gbc);
		}
		getCenterPane().add(rows, BorderLayout.NORTH);
		return result;
	}
}
