package com.branerix.install.utils;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check box. A node is partly selected when it is selected but not all of its
 * children are (fully) selected. An always selected node cannot be deselected.
 */
public class CheckTreeNode extends DefaultMutableTreeNode {
	static final long serialVersionUID = 42;

	private boolean m_selected = false;
	private boolean m_visible = true;
	private boolean m_enabled = true;
	private boolean m_allwaysSelected = false;

	public CheckTreeNode() {
		super();
	}

	public CheckTreeNode(Object userObject) {
		super(userObject);
	}

	public boolean isSelected() {
		return m_selected;
	}

	/** true when selected while some children are not (fully) selected */
	public boolean isPartlySelected() {
		if (!m_selected) {
			return false;
		}
		for (int i = 0; i < getChildCount(); i++) {
			CheckTreeNode child = (CheckTreeNode) getChildAt(i);
			if (!child.isSelected() || child.isPartlySelected()) {
				return true;
			}
		}
		return false;
	}

	/** Sets the selection of this node only. */
	public void setSelected(boolean selected) {
		m_selected = selected || m_allwaysSelected;
	}

	/**
	 * Selects or deselects the node, with its children when withChildren, and updates the
	 * parents: a parent is selected while one of its children is.
	 */
	public void select(boolean selected, boolean withChildren) {
		setSelected(selected);
		if (withChildren) {
			for (int i = 0; i < getChildCount(); i++) {
				((CheckTreeNode) getChildAt(i)).select(selected, true);
			}
		}
		CheckTreeNode parent = (CheckTreeNode) getParent();
		while (parent != null) {
			boolean any = false;
			for (int i = 0; i < parent.getChildCount(); i++) {
				any = any || ((CheckTreeNode) parent.getChildAt(i)).isSelected();
			}
			parent.setSelected(any);
			parent = (CheckTreeNode) parent.getParent();
		}
	}

	public boolean isVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		m_visible = visible;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public boolean isAllwaysSelected() {
		return m_allwaysSelected;
	}

	public void setAllwaysSelected(boolean allwaysSelected) {
		m_allwaysSelected = allwaysSelected;
		if (allwaysSelected) {
			m_selected = true;
		}
	}
}
