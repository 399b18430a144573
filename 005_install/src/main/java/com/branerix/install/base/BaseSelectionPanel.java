package com.branerix.install.base;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A check box list with a combo box of sets above it (m_Combo of getComboData(), m_comboSet the
 * set chosen). A change of the checked items lets updateDisabledItems() decide which items are
 * locked; the bottom text describes the item last clicked.
 */
public abstract class BaseSelectionPanel extends BaseListPanel implements ListSelectionListener {
	static final long serialVersionUID = 42;

	protected JComboBox<String> m_Combo = null;
	protected String m_comboSet = "";
	private boolean m_updating = false;

	protected abstract Vector<String> getComboData();

	/** The set chosen at first. */
	public abstract String getCurrentComboSelection();

	/** Called when another set is chosen in the combo box. */
	protected abstract void doComboActionPerformed(String newSelection);

	/** The description of an item, shown at the bottom. */
	protected abstract String getBottomDescription(String item);

	/**
	 * Fills disabled with the items to lock (checking or unchecking them with setItemSelected).
	 * @return false when the checked items are not consistent
	 */
	protected abstract boolean updateDisabledItems(Vector<String> disabled);

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		m_CheckBoxList.addListSelectionListener(this);
		update();
		return result;
	}

	/** The label and the combo box of the sets. */
	@Override
	protected JComponent createTop() {
		m_Combo = new JComboBox<String>(getComboData());
		m_comboSet = getCurrentComboSelection();
		m_Combo.setSelectedItem(m_comboSet);
		if (m_Combo.getSelectedItem() != null) {
			m_comboSet = (String) m_Combo.getSelectedItem();
		}
		m_Combo.addActionListener(this);
		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.add(new JLabel(getLabelText()), BorderLayout.WEST);
		top.add(m_Combo, BorderLayout.CENTER);
		return top;
	}

	/** Checks or unchecks an item, whether it is disabled or not. */
	protected void setItemSelected(String item, boolean selected) {
		int index = m_Items.indexOf(item);
		if (index < 0) {
			return;
		}
		if (selected) {
			m_CheckBoxList.addSelectionInterval(index, index);
		} else {
			m_CheckBoxList.removeSelectionInterval(index, index);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_Combo) {
			m_comboSet = (String) m_Combo.getSelectedItem();
			doComboActionPerformed(m_comboSet);
			m_updating = true;
			m_CheckBoxList.clearSelection();
			setSelectedItems(m_CheckBoxList);
			m_updating = false;
			update();
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		if (m_updating || event.getValueIsAdjusting()) {
			return;
		}
		update();
		int lead = m_CheckBoxList.getLeadSelectionIndex();
		if (lead >= 0 && lead < m_Items.size()) {
			setBottomPanelText("<html>" + getBottomDescription(m_Items.elementAt(lead)) + "</html>");
		}
	}

	private void update() {
		m_updating = true;
		try {
			updateDisabledItems(m_DisabledItems);
		} finally {
			m_updating = false;
		}
		m_CheckBoxList.repaint();
	}
}
