/*
 * Tests three base panels against a TestSupport on a temporary media folder. A folder panel turns
 * a comma-separated entry into a combo box and a single path into a text field, and its second
 * button brings back the default. A final-actions panel shows only the actions that ask to be
 * shown and writes 1 or 0 into each one's variable. A tree panel selects nodes by mouse press,
 * passing the selection down to children and up to parents.
 */
package com.branerix.install.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.install.IFinalAction;
import com.branerix.install.TestSupport;
import com.branerix.install.utils.CheckTreeNode;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasePanelsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TestSupport support;

	@Before
	public void createSupport() throws Exception {
		support = TestSupport.onMedia(tmp.getRoot());
	}

	/**
	 * Folder 0 is a comma list of two java paths with /jdk17/bin/java preselected, folder 1 is the
	 * single path /opt/ese; the defaults are "/default" plus the index.
	 */
	static class Folders extends BaseFolderPanel {
		static final long serialVersionUID = 1;
		protected Vector<String> getFolders() {
			return new Vector<String>(Arrays.asList("/jdk11/bin/java,/jdk17/bin/java", "/opt/ese"));
		}
		protected String[] getLabels() {
			return new String[] {"Java", "Folder"};
		}
		protected String getDefaultFolder(int index) {
			return "/default" + index;
		}
		protected String getCurrentFolder(int index) {
			return "";
		}
		protected String getSelectedItem(int index) {
			return "/jdk17/bin/java";
		}
		protected int getSelectionMode(int index) {
			return JFileChooser.DIRECTORIES_ONLY;
		}
		public void focusGained(FocusEvent e) {
		}
		public void focusLost(FocusEvent e) {
		}
	}

	@Test
	public void folderListBecomesComboAndSingleFolderATextField() throws Exception {
		Folders panel = new Folders();
		panel.setSupport(support);
		panel.setupUI();
		// m_tf and m_cb are per-folder arrays where only one of the two is filled: the combo for
		// the list, the text field for the single path.
		assertEquals(2, panel.m_NumDirs);
		assertNull(panel.m_tf[0]);
		assertEquals(2, panel.m_cb[0].getItemCount());
		assertEquals("/jdk17/bin/java", panel.m_cb[0].getSelectedItem());
		assertNull(panel.m_cb[1]);
		assertEquals("/opt/ese", panel.m_tf[1].getText());

		// The second button of a text-field folder replaces its text with the default; for the
		// combo folder it adds the default as a third item and selects it.
		panel.m_b2[1].doClick();
		assertEquals("/default1", panel.m_tf[1].getText());
		panel.m_b2[0].doClick();
		assertEquals(3, panel.m_cb[0].getItemCount());
		assertEquals("/default0", panel.m_cb[0].getSelectedItem());
	}

	/**
	 * Its description label is "L_" plus the name, and show decides whether the panel lists it.
	 */
	static class FinalAction implements IFinalAction {
		final String name;
		final boolean show;
		FinalAction(String name, boolean show) {
			this.name = name;
			this.show = show;
		}
		public String getFinalActionName() {
			return name;
		}
		public String getFinalActionDesc() {
			return "L_" + name;
		}
		public boolean showFinalAction() {
			return show;
		}
	}

	@Test
	public void checkedFinalActionSetsItsVariable() throws Exception {
		BaseFinalActionsPanel panel = new BaseFinalActionsPanel();
		panel.setSupport(support);
		// With no final actions added the panel is expected to skip.
		assertTrue(panel.skip());
		panel.addFinalAction(new FinalAction("START_HIDDEN", false), null);
		panel.addFinalAction(new FinalAction("START_SERVER", true), null);
		assertFalse(panel.skip());
		panel.setupUI();
		JCheckBox box = (JCheckBox) ((javax.swing.JPanel) panel.getCenterPane().getComponent(0)).getComponent(0);
		// START_HIDDEN is not shown, so the first row of the center pane holds one check box, the
		// one for START_SERVER.
		assertEquals(1, ((javax.swing.JPanel) panel.getCenterPane().getComponent(0)).getComponentCount());

		box.doClick();
		assertEquals("1", support.substitute("START_SERVER"));
		box.setSelected(false);
		// Unchecking then continuing writes "0"; the hidden action's variable is never written and
		// stays "".
		assertTrue(panel.okToContinue());
		assertEquals("0", support.substitute("START_SERVER"));
		assertEquals("", support.substitute("START_HIDDEN"));
	}

	static class Tree extends BaseTreeSelectPanel {
		static final long serialVersionUID = 1;
		/**
		 * The root holds a, b and a hidden node; b is always selected and selected at the start,
		 * which makes the root partly selected before any press.
		 */
		CheckTreeNode root = new CheckTreeNode("all");
		CheckTreeNode a = new CheckTreeNode("a");
		CheckTreeNode b = new CheckTreeNode("b");
		CheckTreeNode hidden = new CheckTreeNode("hidden");
		protected CheckTreeNode getNodes() {
			root.add(a);
			root.add(b);
			root.add(hidden);
			hidden.setVisible(false);
			b.setAllwaysSelected(true);
			b.select(true, true);
			return root;
		}
	}

	/**
	 * Presses two pixels inside the row's bounds so the event lands on that row's node.
	 */
	private static void press(Tree panel, int row) {
		Rectangle r = panel.m_tree.getRowBounds(row);
		panel.mousePressed(new MouseEvent(panel.m_tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false));
	}

	@Test
	public void pressingNodesSelectsThemWithChildrenAndParents() throws Exception {
		Tree panel = new Tree();
		panel.setSupport(support);
		panel.setupUI();
		// Three rows are expected, root, a and b, since the hidden node shows no row.
		assertEquals(3, panel.m_tree.getRowCount());
		assertTrue(panel.root.isPartlySelected());

		press(panel, 1);
		assertTrue(panel.a.isSelected());
		// The root stays partly selected after a and b are selected because the hidden child is
		// still unselected.
		assertTrue(panel.root.isPartlySelected());
		press(panel, 2);
		assertTrue(panel.b.isSelected());

		// Pressing the root selects every child, the hidden one too; a second press clears them
		// except b, which stays always selected.
		press(panel, 0);
		assertTrue(panel.hidden.isSelected());
		assertFalse(panel.root.isPartlySelected());
		press(panel, 0);
		assertFalse(panel.a.isSelected());
		assertTrue(panel.b.isSelected());
		assertTrue(panel.root.isPartlySelected());
	}
}
