package com.branerix.install.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * A panel with a list of check boxes (m_CheckBoxList): the items of getListData(), those of
 * getSelectedItems() checked at first. The list's selection is the set of checked items: a click
 * checks or unchecks an item.
 */
public abstract class BaseListPanel extends BasePanel {
	static final long serialVersionUID = 42;

	protected JList<String> m_CheckBoxList = null;
	protected Vector<String> m_Items = new Vector<String>();
	protected Vector<String> m_SelectedItems = new Vector<String>();
	/** Items that cannot be checked or unchecked by a click. */
	protected Vector<String> m_DisabledItems = new Vector<String>();

	protected abstract Vector<String> getListData();

	protected abstract Vector<String> getSelectedItems();

	/** The text above the list. */
	protected abstract String getLabelText();

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		getCenterPane().add(createTop(), BorderLayout.NORTH);
		m_Items = getListData();
		m_SelectedItems = getSelectedItems();
		createList();
		getCenterPane().add(new JScrollPane(m_CheckBoxList), BorderLayout.CENTER);
		return result;
	}

	/** The component above the list. */
	protected JComponent createTop() {
		return new JLabel(getLabelText());
	}

	private void createList() {
		m_CheckBoxList = new JList<String>(m_Items);
		m_CheckBoxList.setSelectionModel(new CheckSelectionModel());
		m_CheckBoxList.setCellRenderer(new CheckRenderer());
		setSelectedItems(m_CheckBoxList);
	}

	/** Checks the items of m_SelectedItems in list. */
	protected void setSelectedItems(JList<String> list) {
		for (String item : m_SelectedItems) {
			// Items missing from m_Items are skipped. With duplicate items only the first is
			// checked.
			int index = m_Items.indexOf(item);
			if (index >= 0) {
				list.addSelectionInterval(index, index);
			}
		}
	}

	/** The background of an item in the list. */
	protected Color getListItemBKColor(Object value) {
		return m_CheckBoxList.getBackground();
	}

	/** A click (setSelectionInterval of one item) checks or unchecks the item unless it is disabled. */
	private class CheckSelectionModel extends DefaultListSelectionModel {
		static final long serialVersionUID = 42;

		@Override
		public void setSelectionInterval(int index0, int index1) {
			// A range, such as a shift-click, passes through unchanged. Only a single index
			// toggles, and addSelectionInterval() in setSelectedItems() bypasses this, so disabled
			// items can still start checked.
			if (index0 != index1) {
				super.setSelectionInterval(index0, index1);
			} else if (index0 >= 0 && index0 < m_Items.size() && !m_DisabledItems.contains(m_Items.elementAt(index0))) {
				if (isSelectedIndex(index0)) {
					removeSelectionInterval(index0, index0);
				} else {
					addSelectionInterval(index0, index0);
				}
			}
		}
	}

	private class CheckRenderer implements ListCellRenderer<String> {
		/**
		 * One check box paints every cell. It only draws the cell and never receives the click;
		 * the selection model does the toggling.
		 */
		private final JCheckBox m_box = new JCheckBox();

		public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,
				boolean selected, boolean focus) {
			m_box.setText(value);
			m_box.setSelected(selected);
			// Disabled items are drawn greyed, which matches the toggle in CheckSelectionModel
			// ignoring them.
			m_box.setEnabled(!m_DisabledItems.contains(value));
			m_box.setBackground(getListItemBKColor(value));
			return m_box;
		}
	}
}
