/*
 * Runs the installer as a Swing wizard: a frame with a title, a centre panel, a status line with a
 * progress bar, and Cancel, Previous and Next buttons. go() walks the Installer's steps in either
 * direction; a step without a panel stands for the install or uninstall actions, which runActions
 * starts on a thread of its own and reports back on the event thread. close() disposes the frame
 * and releases a latch, so a caller blocked in waitForEnd gets 0 for a finished run and 1 for a
 * cancelled or failed one. The InstallerSupport methods pass through to the Installer, and the
 * progress setters post their updates to the event thread.
 */
package com.branerix.install;

import com.branerix.install.Installer.Step;
import com.branerix.install.panels.InstallSelectLanguagePanel;
import com.branerix.install.utils.ESCommand;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The installer's window and the InstallerSupport its panels and actions get: the wizard of the
 * Installer's steps with Previous, Next and Cancel, the progress while the actions run.
 * Next asks the panel's okToContinue(), Previous its okToGoPrevious(); a panel whose skip() is
 * true is passed over.
 */
public class BaseFrame extends JFrame implements InstallerSupport, ActionListener {
	static final long serialVersionUID = 42;

	private final Installer m_installer;
	private final JLabel m_title = new JLabel();
	private final JPanel m_center = new JPanel(new BorderLayout());
	private final JProgressBar m_progress = new JProgressBar(0, 100);
	private final JLabel m_status = new JLabel(" ");
	private final JButton m_previous = new JButton();
	private final JButton m_next = new JButton();
	private final JButton m_cancel = new JButton();
	/**
	 * Released only by close(), which sets m_result first, so waitForEnd returns the final result.
	 */
	private final CountDownLatch m_done = new CountDownLatch(1);
	/**
	 * Reloaded from the installer at each go(), so the step list can change while the wizard runs.
	 */
	private Vector<Step> m_steps = null;
	/**
	 * Starts at -1 so that the first go(1) begins looking at step 0.
	 */
	private int m_index = -1;
	/**
	 * Once true, the actions step is passed over, Previous stays disabled, and Cancel ends the run
	 * with 0.
	 */
	private boolean m_actionsDone = false;
	private int m_result = 1;

	public BaseFrame(Installer installer) {
		m_installer = installer;
		installer.setSupport(this, this);
		// Closing the window goes through cancel(), which ignores the request while Cancel is
		// disabled, as it is during the actions.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		m_title.setFont(m_title.getFont().deriveFont(Font.BOLD, 16f));
		m_title.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		m_progress.setStringPainted(true);
		m_progress.setVisible(false);
		JPanel status = new JPanel(new BorderLayout(5, 5));
		status.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		status.add(m_status, BorderLayout.NORTH);
		status.add(m_progress, BorderLayout.SOUTH);
		JPanel buttons = new JPanel();
		for (JButton button : new JButton[] { m_cancel, m_previous, m_next }) {
			button.addActionListener(this);
			buttons.add(button);
		}
		JPanel south = new JPanel(new BorderLayout());
		south.add(status, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_title, BorderLayout.NORTH);
		getContentPane().add(m_center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(800, 560));
	}

	/** The actions the units of the running installer list for uninstalling. */
	public static Vector<ESEAction> getActions() {
		return Installer.s_actions;
	}

	/** Asks the language (installing), then shows the first panel. */
	public void start() {
		// The language panel is shown only for a new install, not for an uninstall or a resumed
		// run.
		if (!isUninstall() && !m_installer.isResume()) {
			new InstallSelectLanguagePanel(this).create();
			InstallerUtils.m_labels.clear();
		}
		// The window is set up and shown on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setTitle(substitute("INSTALLER_PRODUCT_DESCRIPTION"));
				m_cancel.setText(m_installer.getLabel("L_CANCEL"));
				m_previous.setText(m_installer.getLabel("L_PREVIOUS"));
				pack();
				setLocationRelativeTo(null);
				setVisible(true);
				go(1);
			}
		});
	}

	/** Waits until the window is closed; @return 0 when the run finished, 1 when it was cancelled or failed. */
	public int waitForEnd() throws InterruptedException {
		m_done.await();
		return m_result;
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_cancel) {
			cancel();
		} else if (event.getSource() == m_previous) {
			Step step = m_steps.elementAt(m_index);
			if (step.panel.okToGoPrevious()) {
				go(-1);
			}
		} else if (event.getSource() == m_next) {
			Step step = m_steps.elementAt(m_index);
			// The panel can refuse to move on; the step is then shown again unchanged.
			if (step.panel != null && !step.panel.okToContinue()) {
				return;
			}
			go(1);
		}
	}

	/** Moves to the next panel not skipped in the direction given; the end finishes. */
	private void go(int direction) {
		try {
			setCurrentIU(null);
			m_steps = m_installer.getSteps();
			// Steps are walked in the given direction until a step is shown or the list ends. For
			// example, with steps A, B, actions, C and the wizard on B, Next reaches the actions
			// step and starts it; after a successful run go(1) moves from there to C. Going back,
			// or once the actions are done, the actions step is passed over.
			for (int i = m_index + direction; i >= 0 && i < m_steps.size(); i += direction) {
				Step step = m_steps.elementAt(i);
				if (step.panel == null) {
					if (direction < 0 || m_actionsDone) {
						continue;
					}
					m_index = i;
					runActions();
					return;
				}
				// The current unit is set before skip(), so the panel decides with its own unit
				// current.
				setCurrentIU(step.iu);
				if (step.panel.skip()) {
					continue;
				}
				m_index = i;
				show(step);
				return;
			}
			// No step was found: going forward ends the run with success, while going back stays
			// on the current panel and restores its unit, which was reset to null at the start.
			if (direction > 0) {
				close(0);
			} else {
				setCurrentIU(m_steps.elementAt(m_index).iu);
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 10, e.getStackTrace());
			InstallerUtils.ShowMessage(this, m_installer.getLabel("L_ERROR"), String.valueOf(e.getMessage()));
			close(1);
		}
	}

	private void show(Step step) throws Exception {
		step.panel.setupUI();
		m_title.setText(step.panel.getTitle());
		m_center.removeAll();
		m_center.add(step.panel, BorderLayout.CENTER);
		m_center.revalidate();
		m_center.repaint();
		// Previous is offered only before the actions have run and not on step 0.
		m_previous.setEnabled(!m_actionsDone && m_index > 0);
		m_next.setEnabled(true);
		// On the last step Next reads Done; pressing it makes go(1) find no further step, which
		// calls close(0).
		m_next.setText(m_installer.getLabel(m_index == m_steps.size() - 1 ? "L_DONE" : "L_NEXT"));
		step.panel.panelIsDisplayed();
	}

	/** The run of the actions, in a thread of its own while the window shows the progress. */
	private void runActions() {
		m_title.setText(GeneralUtils.translate(m_installer.getLabel(isUninstall() ? "L_UNINSTALLING" : "L_INSTALLING"),
				new String[] { substitute("INSTALLER_PRODUCT_DESCRIPTION") }));
		m_center.removeAll();
		m_center.repaint();
		m_previous.setEnabled(false);
		m_next.setEnabled(false);
		// With every button disabled, cancel() returns at once, so neither the button nor closing
		// the window can stop the actions.
		m_cancel.setEnabled(false);
		// The actions run off the event thread so the window can keep showing progress; their
		// result is handed back with invokeLater.
		new Thread(new Runnable() {
			public void run() {
				final boolean ok = m_installer.runActions();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Set on the event thread before go(1), so the loop there passes over the
						// actions step.
						m_actionsDone = true;
						m_cancel.setEnabled(true);
						// A negative percentage hides the progress bar.
						setProgressPercentage(-1);
						setProgressStatusText("");
						if (ok) {
							go(1);
						} else {
							InstallerUtils.ShowMessage(BaseFrame.this, m_installer.getLabel("L_ERROR"),
									InstallerUtils.getLabel1(BaseFrame.this, "E_INSTALL_FAILED", LogFile.getErrorFileName()));
							close(1);
						}
					}
				});
			}
		}, "actions").start();
	}

	private void cancel() {
		if (!m_cancel.isEnabled()) {
			return;
		}
		// After the actions have run, cancelling counts as finishing, so Installer.finish() still
		// runs.
		if (m_actionsDone) {
			close(0);
			return;
		}
		LogFile.Log("Cancelled by the user", 30);
		close(1);
	}

	private void close(int result) {
		// finish() is called only for a successful end.
		if (result == 0) {
			m_installer.finish();
		}
		m_result = result;
		dispose();
		m_done.countDown();
	}

	// ------------------------------------------------------------ InstallerSupport

	public String substitute(String variable) {
		return m_installer.substitute(variable);
	}

	public void setVariable(String variable, String value) {
		m_installer.setVariable(variable, value);
	}

	public void setVariable(String variable, String value, boolean save) {
		m_installer.setVariable(variable, value, save);
	}

	public Properties getProperties() {
		return m_installer.getProperties();
	}

	public InstallableUnit getCurrentIU() {
		return m_installer.getCurrentIU();
	}

	public void setCurrentIU(InstallableUnit iu) {
		m_installer.setCurrentIU(iu);
	}

	public boolean isUninstall() {
		return m_installer.isUninstall();
	}

	public boolean isSilent() {
		return m_installer.isSilent();
	}

	/**
	 * The percentage is a fraction: 0.25 shows as 25, and a negative value hides the bar and sets
	 * it to 0. The update is posted to the event thread, so the actions thread can call this.
	 */
	public void setProgressPercentage(final float percentage) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_progress.setVisible(percentage >= 0);
				m_progress.setValue(Math.round(Math.max(percentage, 0) * 100));
			}
		});
	}

	public void setProgressStatusText(final String text) {
		m_installer.setProgressStatusText(text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Empty text is shown as one space, as the label starts with, so the status line
				// keeps its height.
				m_status.setText(text.equals("") ? " " : text);
			}
		});
	}

	public JFrame getFrame() {
		return this;
	}

	public Vector<String> getAllKnownInstallSets() {
		return m_installer.getAllKnownInstallSets();
	}

	public Vector<ESCommand> getDelayedCommands() {
		return m_installer.getDelayedCommands();
	}
}
