/*
 * Mutable name and label pair exposed through the IFieldButton getters, with setters that fill it
 * after the no-argument constructor.
 */
package com.branerix.gwtui.shared.xform;

import com.branerix.form.shared.IFieldButton;

import java.io.Serializable;

/**
 * The button of an XForm field (FLDBUTTON element).
 */
public class XFieldButton implements IFieldButton, Serializable {

	private String m_name;
	private String m_label;

	public XFieldButton() {
	}

	@Override
	public String getName() {
		return m_name;
	}

	public void setName(String a_name) {
		m_name = a_name;
	}

	@Override
	public String getLabel() {
		return m_label;
	}

	public void setLabel(String a_label) {
		m_label = a_label;
	}
}
