package com.branerix.install.base;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * A panel showing the HTML text of getText().
 */
public abstract class BaseTextPanel extends BasePanel {
	static final long serialVersionUID = 42;

	/** The HTML text to show. */
	public abstract String getText();

	public static String getDefaultFontColor() {
		return "#000000";
	}

	@Override
	public boolean setupUI() throws Exception {
		boolean result = super.setupUI();
		JEditorPane text = new JEditorPane("text/html", getText());
		text.setEditable(false);
		text.setCaretPosition(0);
		getCenterPane().add(new JScrollPane(text), BorderLayout.CENTER);
		return result;
	}
}
