/*
 * Collects final actions paired with their units, shows a check box for each action whose
 * showFinalAction is true, and turns the boxes into installer variables of "1" or "0".
 * addFinalAction fills m_actions and m_units as parallel vectors. findShownActions fills m_shown,
 * and setupUI builds m_boxes in the same order, so index i of m_shown and of m_boxes refers to the
 * same action. The current unit is switched to an action's unit while that action is asked or
 * labelled, and the previous unit is put back afterwards.
 */
package com.branerix.install.base;

import com.branerix.install.IFinalAction;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The final actions offered at the end: a check box for every final action that shows; a checked
 * box sets the variable getFinalActionName() names to "1", an unchecked one to "0".
 */
public class BaseFinalActionsPanel extends BasePanel {
	static final long serialVersionUID = 42;

	private final Vector<IFinalAction> m_actions = new Vector<IFinalAction>();
	private final Vector<InstallableUnit> m_units = new Vector<InstallableUnit>();
	private final Vector<IFinalAction> m_shown = new Vector<IFinalAction>();
	private final Vector<JCheckBox> m_boxes = new Vector<JCheckBox>();

	/**
	 * Offers a final action.
	 * @param action - the action
	 * @param iu - the unit it belongs to; its labels name the action
	 */
	public void addFinalAction(IFinalAction action, InstallableUnit iu) {
		m_actions.addElement(action);
		m_units.addElement(iu);
	}

	/** Skipped when no final action shows. */
	@Override
	public boolean skip() {
		findShownActions();
		return m_shown.isEmpty();
	}

	@Override
	public String getTitle() {
		return InstallerUtils.getLabel(m_support, "L_FINALACTIONS_TITLE");
	}

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		findShownActions();
		m_boxes.clear();
		JPanel boxes = new JPanel();
		boxes.setLayout(new BoxLayout(boxes, BoxLayout.Y_AXIS));
		InstallableUnit current = m_support.getCurrentIU();
		for (IFinalAction action : m_shown) {
			// indexOf returns the first equal entry, so an action added twice gets the unit of its
			// first addition; the unit is switched only while the label is looked up.
			m_support.setCurrentIU(m_units.elementAt(m_actions.indexOf(action)));
			JCheckBox box = new JCheckBox(InstallerUtils.getLabel(m_support, action.getFinalActionDesc()));
			m_support.setCurrentIU(current);
			// The box starts checked only when the variable already holds exactly "1"; an unset
			// variable gives "" and so leaves the box unchecked.
			box.setSelected(m_support.substitute(action.getFinalActionName()).equals("1"));
			box.addActionListener(this);
			m_boxes.addElement(box);
			boxes.add(box);
		}
		getCenterPane().add(boxes, BorderLayout.NORTH);
		return result;
	}

	/** Sets the variable of the box clicked. */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Events from any other source give -1 and are ignored.
		int index = m_boxes.indexOf(event.getSource());
		if (index >= 0) {
			setVariables(m_shown.elementAt(index), m_boxes.elementAt(index), new Hashtable<String, String>());
		}
	}

	@Override
	public boolean okToContinue() {
		Hashtable<String, String> answers = new Hashtable<String, String>();
		for (int i = 0; i < m_boxes.size(); i++) {
			setVariables(m_shown.elementAt(i), m_boxes.elementAt(i), answers);
		}
		// Every shown box is written to the answers file, unchecked ones as "0", so a silent run
		// repeats the same choices.
		SilentAction.writeSilentProperties(m_support, answers);
		return true;
	}

	private void setVariables(IFinalAction action, JCheckBox box, Hashtable<String, String> answers) {
		String value = box.isSelected() ? "1" : "0";
		m_support.setVariable(action.getFinalActionName(), value);
		answers.put(action.getFinalActionName(), value);
	}

	private void findShownActions() {
		m_shown.clear();
		InstallableUnit current = m_support.getCurrentIU();
		for (int i = 0; i < m_actions.size(); i++) {
			m_support.setCurrentIU(m_units.elementAt(i));
			if (m_actions.elementAt(i).showFinalAction()) {
				m_shown.addElement(m_actions.elementAt(i));
			}
		}
		m_support.setCurrentIU(current);
	}
}
