package com.branerix.install.base;

import com.branerix.install.utils.InstallerUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel asking for folders (or files): for every entry of getFolders() its label, a text field,
 * or a combo box when the entry is a comma separated list, a browse button and a Default button
 * (m_b2[i]). The bottom button, when getBottomButtonText() is not empty, sets the current folders.
 */
public abstract class BaseFolderPanel extends BasePanel implements FocusListener {
	static final long serialVersionUID = 42;

	/**
	 * One slot per entry of getFolders(). For each index exactly one of m_tf and m_cb is non-null;
	 * the other stays null.
	 */
	protected int m_NumDirs = 0;
	protected JTextField[] m_tf = new JTextField[0];
	/**
	 * Java cannot create a generic array directly, hence newComboArray().
	 */
	protected JComboBox<String>[] m_cb = newComboArray(0);
	protected JButton[] m_b2 = new JButton[0];
	private JButton[] m_browse = new JButton[0];
	private JButton m_bottomButton = null;

	/** One entry a folder field; a comma separated entry gives a combo box of its items. */
	protected abstract Vector<String> getFolders() throws Exception;

	protected abstract String[] getLabels();

	/** The folder the Default button sets. */
	protected abstract String getDefaultFolder(int index);

	/** The folder the bottom button sets; in a combo box the item selected when getSelectedItem() is none of its items. */
	protected abstract String getCurrentFolder(int index);

	/** The item selected at first in a combo box. */
	protected abstract String getSelectedItem(int index);

	/** JFileChooser.DIRECTORIES_ONLY, FILES_ONLY... for the browse button. */
	protected abstract int getSelectionMode(int index);

	protected String getBottomButtonText() {
		return InstallerUtils.getLabel(m_support, "L_SELECT_CURRENT");
	}

	/** Saves the entries; called by the subclasses. */
	protected void writeData() {
	}

	protected GridBagConstraints getDefaultGridBagConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		return gbc;
	}

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		Vector<String> folders = getFolders();
		m_NumDirs = folders.size();
		String[] labels = getLabels();
		m_tf = new JTextField[m_NumDirs];
		m_cb = newComboArray(m_NumDirs);
		m_b2 = new JButton[m_NumDirs];
		m_browse = new JButton[m_NumDirs];
		JPanel rows = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = getDefaultGridBagConstraints();
		for (int i = 0; i < m_NumDirs; i++) {
			// Each entry takes two grid rows: its label at 2*i, and the field with its buttons at
			// 2*i+1. With 3 entries that is rows 0 to 5, and the bottom button goes to row 6.
			gbc.gridy = 2 * i;
			// When there are fewer labels than folders, the remaining entries get an empty label.
			rows.add(new JLabel(i < labels.length ? labels[i] : ""), gbc);
			JPanel row = new JPanel(new BorderLayout(5, 5));
			String folder = folders.elementAt(i);
			// Any comma splits the entry, even one inside a single path: "a,b" gives the items "a"
			// and "b".
			if (folder.contains(",")) {
				m_cb[i] = new JComboBox<String>(folder.split(","));
				m_cb[i].setSelectedItem(getFirstItem(i));
				m_cb[i].addActionListener(this);
				m_cb[i].addFocusListener(this);
				row.add(m_cb[i], BorderLayout.CENTER);
			} else {
				m_tf[i] = new JTextField(folder);
				m_tf[i].addFocusListener(this);
				row.add(m_tf[i], BorderLayout.CENTER);
			}
			JPanel buttons = new JPanel();
			m_browse[i] = button("browse" + i, InstallerUtils.getLabel(m_support, "L_INSTALLFOLDER_BROWSE"));
			buttons.add(m_browse[i]);
			m_b2[i] = button("default" + i, InstallerUtils.getLabel(m_support, "L_SELECT_DEFAULT"));
			buttons.add(m_b2[i]);
			row.add(buttons, BorderLayout.EAST);
			gbc.gridy = 2 * i + 1;
			rows.add(row, gbc);
		}
		String bottom = getBottomButtonText();
		// With a null or empty text there is no bottom button, and m_bottomButton stays null.
		if (bottom != null && !bottom.isEmpty()) {
			m_bottomButton = button("current", bottom);
			gbc.gridy = 2 * m_NumDirs;
			// NONE keeps the bottom button at its own width instead of stretching it across the
			// column.
			gbc.fill = GridBagConstraints.NONE;
			rows.add(m_bottomButton, gbc);
		}
		getCenterPane().add(rows, BorderLayout.NORTH);
		return result;
	}

	/** Handles the browse, Default and bottom buttons. */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Combo boxes also report to this listener; their events are ignored here.
		if (!(event.getSource() instanceof JButton)) {
			return;
		}
		JButton source = (JButton) event.getSource();
		for (int i = 0; i < m_NumDirs; i++) {
			if (source == m_b2[i]) {
				setFolder(i, getDefaultFolder(i));
			} else if (source == m_browse[i]) {
				browse(i);
			} else if (source == m_bottomButton) {
				String current = getCurrentFolder(i);
				if (!current.isEmpty()) {
					setFolder(i, current);
				}
			}
		}
	}

	private String getFirstItem(int index) {
		String selected = getSelectedItem(index);
		// A null or empty selection falls back to getCurrentFolder(index).
		if (selected != null && !selected.isEmpty()) {
			return selected;
		}
		return getCurrentFolder(index);
	}

	private void setFolder(int index, String folder) {
		if (m_cb[index] != null) {
			// A non-editable combo box ignores setSelectedItem() for an object it does not hold,
			// so an unknown folder is added first. The cast relies on the DefaultComboBoxModel
			// that the JComboBox array constructor creates.
			if (((javax.swing.DefaultComboBoxModel<String>) m_cb[index].getModel()).getIndexOf(folder) < 0) {
				m_cb[index].addItem(folder);
			}
			m_cb[index].setSelectedItem(folder);
		} else {
			m_tf[index].setText(folder);
		}
	}

	private void browse(int index) {
		String folder = m_cb[index] != null ? (String) m_cb[index].getSelectedItem() : m_tf[index].getText();
		// When nothing is selected, the chooser opens at its default folder.
		JFileChooser chooser = new JFileChooser(folder == null ? null : new File(folder));
		chooser.setFileSelectionMode(getSelectionMode(index));
		// Cancelling leaves the field unchanged.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setFolder(index, chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private JButton button(String name, String text) {
		JButton button = new JButton(text);
		// Only identifies the button; actionPerformed matches buttons by identity, not by name.
		button.setName(name);
		button.addActionListener(this);
		return button;
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<String>[] newComboArray(int size) {
		return new JComboBox[size];
	}
}
