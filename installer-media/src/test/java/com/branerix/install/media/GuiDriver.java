package com.branerix.install.media;

import com.branerix.install.MainProgram;
import com.branerix.install.base.BasePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Runs the installer on screen (args: its options) and answers it like a user who accepts every
 * panel: prints the class and title of each panel shown, then clicks Next / Done (or a message's first button).
 */
public class GuiDriver {

	public static void main(final String[] args) throws Exception {
		// The installer runs on its own thread so this one stays free to poll the windows. Exit
		// code 3 reports a failed start to the caller.
		new Thread(new Runnable() {
			public void run() {
				try {
					MainProgram.main(args);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(3);
				}
			}
		}).start();
		// Held in an array so the inner class can update it. A panel is printed once each time it
		// becomes the one shown.
		final String[] last = { null };
		while (true) {
			// Polls every 700 ms. The components are read and clicked only on the event thread.
			Thread.sleep(700);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					List<Window> windows = new ArrayList<Window>();
					for (Window window : Window.getWindows()) {
						// a message first
						windows.add(window instanceof javax.swing.JDialog ? 0 : windows.size(), window);
					}
					for (Window window : windows) {
						if (!window.isShowing()) {
							continue;
						}
						List<Component> all = new ArrayList<Component>();
						collect(window, all);
						for (Component c : all) {
							if (c instanceof BasePanel && c.isShowing()) {
								String name = c.getClass().getSimpleName();
								if (!name.equals(last[0])) {
									System.out.println("PANEL " + name + " " + ((BasePanel) c).getTitle());
									last[0] = name;
								}
							}
						}
						for (Component c : all) {
							if (c instanceof JButton && c.isShowing() && c.isEnabled()) {
								String text = ((JButton) c).getText();
								if (window instanceof javax.swing.JDialog) {
									for (Component label : all) {
										if (label instanceof javax.swing.JLabel) {
											System.out.println("MESSAGE " + ((javax.swing.JLabel) label).getText());
										}
									}
								}
								// On the main window only Next > or Done is clicked. In a dialog
								// the first enabled button is clicked.
								if (window instanceof javax.swing.JDialog || "Next >".equals(text) || "Done".equals(text)) {
									final JButton button = (JButton) c;
									// later: a modal message opened by the click must not block this look
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											button.doClick();
										}
									});
									// Makes one click per poll. The next poll sees the state that
									// click produced.
									return;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Collects all descendants depth-first, each parent before its children.
	 */
	private static void collect(Container container, List<Component> all) {
		for (Component c : container.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				collect((Container) c, all);
			}
		}
	}
}
