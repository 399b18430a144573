/*
 * Builds a check box tree over the node hierarchy a subclass supplies, hiding invisible nodes
 * through VisibleNodesModel and drawing each node with CheckRenderer. setupUI() installs the
 * model, expands the tree and hooks mousePressed() to toggle a node's check state. The model,
 * getNumChildren() and the renderer all read visibility and check state from CheckTreeNode, so a
 * node hidden there disappears from counting, navigation and painting alike.
 */
package com.branerix.install.base;

import com.branerix.install.utils.CheckTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel with a tree of check boxes (m_tree) over the nodes of getNodes(). Pressing a node checks
 * or unchecks it with its children; disabled and always selected nodes do not change. Invisible
 * nodes are not shown.
 */
public abstract class BaseTreeSelectPanel extends BasePanel implements MouseListener {
	static final long serialVersionUID = 42;

	protected CheckTree m_tree = null;

	/** The root of the tree. */
	protected abstract CheckTreeNode getNodes() throws Exception;

	/** true to show the tree in the center pane */
	protected boolean showCenterPanel() {
		return true;
	}

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		m_tree = new CheckTree();
		CheckTreeNode root = getNodes();
		m_tree.setModelRoot(root);
		// The bound is the count of visible descendants. Expanding row i inserts that node's
		// visible children right below it, so later indices reach deeper nodes.
		for (int i = 0; i < m_tree.getNumChildren(root); i++) {
			m_tree.expandRow(i);
		}
		m_tree.addMouseListener(this);
		if (showCenterPanel()) {
			getCenterPane().add(new JScrollPane(m_tree), BorderLayout.CENTER);
		}
		return result;
	}

	public void mousePressed(MouseEvent event) {
		TreePath path = m_tree.getPathForLocation(event.getX(), event.getY());
		if (path == null) {
			return;
		}
		CheckTreeNode node = (CheckTreeNode) path.getLastPathComponent();
		if (node.isEnabled() && !node.isAllwaysSelected()) {
			// A checked node becomes unchecked, while an unchecked or partly checked node becomes
			// checked, so clicking a partly checked node completes it first.
			node.select(!node.isSelected() || node.isPartlySelected(), true);
			m_tree.repaint();
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/** The tree of check boxes. */
	public static class CheckTree extends JTree {
		static final long serialVersionUID = 42;

		public CheckTree() {
			// Starts with an empty CheckTreeNode until setModelRoot() swaps in a model over the
			// real root.
			super(new VisibleNodesModel(new CheckTreeNode()));
			setCellRenderer(new CheckRenderer());
			setRootVisible(true);
		}

		public void setModelRoot(CheckTreeNode root) {
			setModel(new VisibleNodesModel(root));
		}

		/** The number of visible nodes below node. */
		public int getNumChildren(TreeNode node) {
			int count = 0;
			for (int i = 0; i < getModel().getChildCount(node); i++) {
				// Counts through the model, so hidden nodes and their subtrees add nothing.
				count += 1 + getNumChildren((TreeNode) getModel().getChild(node, i));
			}
			return count;
		}
	}

	/** A tree model showing the visible nodes only. */
	private static class VisibleNodesModel extends DefaultTreeModel {
		static final long serialVersionUID = 42;

		VisibleNodesModel(CheckTreeNode root) {
			super(root);
		}

		@Override
		public int getChildCount(Object parent) {
			int count = 0;
			TreeNode node = (TreeNode) parent;
			for (int i = 0; i < node.getChildCount(); i++) {
				if (((CheckTreeNode) node.getChildAt(i)).isVisible()) {
					count++;
				}
			}
			return count;
		}

		@Override
		public Object getChild(Object parent, int index) {
			TreeNode node = (TreeNode) parent;
			for (int i = 0; i < node.getChildCount(); i++) {
				// The short-circuit decrements index only at visible children. For children
				// [hidden, A, B] and index 1, A compares 1 and B compares 0, returning B.
				if (((CheckTreeNode) node.getChildAt(i)).isVisible() && index-- == 0) {
					return node.getChildAt(i);
				}
			}
			return null;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			for (int i = 0; i < getChildCount(parent); i++) {
				if (getChild(parent, i) == child) {
					return i;
				}
			}
			// The position is among visible siblings, so a hidden or foreign child gives -1.
			return -1;
		}

		@Override
		public boolean isLeaf(Object node) {
			// A node whose children are all invisible counts as a leaf.
			return getChildCount(node) == 0;
		}
	}

	private static class CheckRenderer implements TreeCellRenderer {
		/**
		 * One check box is reconfigured and returned for every cell painted.
		 */
		private final JCheckBox m_box = new JCheckBox();

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean focus) {
			CheckTreeNode node = (CheckTreeNode) value;
			m_box.setText(String.valueOf(node.getUserObject()));
			m_box.setSelected(node.isSelected());
			// A partly checked node is drawn disabled, so it looks different from a fully checked
			// one.
			m_box.setEnabled(node.isEnabled() && !node.isAllwaysSelected() && !node.isPartlySelected());
			m_box.setOpaque(false);
			return m_box;
		}
	}
}
