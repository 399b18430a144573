package com.branerix.install.base;

import com.branerix.install.InstallerSupport;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The base of the installer's panels. The frame gives the panel its InstallerSupport, asks
 * skip() first, then setupUI() and panelIsDisplayed(); Next asks okToContinue(), Previous
 * okToGoPrevious(); a silent run calls checkSilent() instead of showing the panel.
 * <p>
 * Layout: the top text above, the center pane, the buttons of addButton() in the east pane, the
 * bottom text below.
 */
public abstract class BasePanel extends JPanel implements ActionListener {
	static final long serialVersionUID = 42;

	protected InstallerSupport m_support = null;
	protected JPanel m_eastPanel = null;
	private JPanel m_centerPanel = null;
	private JLabel m_topLabel = null;
	private JLabel m_bottomLabel = null;

	public void setSupport(InstallerSupport support) {
		m_support = support;
	}

	/** @return true when the panel is not to be shown */
	public boolean skip() {
		return false;
	}

	/** Builds the panel's components. */
	public boolean setupUI() throws Exception {
		removeAll();
		setLayout(new BorderLayout(10, 10));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		m_topLabel = new JLabel(getTopPanelText());
		add(m_topLabel, BorderLayout.NORTH);
		m_centerPanel = new JPanel(new BorderLayout());
		add(m_centerPanel, BorderLayout.CENTER);
		m_eastPanel = new JPanel();
		m_eastPanel.setLayout(new BoxLayout(m_eastPanel, BoxLayout.Y_AXIS));
		add(m_eastPanel, BorderLayout.EAST);
		m_bottomLabel = new JLabel(getBottomPanelText());
		add(m_bottomLabel, BorderLayout.SOUTH);
		return true;
	}

	/** @return true when the entries are accepted and saved */
	public boolean okToContinue() {
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public String getTitle() {
		return "";
	}

	/** Checks the answers of a silent run instead of showing the panel; throws when they cannot be used. */
	public void checkSilent() throws Exception {
	}

	/** Called when the panel has been shown. */
	public void panelIsDisplayed() {
	}

	public void actionPerformed(ActionEvent event) {
	}

	/**
	 * Adds a button to the east pane.
	 * @param key - the label key of its text, also its action command
	 */
	public JButton addButton(String key) {
		JButton button = new JButton(InstallerUtils.getLabel(m_support, key));
		button.setActionCommand(key);
		button.addActionListener(this);
		button.setAlignmentX(CENTER_ALIGNMENT);
		m_eastPanel.add(button);
		return button;
	}

	public JPanel getEastPane() {
		return m_eastPanel;
	}

	public JPanel getCenterPane() {
		return m_centerPanel;
	}

	protected String getLabelHtml(String key, String color, int size) {
		return getLabelHtml(key, color, size, false, false, false);
	}

	/** The label of key as HTML text in the color and size given. */
	protected String getLabelHtml(String key, String color, int size, boolean bold, boolean italic, boolean underline) {
		String text = InstallerUtils.getLabel(m_support, key);
		return "<html>" + GeneralUtils.getHTMLText(text, color, InstallerUtils.GENFONTFACE, size, bold, italic, underline) + "</html>";
	}

	/** The label of key as bold HTML text, for headers. */
	protected String getHeaderHtml(String key, String color, int size) {
		return getLabelHtml(key, color, size, true, false, false);
	}

	protected String getTopPanelText() {
		return "";
	}

	protected String getBottomPanelText() {
		return "";
	}

	public void setBottomPanelText(String text) {
		m_bottomLabel.setText(text);
	}
}
